// Stand-in for XPopup (com.lxj.xpopup): the options XPopup.Builder collects for one popup.
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;

public class PopupInfo {
  /** Dims the screen behind the popup (for PartShadowPopupView only the part beside the anchor). */
  public boolean hasShadowBg = true;
  /** Back press closes the popup; when false back presses are swallowed while it shows. */
  public boolean dismissOnBackPressed = true;
  /** A tap outside the popup content closes it; when false such taps are swallowed. */
  public boolean dismissOnTouchOutside = true;
  /** Anchor of an attached popup (PartShadowPopupView). */
  public View atView;
  public PopupPosition popupPosition;
  /** Stored only: the stand-in shows and hides without animation. */
  public PopupAnimation popupAnimation;
}
