/*
 * Plugs the JieLi OTA library's BluetoothOTAManager into the app's own BLE link held by BleHelper,
 * so the library does not manage connections itself. Construction builds and applies the OTA
 * configuration, so BleHelper must already hold the current device for its MTU to be used. The
 * library then gets the device and GATT through the overrides below. Each outgoing packet goes
 * through sendDataToDevice, which queues it on the connected device's OTA write. Connect and
 * disconnect requests are only logged, which leaves the link's lifecycle to BleHelper.
 */
package com.actions.bluetooth.ota.ui.jieli

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.actions.bluetooth.ota.ble.BleHelper
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager
import com.jieli.jl_bt_ota.impl.RcspAuth
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure
import com.jieli.jl_bt_ota.util.CHexConver

import java.util.UUID

class JieLiOtaManager(context: Context) : BluetoothOTAManager(context) {

    init {
        // 自定义需要修改的参数，然后调用 configure(config) 修改配置。
        val configure = BluetoothOTAConfigure()
        configure.setPriority(0)
        // 是否使用设备认证
        configure.setUseAuthDevice(true)
        // 配置 OTA MTU 大小
        val currentDevice = BleHelper.getInstance().currentDevice.get()
        // With no current device the MTU falls back to 20; otherwise the device's requestMtu value
        // is passed on unchanged.
        val mtu = currentDevice?.requestMtu ?: 20
        configure.setMtu(mtu)
        // 是否需要修改MTU
        configure.setNeedChangeMtu(true)
        // 是否使用杰理服务
        configure.setUseJLServer(false)
        LogUtils.e("-----requestMtu:" + configure.mtu)
        // 修改 OTA 配置
        configure(configure)
        // Passes 5000 as the authentication timeout through a static RcspAuth call, separate from
        // the configuration applied above.
        RcspAuth.setAuthTimeout(5000)
    }

    override fun getConnectedDevice(): BluetoothDevice? {
        // The device comes from getCurrentConnectedDevice while the GATT below comes from
        // currentDevice; either yields null when its lookup finds no device.
        return BleHelper.getInstance().getCurrentConnectedDevice()?.device
    }

    override fun getConnectedBluetoothGatt(): BluetoothGatt? {
        val currentDevice = BleHelper.getInstance().currentDevice.get()
        return currentDevice?.mGatt
    }

    /**
     * Nothing connects here; the library's connect request only leaves a log line.
     */
    override fun connectBluetoothDevice(device: BluetoothDevice?) {
        LogUtils.e("--------connectBluetoothDevice-----------")
    }

    override fun disconnectBluetoothDevice(device: BluetoothDevice?) {
        LogUtils.e("--------disconnectBluetoothDevice-----------")
    }

    override fun sendDataToDevice(device: BluetoothDevice?, data: ByteArray): Boolean {
        LogUtils.e("--------sendDataToDevice-----------")
        val connectedDevice = BleHelper.getInstance().getCurrentConnectedDevice()
        connectedDevice?.writeOtaCommandAsync(data, object : BleWriteCallback() {
            override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                LogUtils.e("current " + current + "  total:" + total)
                // Progress is reported for each written piece; current equal to total marks the
                // last one, e.g. 3 of 3.
                if (current == total) {
                    //发送成功
                    LogUtils.e("write succeed")
                }
            }

            override fun onWriteFailure(exception: BleException) {
                //发送失败
                LogUtils.e("write failed")
            }
        })
        // Without a connected device nothing is sent; a write that fails later shows up only as
        // the library's wait for the answer running out.
        return connectedDevice != null
    }

    @SuppressLint("MissingPermission")
    private fun writeDataToDeviceByBle(gatt: BluetoothGatt?, serviceUUID: UUID?, characteristicUUID: UUID?, data: ByteArray?): Boolean {
        // A missing argument or an empty payload returns false before the GATT is touched.
        if (gatt == null || serviceUUID == null || characteristicUUID == null || data == null || data.isEmpty()) {
            LogUtils.d("writeDataByBle", "param is invalid.")
            return false
        }
        // 获得内部服务
        val service = gatt.getService(serviceUUID)
        if (service == null) {
            LogUtils.d("writeDataByBle", "service is null.")
            return false
        }
        // 获得特定服务的特性
        val characteristic = service.getCharacteristic(characteristicUUID)
        if (characteristic == null) {
            LogUtils.d("writeDataByBle", "characteristic is null")
            return false
        }

        var isSuccess = false
        // An exception from setting the value or starting the write is printed and leaves the
        // result false.
        try {
            // 设置特性值
            characteristic.value = data
            // 发送数据

            isSuccess = gatt.writeCharacteristic(characteristic)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        LogUtils.d("writeDataByBle", "$isSuccess, data = ${CHexConver.byte2HexStr(data)}")
        return isSuccess
    }


}
