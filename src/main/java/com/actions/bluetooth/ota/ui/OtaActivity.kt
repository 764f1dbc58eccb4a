/*
 * Runs a firmware update for BleHelper's current device. It fetches the matching firmware info,
 * shows the version details, powers the device on if it is off, then opens the OTA notify channel.
 * Each step is started by a callback. The firmware-info success callback calls either onOff, with
 * dataBackListener waiting for the on answer, or sendOpenOtaNotify. A successful notify open calls
 * startOta, which downloads the file and starts the upgrade. otaListener then updates the UI until
 * STATUS_DONE, STATUS_UNKNOWN or onError closes the screen. onDestroy detaches everything that
 * initUI attached, stops OTA and reopens command notify.
 */
package com.actions.bluetooth.ota.ui

import android.bluetooth.BluetoothDevice
import android.util.Log
import androidx.databinding.Observable
import com.actions.bluetooth.ota.OTAManager
import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.RemoteStatus
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.ble.UBSpeakerDevice
import com.actions.bluetooth.ota.databinding.ActivityOtaBinding
import com.actions.bluetooth.ota.models.NotifyStatusListener
import com.actions.bluetooth.ota.okgo.FirmwareUpdateHelper
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.utils.ToastUtil
import com.actions.ibluz.device.OnCurrentDeviceDataBackListener
import com.actions.ibluz.device.models.CommandAnswerData
import com.actions.ibluz.device.models.CommandType
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils

class OtaActivity : BaseActivity<ActivityOtaBinding>() {
    protected val TAG = javaClass.simpleName

    /**
     * dataBackListener sets this once the device reports it is on. The 10-second check in initUI
     * reads it to decide whether to show the retry hint.
     */
    private var isOnSucceed = false
    /**
     * Only an ON_OFF answer that is not off counts. That answer opens the OTA notify, and
     * otaNotifyListener then calls startOta.
     */
    private val dataBackListener = OnCurrentDeviceDataBackListener { _: BluetoothDevice?, data: CommandAnswerData ->
        if (data.type == CommandType.ON_OFF
            && !data.isOff
        ) {
            isOnSucceed = true
            BleHelper.getInstance().currentConnectedDevice?.sendOpenOtaNotify()
        }
    }

    private val deviceCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            if (BleHelper.getInstance().currentDevice.get() == null) {
                finish()
            }
        }
    }

    /**
     * The device is kept here so that onDestroy can detach listeners from the same device even
     * after BleHelper's current device is cleared.
     */
    private var device: UBSpeakerDevice? = null

    override fun initUI() {
        // If no device is selected, the screen finishes and the inline return leaves initUI. The
        // later device!! uses depend on this check.
        BleHelper.getInstance().currentDevice.get().also {
            if (it == null) {
                finish()
                return
            }
            device = it
        }
        binding.back.setOnClickListener {
            finish()
        }
        binding.tvCurrentAppVersion.text = getString(
                R.string.app_v
            ) + AppUtils.getAppVersionName()
        binding.tvDeviceName.text = getString(
                R.string.name2
            ) + device!!.bleDeviceName
        val model = BleHelper.getInstance().currentDeviceModel
        binding.tvDeviceModel.text = getString(
                R.string.model2
            ) + model
        val sb = StringBuilder()
        BleHelper.getInstance().currentDevice.addOnPropertyChangedCallback(deviceCallback)
        device!!.otaNotifyListener = object : NotifyStatusListener {
            override fun onNotifyOpen(isOpenSucceed: Boolean) {
                if (isOpenSucceed) {
                    startOta()
                } else {
                    ToastUtil.show(getString(
                            R.string.later_try
                        )
                    )
                }
            }

            override fun onNotifyClose(isCloseSucceed: Boolean) {}
        }
        device!!.setOtaListener(otaListener)
        val cacheData = device!!.cacheData
        // With the switchModel extra, the request uses firmWareTypeReverseStr instead of
        // firmWareTypeStr. The version sent is always the cached current version.
        FirmwareUpdateHelper.getInstance().getFwInfo(this, model, cacheData.firmWareVersion.toString(),
            if (intent.hasExtra("switchModel")) cacheData.firmWareTypeReverseStr() else cacheData.firmWareTypeStr(),
            {
                // If the firmware info cannot be fetched, a toast is shown and the screen closes
                // before any device command is sent.
                ToastUtils.showShort(getString(
                        R.string.get_fw_info_fail
                    )
                )
                finish()
            }) {
            // The label depends on switchModel. Both branches show the latest version first, then
            // the current cached version on a second line.
            if (intent.hasExtra("switchModel")) {
                sb.append(getString(R.string.trans_fw))
                sb.append(
                    BleHelper.getInstance()
                        .formatDeviceVersion(it.type, it.latestVersion.toString())
                )
            } else {
                sb.append(getString(R.string.last_fw))
                sb.append(
                    BleHelper.getInstance()
                        .formatDeviceVersion(it.type, it.latestVersion.toString())
                )
            }
            sb.append("\n")
            sb.append(getString(
                    R.string.cur_fw
                )
            ).append(
                BleHelper.getInstance()
                    .formatDeviceVersion(cacheData.firmWareTypeStr(), cacheData.firmWareVersion.toString())
            )
            binding.tvFirmwareVersion.text = sb.toString()
            binding.tvUpdateStatus.text = getString(R.string.pre)
            if (device!!.cacheData.isOff) {
                // Device is off: switch it on first and open the OTA notify once it reports on
                BleHelper.getInstance().addOnDataBackListener(dataBackListener)
                // The check runs on the main thread 10000 ms later. If no on answer has arrived,
                // it only shows the retry text. dataBackListener stays registered, so a late
                // answer can still open the notify.
                binding.back.postDelayed({
                    if (!isOnSucceed) {
                        binding.tvUpdateStatus.text = getString(
                                R.string.later_try
                            )
                    }
                }, 10000)
                binding.tvUpdateStatus.text = getString(R.string.trun_on2)
                device!!.onOff()
            } else {
                device!!.sendOpenOtaNotify()
            }
        }
    }

    /**
     * This flag stops a second download when another successful notify open arrives, for example
     * after the extra sendOpenOtaNotify in the download callback. It also blocks the back button
     * during the update.
     */
    private var otaIng = false
    private fun startOta() {
        if (otaIng) return
        otaIng = true
        FirmwareUpdateHelper.getInstance().downLoadFw(
            {
                finish()
                ToastUtil.show(getString(
                        R.string.down_load_fail
                    )
                )
            }) {
            // After a successful download, the file is set, the notify is reopened and the upgrade
            // is started, in that order. These calls go through getCurrentConnectedDevice rather
            // than the held device.
            BleHelper.getInstance()
                .getCurrentConnectedDevice()!!.setOtaFile(it)
            BleHelper.getInstance()
                .getCurrentConnectedDevice()!!.sendOpenOtaNotify()
            BleHelper.getInstance()
                .getCurrentConnectedDevice()!!.startOtaUpgrade()
        }
    }

    /**
     * Opens HintActivity with the error text and closes this screen. onDestroy then stops OTA on
     * the device.
     */
    private fun otaError() {
        HintActivity.showHint(
            this, getString(
                    R.string.ota_error
                ), getString(
                    R.string.ota_try_again
                )
        )
        finish()
    }


    private val otaListener: OTAManager.OTAListener = object : OTAManager.OTAListener {
        override fun onStatus(state: Int) {
            // Status callbacks may arrive off the main thread, so every view change below goes
            // through runOnUiThread.
            when (state) {
                OTAManager.STATUS_IDLE -> Log.e(TAG, "---------state: IDLE")
                OTAManager.STATUS_PREPARING -> {
                    Log.e(TAG, "---------state: PREPARING")
                    runOnUiThread { binding.tvUpdateStatus.setText(R.string.pre) }
                }
                OTAManager.STATUS_TRANSFERRING -> Log.e(TAG, "---------state: TRANSFERRING")
                OTAManager.STATUS_PREPARED -> {
                    Log.e(TAG, "---------state: PREPARED")
                    runOnUiThread { binding.tvUpdateStatus.setText(R.string.pred) }
                }
                OTAManager.STATUS_DONE -> {
                    runOnUiThread {
                        // On success the connected device is cleared before the result hint opens
                        // and this screen closes; onDestroy still cleans up the updated device.
                        BleHelper.getInstance().setCurrentConnectedDevice(null)
                        HintActivity.showHint(
                            this@OtaActivity, "OTA Succeed", getString(
                                R.string.upgrade_succeed
                            )
                        )
                        finish()
                    }
                }
                OTAManager.STATUS_UNKNOWN -> {
                    runOnUiThread { binding.tvUpdateStatus.setText(R.string.unknow) }
                    otaError()
                }
            }
        }

        override fun onProgress(progress: Int, total: Int) {
            Log.v("OTADEGUG", "onProgress: $progress")
            runOnUiThread {
                // The percent uses integer division. For example, progress 512 of total 2048 gives
                // 51200 / 2048 = 25.
                val percent = progress * 100 / total
                binding.tvUpdateStatus.text = "$percent%"
                binding.seekbar.progress = percent.toFloat()
            }
        }

        override fun onError(errcode: Int, errmsg: String) {
            runOnUiThread {
                // The device's error message replaces the status text and the bar resets to 0
                // before the error hint opens.
                binding.tvUpdateStatus.text = errmsg
                binding.seekbar.progress = 0f
                otaError()
            }
        }

        override fun onRemoteStatusReceived(status: RemoteStatus) {}
        override fun onAudioDataReceived(psn: Int, len: Int, data: ByteArray) {}
    }

    override fun handleOnBackPressed() {
        // While otaIng is true, back only shows the not_stop toast and leaves the screen open.
        if (otaIng) ToastUtil.show(getString(
                R.string.not_stop
            )
        ) else super.handleOnBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup runs on the held device, so it still happens after STATUS_DONE has cleared the
        // connected device.
        device?.let {
            it.stopOTA()
            it.openCommandNotify()
            it.removeOtaListener(otaListener)
            it.otaNotifyListener = null
            it.commandNotifyListener = null
        }
        // This removal runs even when dataBackListener was never added because the device was
        // already on.
        BleHelper.getInstance().removeDataBackListener(dataBackListener)
        BleHelper.getInstance().currentDevice.removeOnPropertyChangedCallback(deviceCallback)
    }
}
