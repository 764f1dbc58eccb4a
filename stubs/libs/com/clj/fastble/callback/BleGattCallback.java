/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleGattCallback (connection events, main thread).
 * onConnectSuccess comes after service discovery; onDisConnected only after a successful connect.
 */
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {
    public void onStartConnect() {}

    /**
     * Empty bodies here, so overriding is optional; in FastBle these methods are abstract and the
     * class extends BluetoothGattCallback.
     */
    public void onConnectFail(BleDevice bleDevice, BleException exception) {}

    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {}

    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {}
}
