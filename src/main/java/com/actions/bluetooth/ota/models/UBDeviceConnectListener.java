/*
 * Base for the connection callbacks of one speaker. Every method has an empty body, so a subclass
 * overrides only the events it handles.
 */
package com.actions.bluetooth.ota.models;

import android.bluetooth.BluetoothGatt;

import com.actions.bluetooth.ota.ble.UBSpeakerDevice;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/**
 * Connection events of one speaker; override the ones you need.
 */
public abstract class UBDeviceConnectListener {
    public void onStartConnect() {
    }

    public void onConnectSuccess(UBSpeakerDevice ubSpeakerDevice, BleDevice bleDevice) {
    }

    public void onConnectFail(BleDevice bleDevice, BleException exception) {
    }

    /**
     * This is the only callback that receives the BluetoothGatt and a status code.
     */
    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
    }
}
