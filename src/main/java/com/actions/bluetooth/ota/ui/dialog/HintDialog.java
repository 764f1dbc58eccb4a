/*
 * Centered popup with a message and confirm and cancel buttons. The setters store their text in
 * fields and write it to the views at once if the views exist; otherwise onCreate applies it, so
 * the setters work before or after the dialog is shown. Cancel always closes the dialog after
 * running its optional listener, while confirm closes it only when its listener returns true.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.actions.bluetooth.ota.R;
import com.lxj.xpopup.core.CenterPopupView;

public class HintDialog extends CenterPopupView {
  private String content = "";
  private String cancelText = "";
  private String confirmText = "";
  private TextView tvMsg, tvConfirm, tvCancel;
  private View.OnClickListener onCancelClickListener;
  private OnButtonClickListener onConfirmClickListener;

  public HintDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    tvMsg = findViewById(R.id.tv_content);
    tvConfirm = findViewById(R.id.confirm);
    tvCancel = findViewById(R.id.cancel);
    this.tvMsg.setText(this.content);

    // An empty confirmText or cancelText keeps the label defined in the layout.
    if (!TextUtils.isEmpty(confirmText)) {
      this.tvConfirm.setText(confirmText);
    }

    if (!TextUtils.isEmpty(cancelText)) {
      this.tvCancel.setText(cancelText);
    }

    findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onCancelClickListener != null) {
          onCancelClickListener.onClick(v);
        }
        dismiss();
      }
    });
    // With no confirm listener, or one that returns false, tapping confirm leaves the dialog open.
    findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onConfirmClickListener != null && onConfirmClickListener.onClick(v)) {
          dismiss();
        }
      }
    });
  }

  @Override
  protected int getImplLayoutId() {
    return R.layout.dialog_layout_hint;
  }


  public void setContent(String content) {
    this.content = content;
    if (tvMsg != null) {
      tvMsg.setText(content);
    }
  }

  /**
   * The string resource is resolved at once, so the content field always holds the final text.
   */
  public void setContent(int resId) {
    this.content = getContext().getString(resId);
    if (tvMsg != null) {
      tvMsg.setText(content);
    }
  }

  public void setConfirmButtonText(String confirmText) {
    this.confirmText = confirmText;
    if (tvConfirm != null) {
      tvConfirm.setText(confirmText);
    }
  }

  public void setConfirmButtonText(int resId) {
    this.confirmText = getContext().getString(resId);
    if (tvConfirm != null) {
      tvConfirm.setText(confirmText);
    }
  }

  public void setCancelButtonText(String cancelText) {
    this.cancelText = cancelText;
    if (tvCancel != null) {
      tvCancel.setText(cancelText);
    }
  }

  public void setCancelButtonText(int resId) {
    this.cancelText = getContext().getString(resId);
    if (tvCancel != null) {
      tvCancel.setText(cancelText);
    }
  }

  /**
   * 设置取消按钮的点击事件，点击后弹窗关闭
   *
   * @param onCancelClickListener 点击事件
   */
  public void addCancelClickListener(View.OnClickListener onCancelClickListener) {
    this.onCancelClickListener = onCancelClickListener;
  }

  /**
   * 设置确认按钮的点击事件，返回true时关闭弹窗
   */
  public HintDialog addConfirmClickListener(OnButtonClickListener onConfirmClickListener) {
    this.onConfirmClickListener = onConfirmClickListener;
    return this;
  }
}
