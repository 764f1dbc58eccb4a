/*
 * Centered popup with a volume slider for the connected speaker. It shows the volume cached for
 * the current device and sends each new slider value to the device. While it is visible it also
 * listens for device data, so volume reports from the speaker move the slider. The data listener
 * is registered in onShow and removed in onDismiss, so it runs only while the dialog is shown.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.ble.BleHelper;
import com.actions.bluetooth.ota.ble.UBSpeakerDevice;
import com.actions.bluetooth.ota.widge.VolumeControlView;
import com.actions.ibluz.device.OnDeviceDataBackListener;
import com.actions.ibluz.device.models.CommandType;
import com.lxj.xpopup.core.CenterPopupView;

public class ControlVolumeDialog extends CenterPopupView {

  /**
   * Last volume sent to the device; a slider value equal to it is not sent again.
   */
  private int currentVolume;
  private VolumeControlView mSeekBar;

  public ControlVolumeDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    mSeekBar = findViewById(R.id.volume_seek_bar);
    mSeekBar.setTemp(BleHelper.getInstance().getCurrentDeviceCacheData().volume);
    mSeekBar.setOnTempChangeListener(temp -> {
      if (temp != currentVolume) {
        currentVolume = temp;
        if (BleHelper.getInstance().getCurrentConnectedDevice() != null) {
          BleHelper.getInstance().getCurrentConnectedDevice().setVolume(currentVolume);
        }
      }
    });
  }

  /**
   * mSeekBar is set only in onCreate, so this must not be called before the dialog has been
   * created.
   */
  public void setVolumeProgress(int progress) {
    mSeekBar.setTemp(progress);
  }

  @Override
  protected int getImplLayoutId() {
    return R.layout.dialog_layout_voluem;
  }

  @Override
  protected void onShow() {
    super.onShow();
    mSeekBar.setTemp(BleHelper.getInstance().getCurrentDeviceCacheData().volume);
    BleHelper.getInstance().addOnDataBackListener(deviceDataBackListener);
  }

  @Override
  protected void onDismiss() {
    super.onDismiss();
    BleHelper.getInstance().removeDataBackListener(deviceDataBackListener);
  }

  private final OnDeviceDataBackListener deviceDataBackListener = (bluetoothDevice, data) -> {
    UBSpeakerDevice connectedDevice = BleHelper.getInstance().getCurrentConnectedDevice();
    // Events from any device other than the currently connected one, matched by MAC address, are
    // ignored.
    if (connectedDevice == null || !connectedDevice.getMac()
        .equals(bluetoothDevice.getAddress())) {
      return;
    }
    if (CommandType.VOLUME == data.type) {
      mSeekBar.setTemp(BleHelper.getInstance().getCurrentDeviceCacheData().volume);
    }
  };
}
