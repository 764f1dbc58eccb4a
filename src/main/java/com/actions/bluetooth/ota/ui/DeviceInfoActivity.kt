/*
 * Shows the app version and the name, model and firmware version of BleHelper's connected device,
 * and checks whether newer firmware or a newer app exists. initUI runs both checks silently so
 * only badges change. Tapping a version row repeats its check and opens the matching update
 * screen. A callback on BleHelper's shared currentDevice field closes the screen once that field
 * becomes null; it is added in initUI and removed in onDestroy. The model switch goes through
 * SwitchModelTask, which checks the network first.
 */
package com.actions.bluetooth.ota.ui

import android.content.Intent
import android.view.View
import androidx.databinding.Observable
import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.databinding.ActivityDeviceInfoBinding
import com.actions.bluetooth.ota.okgo.AppUpdateHelper
import com.actions.bluetooth.ota.okgo.CheckAppUpdateBean
import com.actions.bluetooth.ota.okgo.CheckFirmWareUpdateBean
import com.actions.bluetooth.ota.okgo.FirmwareUpdateHelper
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.utils.OnFastClickListener
import com.actions.bluetooth.ota.utils.ToastUtil
import com.actions.bluetooth.ota.utils.isChina
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ThreadUtils

class DeviceInfoActivity : BaseActivity<ActivityDeviceInfoBinding>() {

    /**
     * Any property change fires this callback, but the screen only closes when the device is null,
     * so a change to another device keeps it open.
     */
    private val deviceCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            if (BleHelper.getInstance().currentDevice.get() == null) {
                finish()
            }
        }
    }

    override fun initUI() {
        val bleDevice = BleHelper.getInstance().currentConnectedDevice
        // Returning here skips all listeners and the currentDevice callback, so a screen opened
        // with no device registers nothing.
        if (bleDevice==null){
            ToastUtil.show(R.string.device_disconnected)
            finish()
            return
        }
        binding.ivBack.setOnClickListener(View.OnClickListener {
            finish()
        })
        // Both links open PrivacyPolicyWebViewActivity with the page passed as "webUrl".
        if (isChina(this)){
            binding.clPolicy.visibility = View.VISIBLE
            binding.policy.setOnClickListener(View.OnClickListener {
                val intent = Intent(this,PrivacyPolicyWebViewActivity::class.java)
                intent.putExtra("webUrl","https://www.speaker-vendor.example/policies/")
                startActivity(intent)
            })
            binding.userTk.setOnClickListener(View.OnClickListener {
                val intent = Intent(this,PrivacyPolicyWebViewActivity::class.java)
                intent.putExtra("webUrl","https://www.speaker-vendor.example/terms/")
                startActivity(intent)
            })
        }else{
            binding.clPolicy.visibility = View.GONE
        }
        binding.tvAppVersion.text = this.getString(R.string.app_v)+AppUtils.getAppVersionName()
        binding.tvDeviceName.text = this.getString(R.string.name2)+bleDevice.bleDeviceName
        // This is a var because DBMINI is shown as "dBmini" below.
        var deviceModel =  BleHelper.getInstance().currentDeviceModel
        binding.llNewVersionContent.setOnClickListener(View.OnClickListener {
            checkHasNewVersion(true)
        })
        binding.llNewAppVersionContent.setOnClickListener(View.OnClickListener {
            checkHasNewAppVersion(true)
        })
        binding.tvFirmwareVersion.text = this.getString(R.string.fw)+bleDevice.cacheData.firmWareVersionStr
        // DBMINI hides the switch button and its divider line. Other models label the switch by
        // firmWareType: 2 gives sw_aac, any other value gives sw_matrix.
        if(deviceModel=="DBMINI"){
            binding.tvSwitchModel.visibility = View.GONE
            binding.line2.visibility = View.GONE
            deviceModel = "dBmini"
        }else{
            binding.tvSwitchModel.text = if (bleDevice.cacheData.firmWareType==2) getString(R.string.sw_aac) else getString(R.string.sw_matrix)
            binding.tvSwitchModel.setOnClickListener(object : OnFastClickListener() {
                override fun fastClick(v: View) {
                    // The network check runs on a cached thread pool, and SwitchModelTask acts on
                    // its result.
                    ThreadUtils.executeByCached(SwitchModelTask(this@DeviceInfoActivity))
                }
            })
        }
        binding.tvDeviceModel.text = this.getString(R.string.model2)+deviceModel
        // Removed again in onDestroy, so a closed screen is not kept by the shared device field.
        BleHelper.getInstance().currentDevice.addOnPropertyChangedCallback(deviceCallback)

        // Passing false means the first checks only set the badges and never open an update
        // screen.
        checkHasNewVersion(false)
        checkHasNewAppVersion(false)
    }

    /**
     * The device is read again because it may have gone since the screen opened. The first
     * callback hides the badge. In the second, a null latestVersion counts as 0, and the badge
     * shows only when the version is strictly greater than the device's firmWareVersion. For
     * example, "12" against 11 shows it; "11" hides it.
     */
    fun checkHasNewVersion( shouldShowDialog: Boolean ) {
        val model = BleHelper.getInstance().getCurrentDeviceModel()
        val connectedDevice = BleHelper.getInstance().currentConnectedDevice
        // The speaker may have gone since the screen opened.
        if (connectedDevice == null) {
            ToastUtil.show(R.string.device_disconnected)
            return
        }
        // The current firmware is sent as the string form of firmWareVersion, together with
        // firmWareTypeStr().
        FirmwareUpdateHelper.getInstance().getFwInfo(this,model, connectedDevice.cacheData.firmWareVersion.toString(), connectedDevice.cacheData.firmWareTypeStr() , {
            binding.newVersionTag.visibility = View.GONE
        }, { fwInfo: CheckFirmWareUpdateBean ->
            var version: Int
            if (fwInfo.found) {
                version = if (fwInfo.latestVersion != null) fwInfo.latestVersion!!.toInt() else 0
                if (version > connectedDevice.cacheData.firmWareVersion) {
                    if ( shouldShowDialog ) {

                        OtaHintActivity.showHint(this@DeviceInfoActivity, fwInfo.description, fwInfo.forceUpdate)
                    }
                    binding.newVersionTag.visibility = View.VISIBLE
                } else {
                    binding.newVersionTag.visibility = View.GONE
                }
            } else {
                binding.newVersionTag.visibility = View.GONE
            }
        })

    }
    /**
     * Same flow as the firmware check, but versionCode is compared with this app's own version
     * code, and the badge shows only when it is strictly greater.
     */
    fun checkHasNewAppVersion( shouldShowDialog: Boolean ) {
        AppUpdateHelper.getInstance().checkHasNewAPPUpdate(this, {
            binding.newAppVersionTag.visibility = View.GONE
        }, { appInfo: CheckAppUpdateBean ->
            var version: Int
            if (appInfo.found) {
                version = appInfo.versionCode!!.toInt()
                if (version > AppUtils.getAppVersionCode()) {
                    if ( shouldShowDialog ) {
                        // The arguments follow showHint's order: forceUpdate becomes isForce,
                        // description becomes the change log and versionNumber becomes the shown
                        // version.
                        AppUpdateActivity.showHint(this@DeviceInfoActivity, appInfo.forceUpdate, appInfo.description, appInfo.versionNumber)
                    }
                    binding.newAppVersionTag.visibility = View.VISIBLE
                } else {
                    binding.newAppVersionTag.visibility = View.GONE
                }
            } else {
                binding.newAppVersionTag.visibility = View.GONE
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // This undoes the registration in initUI so the shared field stops holding this finished
        // screen.
        BleHelper.getInstance().currentDevice.removeOnPropertyChangedCallback(deviceCallback)
    }
}
