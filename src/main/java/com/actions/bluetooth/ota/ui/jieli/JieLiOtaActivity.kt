/*
 * Runs a firmware upgrade for the current BLE device through a JieLiOtaManager, driving the UI
 * from the result. `initUI` gives the manager the device's requested MTU, sizes BLE write chunks
 * and asks for firmware info. The device is then powered on, waiting for an ON_OFF reply, or the
 * OTA notification is opened at once. Once notifications work, the screen reports the device as
 * connected, and the manager's `onConnection` callback with status 1 downloads the firmware and
 * starts the upgrade on a new thread. Incoming notification bytes go to the manager, and progress,
 * success and errors update or close the screen.
 */
package com.actions.bluetooth.ota.ui.jieli

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import androidx.databinding.Observable
import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.okgo.FirmwareUpdateHelper
import com.actions.bluetooth.ota.ui.HintActivity
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.utils.ToastUtil
import com.actions.ibluz.device.OnCurrentDeviceDataBackListener
import com.actions.ibluz.device.models.CommandType
import com.actions.bluetooth.ota.databinding.ActivityOtaBinding
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.exception.BleException
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.base.BaseError

class JieLiOtaActivity : BaseActivity<ActivityOtaBinding>(){

    /**
     * Assigned in `initUI` only after a current device is found; `onDestroy` checks
     * `isInitialized` because the screen can finish first.
     */
    lateinit var jieLiOtaManager: JieLiOtaManager
    protected val TAG = javaClass.simpleName

    /**
     * Registered on `currentDevice` only after the manager is created, so the lateinit field is
     * set whenever this runs. Clearing the device tells the manager it disconnected and closes the
     * screen.
     */
    private val deviceCallback = object : Observable.OnPropertyChangedCallback(){
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            if(BleHelper.getInstance().currentDevice.get() == null){
                jieLiOtaManager.onBtDeviceConnection(null ,BluetoothProfile.STATE_DISCONNECTED)
                finish()
            }
        }
    }

    override fun initUI() {

         val device = BleHelper.getInstance().currentDevice.get()
         if(device == null){
             finish()
             return
         }

         // The MTU is taken from the device model rather than a GATT callback, and passed on below
         // as if the request had succeeded.
         val mtu = device.requestMtu
         jieLiOtaManager = JieLiOtaManager(this)
        // `currentConnectedDevice!!` throws if a current device exists but no connected device is
        // held.
        jieLiOtaManager.onMtuChanged(
            BleHelper.getInstance().currentConnectedDevice!!.mGatt, mtu,
            BluetoothGatt.GATT_SUCCESS
        )
        // Write chunks are the MTU minus 19 bytes; for example, a requested MTU of 247 splits
        // writes into 228-byte pieces.
        BleManager.getInstance().setSplitWriteNum(mtu - 19)
        LogUtils.e("-------------分包大小"+mtu+"------------")

         // The manager reports connection changes through this callback, which is what starts the
         // upgrade.
         jieLiOtaManager.registerBluetoothCallback(bluetoothCallback)

        binding.back.setOnClickListener {
            finish()
        }
        binding.tvCurrentAppVersion.text =  getString(R.string.app_v)+AppUtils.getAppVersionName()
        binding.tvDeviceName.text = getString(R.string.name2)+device.bleDeviceName
        var deviceModel = BleHelper.getInstance().currentDeviceModel
       // Only the exact value "DBMINI" is rewritten to "dBmini". That rewritten name is both shown
       // and sent to `getFwInfo`.
       deviceModel= if(deviceModel == "DBMINI"){
            "dBmini"
        }else
            deviceModel

        binding.tvDeviceModel.text = getString(R.string.model2)+deviceModel
        val sb = StringBuilder()
        BleHelper.getInstance().currentDevice.addOnPropertyChangedCallback(deviceCallback)
            val cacheData = device.cacheData
            // The first lambda handles failure by showing a toast and closing the screen. The
            // second receives the latest firmware info.
            FirmwareUpdateHelper.getInstance().getFwInfo(this, deviceModel, cacheData.firmWareVersion.toString(),
                cacheData.firmWareTypeStr(), {
                    ToastUtils.showShort(getString(R.string.get_fw_info_fail))
                    finish()

                },
                {

                    sb.append(getString(R.string.last_fw)).append(BleHelper.getInstance().formatDeviceVersion(it.type,it.latestVersion)).append("\n").append(
                        getString(
                            R.string.cur_fw
                        )
                    ).append(BleHelper.getInstance().formatDeviceVersion(cacheData.firmWareTypeStr(),cacheData.firmWareVersion.toString()))
                    binding.tvFirmwareVersion.text =  sb.toString()
                    binding.tvUpdateStatus.text=getString(R.string.pre)
                    // A device reported as off must be switched on before the OTA notification
                    // opens.
                    if(device.cacheData.isOff){
                        // The listener is added before `onOff()` is sent, so the reply is not
                        // missed.
                        BleHelper.getInstance().addOnDataBackListener(dataBackListener)
                        // After 10 seconds with no successful ON_OFF reply, the status text
                        // changes to a retry hint; nothing else is undone.
                        binding.back.postDelayed({
                            if(!isOnSucceed){
                                binding.tvUpdateStatus.text=getString(R.string.later_try)
                            }
                        },10000)
                        binding.tvUpdateStatus.text=getString(R.string.trun_on2)
                        device.onOff()
                    }else{
                        openOtaNotify()
                    }
                })

    }

    /**
     * Set only by `dataBackListener`; the 10-second check reads it.
     */
    var isOnSucceed = false

    /**
     * Only an ON_OFF reply saying the device is on opens the notification. Each such reply calls
     * `openOtaNotify` again.
     */
    internal val dataBackListener = OnCurrentDeviceDataBackListener{device, data ->
        if(data.type == CommandType.ON_OFF && !data.isOff){
            isOnSucceed = true
            openOtaNotify()
        }
    }

    private val bluetoothCallback : BtEventCallback = object : BtEventCallback(){
        override fun onConnection(device: BluetoothDevice, status: Int) {
            LogUtils.e("----onConnection-------"+status)
            // status 1 means the device is connected
            if(status == 1){
                // An upgrade already in progress is not started a second time.
                if(isOTA()){
                    return
                }

                LogUtils.e("--startOta 1----")
                startOta()

            }

        }

        override fun onMandatoryUpgrade(device: BluetoothDevice) {
            LogUtils.e("----onMandatoryUpgrade-------")
        }

    }

    internal fun openOtaNotify(){
        val currentConnectedDevice = BleHelper.getInstance().currentConnectedDevice
        // With no connected device nothing is opened, and the screen stays on the preparing text.
        currentConnectedDevice?.openOtaNotify(object  : BleNotifyCallback(){
            override fun onNotifySuccess() {
                LogUtils.e("-------打开通知成功-----" )
                // Blocks the notify callback's thread for one second before the manager is told
                // the device is connected.
                Thread.sleep(1000)
                notifyOtaManagerDeviceConnected()
            }

            override fun onNotifyFailure(exception: BleException?) {
                LogUtils.e("-------打开通知失败-----" )
                ToastUtil.show(getString(R.string.later_try))
            }

            override fun onCharacteristicChanged(data: ByteArray?) {
                LogUtils.e("-------收到设备数据----" )
                // Every notification byte array goes to the manager unchanged, null included.
                jieLiOtaManager.onReceiveDeviceData(BleHelper.getInstance().currentConnectedDevice?.device , data)

            }
        })
    }

    private fun startOta() {
        if (isOTA()){
            return
        }
        // The first lambda handles download failure by closing the screen. The second receives the
        // downloaded firmware file.
        FirmwareUpdateHelper.getInstance().downLoadFw({
            finish()
            ToastUtil.show(getString(R.string.down_load_fail))
        }, {
            Thread( Runnable{
                LogUtils.e("下载完成 " +it.exists()+ " 路径：" +it.absolutePath+" 当前线程："+Thread.currentThread().name)
                // The path must be set before `startOTA`, which reads it from `bluetoothOption`.
                jieLiOtaManager.bluetoothOption.firmwareFilePath=it.absolutePath
                jieLiOtaManager.startOTA(object : IUpgradeCallback{
                    override fun onStartOTA() {
                        runOnUiThread{
                            binding.tvUpdateStatus.setText(R.string.pred)
                        }
                    }

                    override fun onProgress(type: Int, progress: Float) {
                        LogUtils.e("jieli ota progress: " + progress.toInt())
                        // Progress is truncated to a whole percent; for example, 42.7 shows as
                        // "42%".
                        binding.tvUpdateStatus.text = progress.toInt().toString()+"%"
                        binding.seekbar.setProgress(progress)
                    }

                    // Treated as success: the connected device is cleared, a success hint opens
                    // and this screen closes.
                    override fun onStopOTA() {
                        BleHelper.getInstance().setCurrentConnectedDevice(null)
                        val succeed = resources.getString(R.string.upgrade_succeed)
                        HintActivity.showHint(this@JieLiOtaActivity, "OTA Succeed", succeed)
                        this@JieLiOtaActivity.finish()
                    }

                    // Cancelling is handled the same way as an error.
                    override fun onCancelOTA() {
                        LogUtils.e("----onCancelOTA--")
                        runOnUiThread{
                            binding.tvUpdateStatus.setText(R.string.unknow)
                        }
                        otaError()
                    }

                    override fun onError(error: BaseError?) {
                        LogUtils.e("----onError--"+error?.message)
                        runOnUiThread{
                            binding.tvUpdateStatus.setText(R.string.unknow)
                        }
                        otaError()
                    }

                    override fun onNeedReconnect(address: String?, auto: Boolean) {

                    }

                })
            }).start()
        })
    }

    private fun notifyOtaManagerDeviceConnected() {
        // Throws if the connected device was cleared between the notify success and this call.
        val currentConnectedDevice = BleHelper.getInstance().currentConnectedDevice!!
        // 1 reports the device as connected
        jieLiOtaManager.onBtDeviceConnection(currentConnectedDevice.device, 1)
    }

    /**
     * The hint screen is opened before this one finishes, so the user is left on the error
     * message.
     */
    internal fun otaError(){
        val errorText = getString(R.string.ota_error)
        val tryAgainText = getString(R.string.ota_try_again)
        HintActivity.showHint(this@JieLiOtaActivity, errorText, tryAgainText)
        finish()
    }

    /**
     * Needs the manager to be initialized.
     */
    fun isOTA(): Boolean{
        return jieLiOtaManager.isOTA()
    }

    override fun handleOnBackPressed() {
        // Back is refused while an upgrade is running.
        if (isOTA()){
            ToastUtil.show(getString(R.string.not_stop))
        }else{
          super.handleOnBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Command notifications are reopened and both notify listeners are dropped, so the device
        // returns to normal command use after this screen.
        BleHelper.getInstance().currentConnectedDevice?.let {
            it.openCommandNotify()
            it.otaNotifyListener = null
            it.commandNotifyListener = null
        }
        // The manager is missing when the screen closed at once for want of a current device.
        if (this::jieLiOtaManager.isInitialized) {
            jieLiOtaManager.unregisterBluetoothCallback(bluetoothCallback)
            jieLiOtaManager.release()
        }
        // Both removals run even when the listener was never added.
        BleHelper.getInstance().removeDataBackListener(dataBackListener)
        BleHelper.getInstance().currentDevice.removeOnPropertyChangedCallback(deviceCallback)
    }
}
