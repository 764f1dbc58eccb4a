// Stand-in for XPopup (com.lxj.xpopup): the builder that configures a popup (shadow, back press,
// touch outside, anchor view and side) and hands back the popup to show.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.LoadingPopupView;

public class XPopup {
  private XPopup() {
  }

  public static class Builder {
    private final Context context;
    private final PopupInfo info = new PopupInfo();

    public Builder(Context context) {
      this.context = context;
    }

    public Builder hasShadowBg(boolean hasShadowBg) {
      info.hasShadowBg = hasShadowBg;
      return this;
    }

    public Builder dismissOnBackPressed(boolean dismiss) {
      info.dismissOnBackPressed = dismiss;
      return this;
    }

    public Builder dismissOnTouchOutside(boolean dismiss) {
      info.dismissOnTouchOutside = dismiss;
      return this;
    }

    public Builder popupAnimation(PopupAnimation animation) {
      info.popupAnimation = animation;
      return this;
    }

    public Builder popupPosition(PopupPosition position) {
      info.popupPosition = position;
      return this;
    }

    public Builder atView(View view) {
      info.atView = view;
      return this;
    }

    /** Gives the popup this builder's options and returns it (not yet shown). */
    public BasePopupView asCustom(BasePopupView popup) {
      popup.popupInfo = info;
      return popup;
    }

    public LoadingPopupView asLoading() {
      return asLoading(null);
    }

    public LoadingPopupView asLoading(CharSequence title) {
      LoadingPopupView popup = new LoadingPopupView(context);
      popup.setTitle(title);
      popup.popupInfo = info;
      return popup;
    }
  }
}
