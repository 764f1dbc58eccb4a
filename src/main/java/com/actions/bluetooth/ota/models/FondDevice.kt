/*
 * Holds one scanned device's advertisement fields; bluetoothDevice reads through bleDevice, so
 * bleDevice must be assigned before it is read.
 */
package com.actions.bluetooth.ota.models

import android.bluetooth.BluetoothDevice
import com.clj.fastble.data.BleDevice

class FondDevice {
    var power = 0
    var deviceType = 0
    var isOff = false
    var firmwareVersionStr: String? = null
    var firmwareVersion = 0
    lateinit var bleDevice: BleDevice
    val bluetoothDevice: BluetoothDevice
        get() = bleDevice.getDevice()

    override fun toString(): String {
        return "power " + power + "   deviceType" + deviceType + "  isOff" + isOff + "   firmwareVersion" + firmwareVersion
    }


}
