/*
 * Static helpers that build one of the popup dialogs and show it through XPopup with a centered
 * scale-and-fade animation. None of the dialogs close on a touch outside them. The matrix and TWS
 * dialogs dim the screen behind them and can be closed with the back key, while hint dialogs can
 * be closed only through their own buttons.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;

import com.actions.bluetooth.ota.ble.UBSpeakerDevice;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

import java.util.ArrayList;

public class DialogUtils {
  public static void showMatrixDialog(Context context, ArrayList<UBSpeakerDevice> matrixDevices,
      String csbADeviceMac, CompleteListener completeListener) {
    // The device list is passed to MatrixDialog as is, and the dialog removes entries from it as
    // it works.
    MatrixDialog dialog = new MatrixDialog(context, matrixDevices, csbADeviceMac, completeListener);
    new XPopup.Builder(context)
        .dismissOnTouchOutside(false)
        .hasShadowBg(true)
        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
        .dismissOnBackPressed(true)
        .asCustom(dialog)
        .show();
  }

  public static void showTwsDialog(Context context, ArrayList<UBSpeakerDevice> twsDevices,
      CompleteListener completeListener) {
    TwsDialog dialog = new TwsDialog(context, twsDevices, completeListener);
    new XPopup.Builder(context)
        .dismissOnTouchOutside(false)
        .hasShadowBg(true)
        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
        .dismissOnBackPressed(true)
        .asCustom(dialog)
        .show();
  }

  public static void showHintDialog(Context context, OnButtonClickListener listener,
      String content) {
    // The listener's return value decides whether confirming closes the dialog; the text is set
    // before show, and HintDialog writes it into its view when the view is created.
    HintDialog dialog = new HintDialog(context).addConfirmClickListener(listener);
    dialog.setContent(content);
    new XPopup.Builder(context)
        .dismissOnTouchOutside(false)
        .hasShadowBg(false)
        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
        .dismissOnBackPressed(false)
        .asCustom(dialog)
        .show();
  }

  public static void showHintDialog(Context context, OnButtonClickListener listener,
                                    int resId) {
    HintDialog dialog = new HintDialog(context).addConfirmClickListener(listener);
    dialog.setContent(resId);
    new XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .hasShadowBg(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .dismissOnBackPressed(false)
            .asCustom(dialog)
            .show();
  }
}
