/*
 * Click callback for dialog buttons whose boolean result tells the dialog whether to close.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.view.View;

public interface OnButtonClickListener {
  /**
   * 返回true，关闭弹窗
   */
  boolean onClick(View view);
}
