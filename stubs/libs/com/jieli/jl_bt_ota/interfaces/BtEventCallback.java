/* Stand-in for the JieLi OTA library's com.jieli.jl_bt_ota.interfaces.BtEventCallback (main thread; override what you need). */
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;

public abstract class BtEventCallback {
    /** The app reported a connection change through BluetoothOTAManager.onBtDeviceConnection. */
    public void onConnection(BluetoothDevice device, int status) {}

    /** Never sent by the stand-in (it has no device-requested mandatory upgrade). */
    public void onMandatoryUpgrade(BluetoothDevice device) {}
}
