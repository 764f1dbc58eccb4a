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
        val uBDevice = turnToFondDevice(bleDevice)
        if (uBDevice != null) {
            foundUBDevice.add(uBDevice)
            onFound(uBDevice)
        }

    }

    abstract fun onFound(bleDevice: FondDevice)

    open fun onError(){}
    open fun onFinish(foundUBDevice: List<FondDevice>){}

    override fun onScanFinished(scanResultList: List<BleDevice?>?) {
        if (foundUBDevice.size == 0) {
            onError()
        }else  onFinish(foundUBDevice)
    }

    companion object {
        fun turnToFondDevice(bleDevice: BleDevice?): FondDevice? {
            if (bleDevice == null) return null
            if (!TextUtils.isEmpty(bleDevice.getName())) {//有名字
                val manufacturerSpecificData = byteArrayOf(bleDevice.scanRecord[5], bleDevice.scanRecord[6])
                val s = HexUtil.encodeHexStr(manufacturerSpecificData)
                when (s) {
                    "c0ff",
                    "ffc0",
                    "8888" -> {
                        val uBDevice = FondDevice()
                        uBDevice.bleDevice = bleDevice
                        uBDevice.power = (bleDevice.scanRecord[22] + 1).coerceAtMost(10)
                        uBDevice.isOff = bleDevice.scanRecord[23].toInt() == 1
                        uBDevice.deviceType = bleDevice.scanRecord[19].toInt()
                        try {
                            val s4 = HexUtil.encodeHexStr(byteArrayOf(bleDevice.scanRecord[20], bleDevice.scanRecord[21]))
                            uBDevice.firmwareVersion = s4.toInt()
                            val s3 = HexUtil.encodeHexStr(byteArrayOf(bleDevice.scanRecord[19], bleDevice.scanRecord[20], bleDevice.scanRecord[21]))
                            val i2 = s3.toInt()
                            uBDevice.firmwareVersionStr = i2.toString() + ""
                            return uBDevice
                        } catch (e: Exception) {

                        }
                    }

                }
            }
            return null
        }
    }
}
