/*
 * Drop-down popup that lists, in a four-column grid, the devices the connected speaker has linked
 * with before. Showing it registers a data listener and asks the speaker for its history; when the
 * HISTORY_CONNECTED reply arrives from the connected device, refreshList rebuilds the list from
 * that device's cached data. Tapping an entry pairs or unpairs the speaker with that device, and a
 * separate button starts bonding with the phone. Dismissing removes the listener and empties the
 * list, so each showing starts blank until the reply comes in.
 */
package com.actions.bluetooth.ota.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.actions.bluetooth.ota.R;
import com.actions.bluetooth.ota.ble.BleHelper;
import com.actions.bluetooth.ota.ble.UBSpeakerDevice;
import com.actions.bluetooth.ota.utils.ToastUtil;
import com.actions.ibluz.device.OnDeviceDataBackListener;
import com.actions.ibluz.device.models.CommandAnswerData;
import com.actions.ibluz.device.models.CommandType;
import com.actions.ibluz.device.models.HistoryDevice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;

public class HistoryDevicesDialog extends PartShadowPopupView {
  protected final String TAG = this.getClass().getSimpleName();
  private BaseQuickAdapter<HistoryDevice, BaseViewHolder> adapter;

  public HistoryDevicesDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    rv = findViewById(R.id.recyclerView);

    this.adapter = new HistoryDeviceAdapter();

    rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
    rv.setAdapter(adapter);

    adapter.setOnItemClickListener((adapter, view, position) -> {
      UBSpeakerDevice connectedDevice = BleHelper.getInstance().getCurrentConnectedDevice();
      if (connectedDevice == null) {
        return;
      }
      HistoryDevice device = this.adapter.getData().get(position);
      CommandAnswerData answerData = connectedDevice.getCacheData();
      // This is the same test HistoryDeviceAdapter uses for highlighting, so tapping the
      // highlighted entry unpairs it and tapping any other entry asks the speaker to pair with
      // that device.
      boolean isPair =
          answerData.deviceStatus == CommandAnswerData.DeviceModel.PAIR_STATUS_PAIRED &&
              device.mac.equals(answerData.pairDeviceMacAddress);
      if (isPair) {
        connectedDevice.unBondModel();
      } else {
        connectedDevice.bondDeviceByMacAddress(device.mac);
        ToastUtil.show(R.string.connecting);
      }
      // The popup closes after either action, and its next showing requests the history again.
      dismiss();
    });
    findViewById(R.id.bond_class_bluetooth).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        UBSpeakerDevice connectedDevice = BleHelper.getInstance().getCurrentConnectedDevice();
        if (connectedDevice == null) {
          return;
        }
        connectedDevice.bondModel();
        // If the phone has no bond yet with the speaker's address, a system bond is started and
        // the popup closes; otherwise the popup stays open and, only when no history entries are
        // shown, a hint asks the user to connect by hand to the speaker's BLE name.
        if (!BleHelper.getInstance().hasBonded(connectedDevice.getDevice().getAddress())) {
          Log.e(TAG, "---------------发起绑定");
          BleHelper.getInstance().createBond();
          dismiss();
          ToastUtil.show(R.string.start_bond);
        } else {
          if (adapter.getData().size() ==0){
            DialogUtils.showHintDialog(getContext(), new OnButtonClickListener() {
              @Override
              public boolean onClick(View v) {
                // Returning true closes the hint when it is confirmed.
                return true;
              }
            }, getResources().getString(R.string.manually_connect)+": "+ connectedDevice.getBleDeviceName());
          }
        }
      }
    });
  }

  /**
   * 刷新列表
   */
  public void refreshList() {
    if (adapter != null) {
      UBSpeakerDevice connectedDevice = BleHelper.getInstance().getCurrentConnectedDevice();
      if (connectedDevice != null){
        ArrayList<HistoryDevice> historyDevices = new ArrayList<>();
        for (HistoryDevice historyDevice : connectedDevice.getCacheData().historyDevices) {
          // Entries whose name starts with "UB" are left out of the list.
          if(!historyDevice.name.startsWith("UB")){
            historyDevices.add(historyDevice);
          }
        }
        adapter.setNewInstance(historyDevices);
      }
    }
  }



  @Override
  protected int getImplLayoutId() {
    return R.layout.dialog_layout_history_device;
  }

  RecyclerView rv;

  @Override
  protected void onShow() {
    super.onShow();
    BleHelper.getInstance().addOnDataBackListener(deviceDataBackListener);
    BleHelper.getInstance().getHistoryConnectedDevice();
  }

  @Override
  protected void onDismiss() {
    super.onDismiss();
    BleHelper.getInstance().removeDataBackListener(deviceDataBackListener);
    adapter.getData().clear();
    adapter.notifyDataSetChanged();
  }

  private final OnDeviceDataBackListener deviceDataBackListener = (bluetoothDevice, data) -> {
    UBSpeakerDevice connectedDevice = BleHelper.getInstance().getCurrentConnectedDevice();
    if (connectedDevice == null || !connectedDevice.getMac()
        .equals(bluetoothDevice.getAddress())) {
      return;
    }

    if (data.type == CommandType.HISTORY_CONNECTED) {
      refreshList();
    }
  };

}
