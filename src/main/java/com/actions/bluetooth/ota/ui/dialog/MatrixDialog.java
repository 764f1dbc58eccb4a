/*
 * Centered popup that puts a group of speakers into matrix mode, one device at a time. Each call
 * to matrix takes the first device off the list and switches it on if its cached data says it is
 * off. The device whose address equals csbADeviceMac then gets the CSB A status, and every other
 * device gets the CSB B status. A device that is not connected is connected first, and the next
 * device is handled only from the connect callback, on success or failure; a connected device is
 * handled at once by a direct recursive call. When the list is empty, completeListener runs and
 * the dialog closes one second later.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.ble.UBSpeakerDevice;
import com.actions.bluetooth.ota.models.UBDeviceConnectListener;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;

public class MatrixDialog extends CenterPopupView {
  private CompleteListener completeListener;
  private String csbADeviceMac;
  private TextView tvMsg;
  private String hintText;
  private int total;
  /**
   * This is the same list object the caller passed in; matrix removes entries from it, so the
   * caller's list empties as the dialog works.
   */
  private ArrayList<UBSpeakerDevice> matrixDevices;

  public MatrixDialog(@NonNull Context context, ArrayList<UBSpeakerDevice> matrixDevices,
      String csbADeviceMac,
      CompleteListener listener) {
    super(context);
    this.csbADeviceMac = csbADeviceMac;
    this.matrixDevices = matrixDevices;
    this.completeListener = listener;
    total = matrixDevices.size();
  }

  /**
   * Leaves the device list and MAC null, so showing this dialog runs no device steps and only
   * schedules its dismissal.
   */
  public MatrixDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected int getImplLayoutId() {
    return R.layout.dialog_layout_matrix;
  }


  @Override
  protected void onCreate() {
    super.onCreate();
    tvMsg = findViewById(R.id.tv_content);
    // Text set before the view existed is held in hintText and written here.
    setContent(hintText);
  }

  private void matrix(ArrayList<UBSpeakerDevice> matrixDevices, String csbADeviceMac) {
    // An empty MAC ends the run even when devices remain; otherwise, with three devices, each of
    // three calls removes one and the fourth call ends here.
    if (TextUtils.isEmpty(csbADeviceMac) || matrixDevices == null || matrixDevices.isEmpty()) {
      if (completeListener != null) {
        completeListener.onComplete();
      }
      delayDismiss(1000);
      return;
    }
    setContent("MATRIX..");
    UBSpeakerDevice nextDevice = matrixDevices.remove(0);
    if (csbADeviceMac.equals(nextDevice.getDevice().getAddress())) {
      if (nextDevice.isConnected) {
        if (nextDevice.getCacheData().isOff) {
          nextDevice.onOff();
        }
        nextDevice.toCSBABondStatus();
        matrix(matrixDevices, csbADeviceMac);
      } else {
        // The next device is handled once this one is connected, or has failed to connect.
        nextDevice.connectOnlyWrite(new UBDeviceConnectListener() {
          @Override
          public void onConnectSuccess(UBSpeakerDevice device, BleDevice bleDevice) {
            if (nextDevice.getCacheData().isOff) {
              nextDevice.onOff();
            }
            device.toCSBABondStatus();
            matrix(matrixDevices, csbADeviceMac);
          }

          @Override
          public void onConnectFail(BleDevice bleDevice, BleException exception) {
            matrix(matrixDevices, csbADeviceMac);
          }
        });
      }
    } else {
      if (nextDevice.isConnected) {
        if (nextDevice.getCacheData().isOff) {
          nextDevice.onOff();
        }
        nextDevice.toCSBBBondStatus();
        matrix(matrixDevices, csbADeviceMac);
      } else {
        nextDevice.connectOnlyWrite(new UBDeviceConnectListener() {
          @Override
          public void onConnectSuccess(UBSpeakerDevice device, BleDevice bleDevice) {
            if (nextDevice.getCacheData().isOff) {
              nextDevice.onOff();
            }
            device.toCSBBBondStatus();
            matrix(matrixDevices, csbADeviceMac);
          }

          @Override
          public void onConnectFail(BleDevice bleDevice, BleException exception) {
            matrix(matrixDevices, csbADeviceMac);
          }
        });
      }
    }
  }

  public void setContent(String content) {
    this.hintText = content;
    if (tvMsg != null) {
      tvMsg.setText(content);
    }
  }

  public void setContent(int resId) {
    this.hintText = getContext().getString(resId);
    if (tvMsg != null) {
      tvMsg.setText(hintText);
    }
  }

  @Override
  protected void onShow() {
    super.onShow();
    matrix(matrixDevices, csbADeviceMac);
  }
}
