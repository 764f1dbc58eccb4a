/*
 * Runs the main speaker screen. Start-up first waits for privacy-policy consent in China, then for
 * Bluetooth, location and permission checks, and then scans for a speaker through BleHelper and
 * connects to the first match. Scan and connect callbacks set isSearching and isConnecting, and
 * refreshHasPermissionUi and searchError read those flags to choose between the searching text and
 * the retry button. Once a speaker is connected, changes to BleHelper's currentDevice make
 * refreshUi redraw battery, playback, TWS, matrix and power state, and onFastClick sends commands
 * to that speaker. A broadcast receiver re-runs the prerequisite check when Bluetooth or location
 * providers change, and the combination screen's result fills combinationMacList so the next scan
 * accepts only those addresses.
 */
package com.actions.bluetooth.ota.ui

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.databinding.Observable
import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.ble.UBSpeakerDevice
import com.actions.bluetooth.ota.databinding.ActivityMainBinding
import com.actions.bluetooth.ota.models.FondDevice
import com.actions.bluetooth.ota.models.UBDeviceConnectListener
import com.actions.bluetooth.ota.models.UBDeviceScanCallback
import com.actions.bluetooth.ota.okgo.AppUpdateHelper
import com.actions.bluetooth.ota.okgo.FirmwareUpdateHelper
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.ui.dialog.ControlVolumeDialog
import com.actions.bluetooth.ota.ui.dialog.DialogUtils
import com.actions.bluetooth.ota.ui.dialog.DiscoverFailDialog
import com.actions.bluetooth.ota.ui.dialog.HistoryDevicesDialog
import com.actions.bluetooth.ota.ui.dialog.PrivacyPolicyDialog
import com.actions.bluetooth.ota.ui.dialog.RequirePermissionHintDialog
import com.actions.bluetooth.ota.ui.dialog.SearchingDialog
import com.actions.bluetooth.ota.utils.Constants
import com.actions.bluetooth.ota.utils.PermissionUtil
import com.actions.bluetooth.ota.utils.ToastUtil
import com.actions.bluetooth.ota.utils.activities
import com.actions.bluetooth.ota.utils.isChina
import com.actions.ibluz.device.OnDeviceDataBackListener
import com.actions.ibluz.device.models.CommandAnswerData
import com.actions.ibluz.device.models.CommandType
import com.actions.ibluz.device.models.HistoryDevice
import com.blankj.utilcode.util.SPUtils
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.orhanobut.logger.Logger

class MainActivity : BaseActivity<ActivityMainBinding>() {
    private var needCheckPermission = false
    /**
     * Created on the first scan error that finds no connected speaker, then reused for later
     * failures.
     */
    private var discoverFailDialog: DiscoverFailDialog? = null
    /**
     * Loading popup shown while a power on/off command is pending. It is closed by an ON_OFF reply
     * from the speaker, by the 10-second timeout in onFastClick, or by refreshUi when the speaker
     * disconnects.
     */
    private var onOffDialog: BasePopupView? = null
    /**
     * Kept so a second tap while the history popup shows does nothing, and so refreshUi can close
     * it on disconnect.
     */
    private var historyDialog: BasePopupView? = null
    /**
     * Created on the first volume tap and reused after that; refreshUi dismisses it when the
     * speaker drops.
     */
    private var volumeDialog: ControlVolumeDialog? = null

    protected val TAG = this.javaClass.simpleName

    /**
     * Built once in initUI, and the scan and connect callbacks use it with !!, so initUI must run
     * before any scan starts. It is shown when a scan starts and dismissed by scan errors, by
     * onFinish and by some connect results.
     */
    var searchingDialog: BasePopupView? = null
    /**
     * True from a successful scan start until onFinish or onError. While this or isConnecting is
     * true, searchError leaves the screen alone and refreshHasPermissionUi shows the searching
     * text without the retry button.
     */
    private var isSearching = false
    /**
     * Set before each connection attempt and cleared in both its success and failure callbacks.
     */
    var isConnecting = false

    private var needCheckOta = false
    private var isOnStop = false

    /**
     * Built only on first use. Agreeing stores the consent flag, so showPrivacyPolicyDialog skips
     * the dialog on later launches, then refreshes the permission hint and checks for an app
     * update. Disagreeing ends the process.
     */
    private val privacyPolicy: PrivacyPolicyDialog by lazy {
        PrivacyPolicyDialog(this@MainActivity, agree = {
            //同意隐私政策
            SPUtils.getInstance().put(Constants.KEY_PRIVACY_POLICY, true)
            refreshHasPermissionUi()

            checkHasNewApp()
        }, disAgree = {
            System.exit(0)
        })
    }

    /**
     * Order matters here: searchingDialog must exist before showPrivacyPolicyDialog can start a
     * scan whose callbacks use it. The receiver and device listeners are registered before any
     * scan, so state changes during the first scan are seen.
     */
    override fun initUI() {
        searchingDialog = XPopup.Builder(this@MainActivity)
            .hasShadowBg(false)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .asCustom(SearchingDialog(this@MainActivity))

        binding.ivPlayPause.addFastClickListener()
        binding.ivNext.addFastClickListener()
        binding.ivPrevious.addFastClickListener()
        binding.ivVolume.addFastClickListener()
        binding.ivSetting.addFastClickListener()
        binding.ivMoreHistory.addFastClickListener()
        binding.ivChangeMode.addFastClickListener()
        binding.ivHasConnectClassics.addFastClickListener()
        binding.ivEq.addFastClickListener()
        binding.tvRetry.addFastClickListener()
        binding.ivOnOff.addFastClickListener()
        binding.tvIsTws.addFastClickListener()
        binding.tvIsMatrix.addFastClickListener()
        binding.lrChange.addFastClickListener()
        binding.openPermission.addFastClickListener()
        // The battery shows 0 until refreshUi writes the level reported by a connected speaker.
        binding.batterView.power = 0

        registerBlueOnOff()
        initDeviceListener()
        showPrivacyPolicyDialog()
    }

    /**
     * Asks AppUpdateHelper for a newer app. When the helper reports one, its force flag,
     * description and version number go to AppUpdateActivity.showHint; the other callback does
     * nothing.
     */
    fun checkHasNewApp() {
        AppUpdateHelper.getInstance().checkHasNewAPPUpdate(this, {}, {
            AppUpdateActivity.showHint(this, it.forceUpdate, it.description, it.versionNumber)
        })
    }

    /**
     * The blocking policy dialog, which cannot be closed with back or an outside tap, appears only
     * in China and only until consent is stored. Otherwise start-up goes on at once: it scans only
     * when Bluetooth, location and permissions are all ready, and it checks for an app update in
     * either case.
     */
    private fun showPrivacyPolicyDialog() {
        if (isChina(this) && SPUtils.getInstance().getBoolean(Constants.KEY_PRIVACY_POLICY)
                .not()
        ) {
            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .hasShadowBg(true)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(false).asCustom(privacyPolicy)
                .show()

        } else {
            if (checkHasPermission()) {
                startScanDevice()
            }
            checkHasNewApp()
        }
    }

    /**
     * Walks the user through the first missing prerequisite. With Bluetooth on, it asks for the
     * location switch, then for runtime permissions. With Bluetooth off, it turns the adapter on,
     * asking for permissions first on Android 12 and later. allGranted is called only on the
     * Bluetooth-on path after permissions are granted.
     */
    private fun showReqPermissionDialog(allGranted: () -> Unit) {
        if (mBluetoothAdapter?.isEnabled == true) {
            if (!PermissionUtil.isLocationEnable(this)) {
                Log.e("aaa", "---------位置开关关闭，不可用: ")
                // Opens the system location settings. When the user flips the switch, the
                // PROVIDERS_CHANGED broadcast refreshes this screen.
                PermissionUtil.showRequirePermissionDialog(
                    this,
                    RequirePermissionHintDialog.PermissionType.LOCATION_ON_OFF
                ) {
                    startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    true
                }
            } else {
                if (!PermissionUtil.hasBluetoothPermission()) {
                    PermissionUtil.requireLocationPermission(
                        this@MainActivity, object : PermissionUtil.OnPermissionGranted {
                            override fun onGranted() {
                                allGranted()
                            }

                            // Reached when permissions were denied in a way that needs the system
                            // screen; the hint dialog then sends the user to this app's details
                            // page.
                            override fun toSetting() {
                                PermissionUtil.showRequirePermissionDialog(
                                    this@MainActivity,
                                    RequirePermissionHintDialog.PermissionType.ALL_PERMISSION_DENIED_TO_SETTING
                                ) {
                                    openAppSettings()
                                    true
                                }
                            }
                        })
                }
            }
        } else if (mBluetoothAdapter != null) {
            // From Android 12 (API 31), enabling the adapter needs the runtime Bluetooth
            // permission, so it is requested before enable() is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionUtil.hasBluetoothPermission()) {
                    ToastUtil.show(getString(R.string.open_blue_first))
                    mBluetoothAdapter.enable()
                } else {
                    PermissionUtil.requireLocationPermission(
                        this@MainActivity, object : PermissionUtil.OnPermissionGranted {
                            override fun onGranted() {
                                mBluetoothAdapter.enable()
                            }

                            override fun toSetting() {
                                PermissionUtil.showRequirePermissionDialog(
                                    this@MainActivity,
                                    RequirePermissionHintDialog.PermissionType.ALL_PERMISSION_DENIED_TO_SETTING
                                ) {
                                    openAppSettings()
                                    true
                                }
                            }
                        })
                }
            } else {
                // Before Android 12 the adapter is enabled directly, right after a toast prompt.
                ToastUtil.show(getString(R.string.open_blue_first))
                mBluetoothAdapter.enable()
            }
        }
    }

    /**
     * All three must hold: the adapter is present and on, location services are on, and Bluetooth
     * permissions are granted. A device with no Bluetooth adapter always gives false, because the
     * null-safe isEnabled check is not == true.
     */
    private fun checkHasPermission(): Boolean {
        return mBluetoothAdapter?.isEnabled == true
                && PermissionUtil.isLocationEnable(this)
                && PermissionUtil.hasBluetoothPermission()
    }

    /**
     * Opens this app's system details page. If that launch throws, it retries the same settings
     * action without the package URI. Both intents carry FLAG_ACTIVITY_NEW_TASK.
     */
    fun openAppSettings() {
        try {
            val packageURI = Uri.fromParts("package", packageName, null)

            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = packageURI
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(intent)
        }
    }

    /**
     * One receiver handles both adapter state changes and location provider changes. The instance
     * is kept in bluetoothListenerReceiver so onDestroy can unregister it.
     */
    private fun registerBlueOnOff() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        bluetoothListenerReceiver = BluetoothListenerReceiver()
        registerReceiver(bluetoothListenerReceiver, intentFilter)
    }

    /**
     * Re-checks the prerequisites each time the screen comes back, since the user may have changed
     * Bluetooth, location or permissions in system settings in the meantime.
     */
    override fun onResume() {
        super.onResume()
        refreshHasPermissionUi()

        if (needCheckOta) {
            if (BleHelper.getInstance().currentConnectedDevice != null) {
                BleHelper.getInstance().currentConnectedDevice.version
                needCheckOta = false
            }
        }
        isOnStop = false
    }

    /**
     * Picks the search-area state from four cases, tried in order. First, missing prerequisites:
     * show the permission hint and button, drop every BLE link, and redraw as disconnected.
     * Second, a connected BLE device: hide retry and the searching text. Third, a scan or
     * connection in progress: show the searching text only. Otherwise the screen is idle, and both
     * retry and the searching text show.
     */
    fun refreshHasPermissionUi() {
        val hasPermission = checkHasPermission()
        binding.openPermissionHint.isVisible = hasPermission.not()
        binding.openPermission.isVisible = hasPermission.not()

        if (hasPermission.not()) {
            // Dropping every link and marking the current device as not connected means the
            // speaker panel is cleared, rather than left showing a speaker that can no longer be
            // reached.
            BleManager.getInstance().disconnectAllDevice()
            BleHelper.getInstance().currentConnectedDevice?.isConnected = false
            refreshUi()
            // These two lines are set after refreshUi because its disconnected branch turns the
            // searching text on; this way it ends up hidden.
            binding.tvRetry.isVisible = false
            binding.tvSearching.isVisible = false
        } else if (BleManager.getInstance().allConnectedDevice.isNotEmpty()) {
            binding.tvRetry.isVisible = false
            binding.tvSearching.isVisible = false
        } else if (isSearching || isConnecting) {
            binding.tvRetry.isVisible = false
            binding.tvSearching.isVisible = true
        } else {
            binding.tvRetry.isVisible = true
            binding.tvSearching.isVisible = true
        }
    }

    /**
     * Receives every reply from the speaker. An ON_OFF reply means the power command finished, so
     * the waiting popup is closed before its 10-second timeout fires.
     */
    private val deviceDataBack = OnDeviceDataBackListener { _, respBean ->
        if (respBean.type == CommandType.ON_OFF) {
            if (onOffDialog?.isShow == true) {
                onOffDialog!!.dismiss()
            }
        }
        if (respBean.type == CommandType.DEVICE_STATUS) {
            BleHelper.getInstance().historyConnectedDevice
        }
    }

    /**
     * Fires whenever BleHelper's currentDevice observable changes. The redraw is passed through
     * runOnUiThread so it touches the views on the UI thread whatever thread reports the change.
     */
    private val deviceCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            runOnUiThread {
                refreshUi()
            }
        }
    }

    // Both are removed again in onDestroy.
    private fun initDeviceListener() {
        BleHelper.getInstance().addOnDataBackListener(deviceDataBack)
        BleHelper.getInstance().currentDevice.addOnPropertyChangedCallback(deviceCallback)
    }


    /**
     * 检测固件更新
     */
    fun checkHasNewFw(ubDevice: UBSpeakerDevice) {
        // Maps the speaker's BLE name to a model, then hands that model, the cached firmware
        // version and the firmware type string to FirmwareUpdateHelper.showForceUpdateDialog. Each
        // successful connection in startScanDevice calls this.
        val deviceModel = BleHelper.getInstance().getDeviceModel(ubDevice.bleDeviceName)
        FirmwareUpdateHelper.getInstance().showForceUpdateDialog(
            this, deviceModel, ubDevice.cacheData.firmWareVersion.toString(),
            ubDevice.cacheData.firmWareTypeStr()
        )
    }

    /**
     * Assigned in registerBlueOnOff and unregistered in onDestroy.
     */
    private var bluetoothListenerReceiver: BluetoothListenerReceiver? = null

    /**
     * Declared inner so it can call refreshHasPermissionUi on this activity directly.
     */
    inner class BluetoothListenerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Defaults to 0 when the extra is missing. That matches neither STATE_ON nor
                    // STATE_OFF, so such a broadcast causes no refresh.
                    val blueState: Int = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        0
                    )
                    Log.e("aaa", "-----: $blueState")
                    // Only settled states trigger a refresh. TURNING_ON and TURNING_OFF are
                    // skipped, so the prerequisites are not checked halfway through a change.
                    if (blueState == BluetoothAdapter.STATE_ON || blueState == BluetoothAdapter.STATE_OFF) {
                        refreshHasPermissionUi()
                    }
                }

                LocationManager.PROVIDERS_CHANGED_ACTION -> {
                    intent.extras!!.keySet().forEach {
                        Log.e("aaa", "---------key : $it")
                        if (intent.extras!![it].toString().contains("gps")) {
                            needCheckPermission = true
                        }
                    }
                    // Every provider change re-runs the prerequisite check, whatever its extras
                    // contain, since location services may have been switched on or off.
                    refreshHasPermissionUi()
                }
            }
        }
    }


    /**
     * MAC addresses returned by the combination screen. Empty means connect to the first speaker
     * found. Non-empty means onFound only accepts a speaker whose MAC is listed. The list is
     * cleared once a match is used or the scan finishes.
     */
    private val combinationMacList = mutableListOf<String>()

    /**
     * 启动搜索音箱
     */
    private fun startScanDevice() {

        // Any existing BLE link is dropped before scanning, so the speaker found next becomes the
        // only connection.
        BleManager.getInstance().disconnectAllDevice()
        BleHelper.getInstance().startScan(object : UBDeviceScanCallback() {
            // The search flags are reset before searchError is called, because searchError returns
            // early while isSearching is true. The fail dialog appears only when no speaker is
            // connected.
            override fun onError() {
                isSearching = false
                searchingDialog!!.dismiss()
                binding.pbSearchingHint.isVisible = false
                searchError()

                if (BleHelper.getInstance().currentConnectedDevice == null) {
                    //初始化搜索失败dialog
                    if (discoverFailDialog == null) {
                        discoverFailDialog = DiscoverFailDialog(this@MainActivity)
                    }
                    XPopup.Builder(this@MainActivity)
                        .dismissOnTouchOutside(false)
                        .hasShadowBg(false)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .dismissOnBackPressed(true).asCustom(discoverFailDialog)
                        .show()
                }
            }

            // A failed start changes nothing here. On success, the searching popup is shown unless
            // it is already showing, so a rescan does not stack a second copy, and isSearching
            // becomes true.
            override fun onScanStarted(success: Boolean) {
                if (!success) {
                    return
                }
                Logger.e("onScanStarted 搜索框是否弹出：${searchingDialog!!.isShow}")
                if (searchingDialog!!.isShow.not()) {
                    searchingDialog!!.show()
                }

                binding.tvRetry.isVisible = false
                binding.pbSearchingHint.isVisible = true
                binding.tvSearching.setText(R.string.searching)
                isSearching = true
            }

            // With no MAC filter, finishing only closes the popup, since onFound has already
            // handled any speaker. A list that still holds MACs here means no listed address
            // turned up during the scan. The list is then cleared, and the first device in
            // foundUBDevice is connected, or the popup closes if the scan found none.
            override fun onFinish(foundUBDevice: List<FondDevice>) {
                super.onFinish(foundUBDevice)
                isSearching = false
                if (combinationMacList.isEmpty()) {
                    searchingDialog?.dismiss()
                } else {
                    combinationMacList.clear()
                    if (foundUBDevice.isNotEmpty()) {
                        isConnecting = true
                        UBSpeakerDevice(foundUBDevice[0]).startConnectOnlyOnce(object :
                            UBDeviceConnectListener() {
                            override fun onConnectSuccess(
                                ubSpeakerDevice: UBSpeakerDevice, bleDevice: BleDevice?
                            ) {
                                isConnecting = false
                                searchingDialog?.dismiss()
                                Logger.e("Mainactivity onConnectSuccess")
                                checkHasNewFw(ubSpeakerDevice)
                                BleHelper.getInstance()
                                    .setCurrentConnectedDevice(ubSpeakerDevice)
                                ubSpeakerDevice.openCommandNotifyWithDeviceInfo()
                            }

                            override fun onConnectFail(
                                bleDevice: BleDevice?, exception: BleException?
                            ) {
                                // isConnecting is cleared before refreshUi, so the searchError
                                // reached through its disconnected branch is not skipped.
                                isConnecting = false
                                searchingDialog!!.dismiss()
                                Logger.e("Mainactivity onConnectFail")
                                BleHelper.getInstance().setCurrentConnectedDevice(null)
                                refreshUi()

                            }
                        })
                    } else {
                        searchingDialog!!.dismiss()
                    }
                }

            }


            // Without a MAC filter, the first speaker reported wins: the scan stops and one
            // connection attempt starts. With a filter, devices whose MAC is not listed are
            // ignored and scanning goes on.
            override fun onFound(fondDevice: FondDevice) {
                if (combinationMacList.isEmpty()) {
                    BleHelper.getInstance().stopScan()
                    binding.tvSearching.setText(R.string.connecting)
                    isConnecting = true
                    UBSpeakerDevice(fondDevice).startConnectOnlyOnce(object :
                        UBDeviceConnectListener() {
                        override fun onConnectSuccess(
                            ubSpeakerDevice: UBSpeakerDevice, bleDevice: BleDevice?
                        ) {
                            isConnecting = false
                            Logger.e("Mainactivity onConnectSuccess")
                            checkHasNewFw(ubSpeakerDevice)
                            BleHelper.getInstance()
                                .setCurrentConnectedDevice(ubSpeakerDevice)
                            ubSpeakerDevice.openCommandNotifyWithDeviceInfo()
                        }

                        override fun onConnectFail(
                            bleDevice: BleDevice?, exception: BleException?
                        ) {
                            isConnecting = false
                            Logger.e("Mainactivity onConnectFail")
                            BleHelper.getInstance().setCurrentConnectedDevice(null)
                            refreshUi()
                        }
                    })
                } else if (combinationMacList.contains(fondDevice.bleDevice.mac)) {
                    // Clearing the list marks the filter as used, so the later onFinish takes the
                    // plain dismiss path instead of connecting again.
                    combinationMacList.clear()
                    BleHelper.getInstance().stopScan()
                    binding.tvSearching.setText(R.string.connecting)
                    isConnecting = true
                    UBSpeakerDevice(fondDevice).startConnectOnlyOnce(object :
                        UBDeviceConnectListener() {
                        override fun onConnectSuccess(
                            ubSpeakerDevice: UBSpeakerDevice, bleDevice: BleDevice?
                        ) {
                            isConnecting = false
                            searchingDialog!!.dismiss()
                            Logger.e("Mainactivity onConnectSuccess")
                            checkHasNewFw(ubSpeakerDevice)
                            BleHelper.getInstance()
                                .setCurrentConnectedDevice(ubSpeakerDevice)
                            ubSpeakerDevice.openCommandNotifyWithDeviceInfo()
                        }

                        override fun onConnectFail(
                            bleDevice: BleDevice?, exception: BleException?
                        ) {
                            isConnecting = false
                            searchingDialog!!.dismiss()
                            Logger.e("Mainactivity onConnectFail")
                            BleHelper.getInstance().setCurrentConnectedDevice(null)
                            refreshUi()
                        }
                    })
                }
            }

        })
    }

    /**
     * Reads the connected speaker once per tap. Most controls need one, and the playback, volume,
     * settings and history buttons show a please-connect toast without it. They then need
     * BleHelper.canControl(), and a refusal returns silently.
     */
    override fun onFastClick(v: View?) {
        if (v == null) {
            return
        }
        val currentDevice = BleHelper.getInstance().currentConnectedDevice
        when (v.id) {

            //播放暂停
            R.id.iv_play_pause -> {
                if (currentDevice == null) {
                    ToastUtil.show(R.string.please_connect_device)
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                currentDevice.playPause()
            }
            //下一曲
            R.id.iv_next -> {
                if (currentDevice == null) {
                    ToastUtil.show(R.string.please_connect_device)
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                currentDevice.playNext()
            }
            //上一曲
            R.id.iv_previous -> {
                if (currentDevice == null) {
                    ToastUtil.show(R.string.please_connect_device)
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                currentDevice.playPrevious()
            }
            //音量
            R.id.iv_volume -> {
                if (currentDevice == null) {
                    ToastUtil.show(R.string.please_connect_device)
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                // The volume dialog is created once and reused; only the popup wrapper around it
                // is rebuilt on each tap.
                if (volumeDialog == null) {
                    volumeDialog = ControlVolumeDialog(this@MainActivity)
                }
                XPopup.Builder(this@MainActivity).dismissOnTouchOutside(true)
                    .hasShadowBg(false)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .dismissOnBackPressed(true).asCustom(volumeDialog)
                    .show()
            }
            //设置
            R.id.ivSetting -> {
                if (currentDevice == null) {
                    ToastUtil.show(R.string.please_connect_device)
                    return
                }
                // Device settings need only a connected speaker, not canControl().
                startActivity(Intent(this, DeviceInfoActivity::class.java))
            }
            //更多历史设备连接
            R.id.iv_more_history -> {
                if (currentDevice == null) {
                    ToastUtil.show(R.string.please_connect_device)
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                // A tap while the history popup is open is ignored, rather than opening a second
                // popup.
                if (historyDialog?.isShow == true) {
                    return
                }
                // Each opening builds a new HistoryDevicesDialog placed above the tapped icon.
                historyDialog = XPopup.Builder(this).atView(v)
                    .dismissOnTouchOutside(true)
                    .dismissOnBackPressed(true)
                    .popupPosition(PopupPosition.Top) //手动指定弹窗的位置
                    .asCustom(HistoryDevicesDialog(this))
                historyDialog!!.show()
            }
            //断开已连接经典蓝牙设备
            R.id.iv_has_connect_classics -> {
                if (currentDevice == null) {
                    ToastUtil.show(R.string.please_connect_device)
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                currentDevice.unBondModel()
            }
            //断开tws配对
            R.id.tv_is_tws -> {
                // Unlike the playback buttons, this shows no toast without a device. refreshUi
                // makes the TWS label invisible while disconnected, so it cannot normally be
                // tapped then.
                if (currentDevice == null) {
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                // The command is sent only after the user confirms in the hint dialog.
                DialogUtils.showHintDialog(this@MainActivity, {
                    currentDevice.breakTwsBond()
                    currentDevice.twsConnectedStatus
                    true
                }, R.string.disconnect_tws)
            }
            //切换音轨
            R.id.lrChange -> {
                // This button becomes visible only in refreshUi's connected branch, for a TWS
                // speaker on sound track 3 or 4.
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                currentDevice!!.soundTrack()
            }
            //矩阵
            R.id.tv_is_matrix -> {
                if (currentDevice == null) {
                    return
                }
                if (!BleHelper.getInstance().canControl()) {
                    return
                }
                // Same confirm-then-send pattern as the TWS label, for the matrix link.
                DialogUtils.showHintDialog(this@MainActivity, {
                    currentDevice.breakMatrixBond()
                    true
                }, R.string.disconnect_matrix)
            }
            //开关机
            R.id.iv_on_off -> {
                if (currentDevice == null) {
                    return
                }
                // The popup text follows the button's selected state, which refreshUi sets from
                // isOff: a speaker that is off shows the turn-on text, otherwise the turn-off
                // text.
                onOffDialog = XPopup.Builder(this@MainActivity).dismissOnTouchOutside(false)
                    .hasShadowBg(true)
                    .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                    .dismissOnBackPressed(true).asLoading(
                        if (binding.ivOnOff.isSelected
                        ) getString(
                            R.string.trun_on
                        ) else getString(R.string.turn_off)
                    )
                onOffDialog!!.show()
                // If no ON_OFF reply closes the popup within 10000 ms (10 seconds), a try-later
                // toast appears and the popup is closed. The popup is shown and the timer set
                // before onOff() sends the command, so even a fast reply finds the popup showing.
                binding.ivOnOff.postDelayed({
                    if (onOffDialog!!.isShow) {
                        ToastUtil.show(getString(R.string.later_try))
                        onOffDialog!!.dismiss()
                    }
                }, 10000)
                currentDevice.onOff()

            }
            //重试
            R.id.tvRetry -> {
                // With all prerequisites met, the scan restarts at once. Otherwise the
                // prerequisite flow runs and scans only if it reaches allGranted.
                if (checkHasPermission()) {
                    startScanDevice()
                } else {
                    showReqPermissionDialog {
                        startScanDevice()
                    }
                }
            }
            //Eq
            R.id.iv_eq -> {
                // refreshUi only shows the EQ icon for the models DBMINI, DB, S2 and S1.
                if (BleHelper.getInstance().canControl()) {
                    startActivity(Intent(this@MainActivity, EQSettingActivity::class.java))
                }
            }
            //组合模式
            R.id.ivChangeMode -> {
                if (checkHasPermission()) {
                    // Opened for a result; launcher reads the MAC list that comes back.
                    launcher.launch(Intent(this, DeviceCombinationActivity::class.java))
                } else {
                    showReqPermissionDialog {
                        launcher.launch(Intent(this, DeviceCombinationActivity::class.java))
                    }
                }
            }

            // This button shows only while prerequisites are missing (see refreshHasPermissionUi),
            // so it always goes through the request flow and scans when that grants.
            R.id.openPermission -> {
                showReqPermissionDialog {
                    startScanDevice()
                }
            }
        }
    }

    /**
     * Handles the combination screen's result. A found-device extra is only logged. A MAC-list
     * extra replaces combinationMacList and restarts the scan, so onFound then accepts only those
     * addresses. The scan restarts even when the list read back is null, and in that case the old
     * list stays as it was.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            result.data?.let {
                if (it.hasExtra(Constants.INTENT_EXTRA_FOND_DEVICE)) {
                    val device = it.getParcelableExtra<UBSpeakerDevice>(Constants.INTENT_EXTRA_FOND_DEVICE)
                    Logger.e("---------一样的设备-----------" + (BleHelper.getInstance().currentConnectedDevice == device))
                } else if (it.hasExtra(Constants.INTENT_EXTRA_SEARCH_DEVICE_MAC)) {
                    val macs = it.getStringArrayListExtra(Constants.INTENT_EXTRA_SEARCH_DEVICE_MAC)
                    if (macs != null) {
                        combinationMacList.clear()
                        Logger.e("macs .size: " + macs.size)
                        combinationMacList.addAll(macs)
                    }
                    startScanDevice()
                }
            }
        }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the scan filter.
     */
    fun getCombinationMacList() = combinationMacList

    /**
     * Null on hardware without Bluetooth. In that case checkHasPermission returns false and
     * showReqPermissionDialog does nothing.
     */
    private val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

    /**
     * Redraws the panel from BleHelper's currentDevice. A missing or disconnected speaker closes
     * the power, volume and history popups, hides every speaker control and falls back to
     * searchError. A connected one fills in the name, battery, playback, bond, TWS, matrix, power
     * and EQ state from its cacheData.
     */
    fun refreshUi() {
        Logger.e("-----refreshUi")
        val ubDevice = BleHelper.getInstance().currentDevice.get()
        if (ubDevice == null || ubDevice.isConnected.not()) {
            Logger.e("-----设备断开连接")
            // Removes at most one OtaHintActivity from the shared activities list. The break ends
            // the loop right after the removal, before iteration continues over the list that was
            // just changed.
            for (activity in activities) {
                if (activity is OtaHintActivity) {
                    activities.remove(activity)
                    break
                }
            }

            if (onOffDialog?.isShow == true) {
                onOffDialog!!.dismiss()
            }
            if (volumeDialog?.isShow == true) {
                volumeDialog!!.dismiss()
            }
            if (historyDialog?.isShow == true) {
                historyDialog!!.dismiss()
            }
            binding.batterView.visibility = View.INVISIBLE
            binding.tvPower.visibility = View.INVISIBLE
            binding.ivDeviceImage.visibility = View.INVISIBLE
            binding.tvSearching.isVisible = true
            binding.ivHasConnectClassics.visibility = View.INVISIBLE
            binding.tvSoundSourceName.text = ""
            binding.tvIsTws.visibility = View.INVISIBLE
            binding.tvIsMatrix.visibility = View.INVISIBLE
            binding.ivEq.visibility = View.INVISIBLE
            binding.ivOnOff.visibility = View.INVISIBLE
            binding.lrChange.isVisible = false
            binding.tvDeviceName.text = ""
            searchError()
        } else {
            // For a speaker reported as off, the cached device status is reset to NONE before
            // drawing.
            if (ubDevice.cacheData.isOff
            ) {
                ubDevice.cacheData.deviceStatus = CommandAnswerData.DeviceModel.NONE
            }
            val bleDeviceName = ubDevice.bleDeviceName
            // Only the text after the last # is shown, so a BLE name A#B#Name displays Name. Names
            // without # are shown whole.
            if (bleDeviceName.contains("#")) {
                val name = bleDeviceName.substring(bleDeviceName.lastIndexOf("#") + 1)
                binding.tvDeviceName.text = name
            } else {
                binding.tvDeviceName.text = ubDevice.bleDeviceName
            }

            binding.tvRetry.visibility = View.INVISIBLE
            binding.tvSearching.visibility = View.INVISIBLE
            binding.pbSearchingHint.isVisible = false
            binding.batterView.isVisible = true
            binding.tvPower.isVisible = true
            binding.ivDeviceImage.isVisible = true

            ubDevice.cacheData.apply {
                binding.batterView.charging = this.isCharging
                // cacheData.power is multiplied by 10 to make a percentage. A reported 5 becomes
                // 50 and shows 50% in white; 2 becomes 20 and shows in red, since only values
                // above 20 are white.
                binding.batterView.power = this.power * 10
                binding.tvPower.text = "${binding.batterView.power}%"
                binding.tvPower.setTextColor(if (binding.batterView.power > 20) Color.WHITE else Color.RED)

                binding.ivPlayPause.setImageResource(
                    if (playStatus == CommandAnswerData.PlayStatus.PLAYING
                    ) R.drawable.icon_pause else R.drawable.icon_play
                )
                // Cleared first, then filled below only when the speaker is bonded and a history
                // entry's MAC matches pairDeviceMacAddress. With no match it stays empty.
                binding.tvSoundSourceName.text = ""

                binding.ivHasConnectClassics.visibility =
                    if (this.isBond) View.VISIBLE else View.INVISIBLE
                if (this.isBond
                ) {
                    binding.ivHasConnectClassics.setImageResource(
                        BleHelper.getInstance().getCurrentDeviceSoundDeviceIcon(bondDeviceName)
                    )
                }

                if (this.isBond
                ) {
                    // If several history entries share the matching MAC, the last one is the name
                    // shown.
                    for (device: HistoryDevice in this.historyDevices) {
                        if (device.mac == pairDeviceMacAddress) {
                            binding.tvSoundSourceName.text = device.name
                        }
                    }
                }


                val deviceName = ubDevice.device.name
                binding.ivDeviceImage.setImageResource(
                    BleHelper.getInstance().getSpeakerIcon(deviceName)
                )
                // On a TWS speaker, only sound track values 3 and 4 show this button: 3 draws
                // current_r and 4 draws current_l. Any other case hides it.
                binding.lrChange.isVisible =
                    this.isTWSModel && (this.soundTrack == 3 || this.soundTrack == 4)

                if (this.isTWSModel && (this.soundTrack == 3 || this.soundTrack == 4)) {
                    if (this.soundTrack == 3) {
                        binding.lrChange.setImageDrawable(
                            resources.getDrawable(
                                R.drawable.current_r
                            )
                        )
                    } else {
                        binding.lrChange.setImageDrawable(
                            resources.getDrawable(
                                R.drawable.current_l
                            )
                        )
                    }
                } else {
                    binding.lrChange.isVisible = false
                }

                binding.tvIsTws.visibility = if (this.isTWSModel) View.VISIBLE else View.INVISIBLE
                binding.tvIsMatrix.visibility = if (this.isMatrixModel) View.VISIBLE else View.INVISIBLE

                binding.ivOnOff.isVisible = true
                // An off speaker's image is dimmed by a colour matrix that scales red, green and
                // blue by the same factor below 1 and keeps alpha at 1. A null filter restores the
                // normal image.
                if (this.isOff) {
                    binding.ivDeviceImage.colorFilter =
                        ColorMatrixColorFilter(ColorMatrix().apply {
                            setScale(0.39370078f, 0.39370078f, 0.39370078f, 1f)
                        })
                } else {
                    binding.ivDeviceImage.colorFilter = null
                }
                // isSelected mirrors isOff, and the on/off click handler reads it to choose the
                // turn-on or turn-off popup text.
                binding.ivOnOff.isSelected = this.isOff
                val deviceModel =
                    BleHelper.getInstance().currentDeviceModel
                // The EQ button appears only for the models DBMINI, DB, S2 and S1; any other value
                // hides it.
                binding.ivEq.visibility =
                    if (deviceModel == "DBMINI" || deviceModel == "DB" || deviceModel == "S2" || deviceModel == "S1") View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * After a failed or empty scan, or when the speaker is gone: unless a scan or a connection is
     * still under way, the screen says no speaker was found and offers the retry button.
     */
    private fun searchError() {
        if (isSearching || isConnecting) return
        binding.pbSearchingHint.isVisible = false
        binding.tvSearching.setText(R.string.search_fail)
        // Retry appears only if the prerequisites hold; without them, the permission button is the
        // way forward.
        binding.tvRetry.isVisible = checkHasPermission()
    }

    override fun handleOnBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this activity, its
        // receiver and its BLE listeners stay alive.
        moveTaskToBack(true)
    }

    override fun onStop() {
        super.onStop()
        isOnStop = true
    }

    override fun onDestroy() {
        // Releases the receiver and both BleHelper listeners, so the shared BleHelper instance no
        // longer calls into this activity once it is destroyed.
        super.onDestroy()
        unregisterReceiver(bluetoothListenerReceiver)
        BleHelper.getInstance().removeDataBackListener(deviceDataBack)
        BleHelper.getInstance().currentDevice.removeOnPropertyChangedCallback(deviceCallback)
    }
}
