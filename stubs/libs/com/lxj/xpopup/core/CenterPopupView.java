// Stand-in for XPopup (com.lxj.xpopup): a popup whose content sits in the centre of the screen
// (unless its layout root sets its own layout_gravity).
package com.lxj.xpopup.core;

import android.content.Context;

public class CenterPopupView extends BasePopupView {
  public CenterPopupView(Context context) {
    super(context);
  }
}
