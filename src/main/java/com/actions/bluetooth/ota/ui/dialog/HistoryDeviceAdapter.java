/*
 * List adapter for the devices the connected speaker has linked with before. Each row shows an
 * icon chosen by device name, and the name is drawn in the highlight color when that device is the
 * one the speaker reports as currently paired.
 */
package com.actions.bluetooth.ota.ui.dialog;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.ble.BleHelper;
import com.actions.ibluz.device.models.CommandAnswerData;
import com.actions.ibluz.device.models.HistoryDevice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class HistoryDeviceAdapter extends BaseQuickAdapter<HistoryDevice, BaseViewHolder> {

  public HistoryDeviceAdapter() {
    super(R.layout.dialog_layout_history_device_item);
  }

  @Override
  protected void convert(BaseViewHolder holder, HistoryDevice device) {
    holder.setImageResource(R.id.iv_device_icon,
        BleHelper.getInstance().getCurrentDeviceSoundDeviceIcon(device.name));
    holder.setText(R.id.tv_device_name, device.name);
    CommandAnswerData answerData =
        BleHelper.getInstance().getCurrentConnectedDevice().getCacheData();
    // A row is highlighted only when the speaker's status is paired and its pair MAC equals this
    // row's MAC; every other row is white.
    if (answerData.deviceStatus == CommandAnswerData.DeviceModel.PAIR_STATUS_PAIRED
        && device.mac.equals(answerData.pairDeviceMacAddress)) {
      holder.setTextColorRes(R.id.tv_device_name, R.color._C34B30);
    } else {
      holder.setTextColorRes(R.id.tv_device_name, R.color.white);
    }
  }
}
