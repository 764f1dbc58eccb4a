package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.actions.bluetooth.ota.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Tells that the scan found no speaker. Its button closes it and runs the listener, if one was
 * added (the combination screen scans again).
 */
public class DiscoverFailDialog extends CenterPopupView {
  public interface OnOkClickListener {
    void onOk();
  }

  private OnOkClickListener okClickListener;

  public DiscoverFailDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    findViewById(R.id.tv_cancel).setOnClickListener(v -> {
      dismiss();
      if (okClickListener != null) {
        okClickListener.onOk();
      }
    });
  }

  public DiscoverFailDialog addOkClickListener(OnOkClickListener listener) {
    okClickListener = listener;
    return this;
  }

  @Override
  protected int getImplLayoutId() {
    return R.layout.dialog_layout_discover_fail;
  }
}
