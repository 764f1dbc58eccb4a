/*
 * Filters BLE scan results down to named devices whose advertisement carries one of three two-byte
 * markers, and turns each into a FondDevice. Subclasses get each match through onFound as it
 * arrives. When the scan ends they get onFinish with all matches, or onError if none matched. The
 * match list is cleared when a scan starts, so it holds only the current scan's matches.
 */
package com.actions.bluetooth.ota.models

import android.text.TextUtils
import com.actions.ibluz.util.HexUtil
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice

abstract class UBDeviceScanCallback:BleScanCallback() {
    private val foundUBDevice = mutableListOf<FondDevice>()

    override fun onScanStarted(success: Boolean) {
        foundUBDevice.clear()
    }

    override fun onScanning(bleDevice: BleDevice?) {
        val fondDevice = turnToFondDevice(bleDevice)
        if (fondDevice != null) {
            foundUBDevice.add(fondDevice)
            onFound(fondDevice)
        }

    }

    abstract fun onFound(fondDevice: FondDevice)

    open fun onError(){}
    open fun onFinish(foundUBDevice: List<FondDevice>){}

    override fun onScanFinished(scanResultList: List<BleDevice?>?) {
        // scanResultList is ignored; only the matches collected in onScanning decide between
        // onError and onFinish.
        if (foundUBDevice.size == 0) {
            onError()
        }else  onFinish(foundUBDevice)
    }

    companion object {
        fun turnToFondDevice(bleDevice: BleDevice?): FondDevice? {
            if (bleDevice == null) return null
            if (!TextUtils.isEmpty(bleDevice.getName())) {//有名字
                // Bytes 5 and 6 of the raw scan record form the marker, hex-encoded in order, so
                // both byte orders c0ff and ffc0 are accepted.
                val manufacturerSpecificData = byteArrayOf(bleDevice.scanRecord[5], bleDevice.scanRecord[6])
                val manufacturerHex = HexUtil.encodeHexStr(manufacturerSpecificData)
                when (manufacturerHex) {
                    "c0ff",
                    "ffc0",
                    "8888" -> {
                        val fondDevice = FondDevice()
                        fondDevice.bleDevice = bleDevice
                        // Raw byte plus one, capped at 10: byte 4 gives 5, and bytes 9 or 12 both
                        // give 10.
                        fondDevice.power = (bleDevice.scanRecord[22] + 1).coerceAtMost(10)
                        fondDevice.isOff = bleDevice.scanRecord[23].toInt() == 1
                        fondDevice.deviceType = bleDevice.scanRecord[19].toInt()
                        try {
                            val versionHex = HexUtil.encodeHexStr(byteArrayOf(bleDevice.scanRecord[20], bleDevice.scanRecord[21]))
                            // The hex text of bytes 20 and 21 is read as a decimal number: bytes
                            // 0x01, 0x23 give "0123" and then 123. Any hex letter makes toInt
                            // throw, and the device is dropped.
                            fondDevice.firmwareVersion = versionHex.toInt()
                            val typeVersionHex = HexUtil.encodeHexStr(byteArrayOf(bleDevice.scanRecord[19], bleDevice.scanRecord[20], bleDevice.scanRecord[21]))
                            // Type byte plus version bytes are read the same way: 0x02, 0x01, 0x23
                            // give "020123" and then "20123".
                            fondDevice.firmwareVersionStr = typeVersionHex.toInt().toString()
                            return fondDevice
                        } catch (e: Exception) {

                        }
                    }

                }
            }
            return null
        }
    }
}
