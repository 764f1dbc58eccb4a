/*
 * Scans for Bluetooth speakers, lists them, and lets the user pick devices to connect to one, pair
 * two as TWS, or group three or more type-2 devices as a matrix. Each scan result is first held in
 * a buffer, which a two-second timer merges into the listed devices. Each onFound result passes
 * through addUbDevice, which reuses one UBSpeakerDevice per physical device, and then into
 * mDeviceList, which backs the adapter. Selections are kept as MAC strings, and refreshButtons
 * turns the selected count into the visible action buttons. The TWS and matrix paths return the
 * chosen MAC list as the activity result, while the OK path switches BleHelper's current connected
 * device and finishes.
 */
package com.actions.bluetooth.ota.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.ble.UBSpeakerDevice
import com.actions.bluetooth.ota.databinding.ActivityDeviceCombinationBinding
import com.actions.bluetooth.ota.models.FondDevice
import com.actions.bluetooth.ota.models.UBDeviceConnectListener
import com.actions.bluetooth.ota.models.UBDeviceScanCallback
import com.actions.bluetooth.ota.okgo.FirmwareUpdateHelper
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.ui.dialog.DialogUtils
import com.actions.bluetooth.ota.ui.dialog.DiscoverFailDialog
import com.actions.bluetooth.ota.ui.dialog.HintDialog
import com.actions.bluetooth.ota.utils.Constants
import com.actions.bluetooth.ota.utils.ToastUtil
import com.actions.bluetooth.ota.widge.BatteryView
import com.actions.ibluz.device.models.CommandAnswerData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.orhanobut.logger.Logger

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class DeviceCombinationActivity : BaseActivity<ActivityDeviceCombinationBinding>() {
    protected val TAG = javaClass.simpleName
    /**
     * List passed to the adapter in initRecycleView. The item click handler indexes it with
     * adapter positions, so it must hold the same rows the adapter shows.
     */
    private val mDeviceList = ArrayList<UBSpeakerDevice>()

    /**
     * Loading popup built in initUI. ok and connectDeviceAsCurrent dereference it with !!, so
     * initUI must run before either of them.
     */
    var connectDialog: BasePopupView? = null

    /**
     * MAC addresses of the rows the user has ticked. The item click handler removes an address
     * that is already present, so each address appears at most once.
     */
    private val mSelectedDeviceList = ArrayList<String>()

    private var discoverFailDialog: DiscoverFailDialog? = null
    /**
     * Scan results wait here between timer ticks. The scan callback appends to this list while the
     * main-thread timer copies and clears it, and the copy-on-write list lets the timer iterate a
     * stable snapshot.
     */
    private val scanRepeatDevice: MutableList<FondDevice> = CopyOnWriteArrayList()

    /**
     * Handle for the two-second refresh timer. It is started in onScanStarted and disposed when
     * the scan finishes or the activity is destroyed.
     */
    private var scanTimer: Disposable? =
        null

    override fun initUI() {
        connectDialog =
            XPopup.Builder(this).dismissOnTouchOutside(false).hasShadowBg(true)
                .popupAnimation(
                    PopupAnimation.ScaleAlphaFromCenter
                ).dismissOnBackPressed(true).asLoading()
                .setTitle(getString(R.string.connecting))
        Logger.e("Connected device size " + BleManager.getInstance().allConnectedDevice.size)
        addFastClickListener(binding.tvOk)
        addFastClickListener(binding.tvTws)
        addFastClickListener(binding.tvMatrix)
        addFastClickListener(binding.back)
        // The adapter must exist before scanning starts or buttons are refreshed, because mAdapter
        // is lateinit and both of those steps read it.
        initRecycleView()
        startScanDevice()
        initColorFilter()
        refreshButtons()
    }

    /**
     * Builds the filter that dims the icons of devices that are off. Each colour channel is scaled
     * by 0.5511811 and alpha is left at 1. For example, a red value of 200 becomes about 110.
     */
    private fun initColorFilter() {
        val colorMatrix = ColorMatrix()
        colorMatrix.setScale(
            0.5511811f,  /*红*/
            0.5511811f,  /*绿*/
            0.5511811f,  /*蓝*/
            1f
        ) /*不透明度*/

        matrixColorFilter =
            ColorMatrixColorFilter(colorMatrix)
    }

    /**
     * Every action stops the running scan before it does anything else. v is forced non-null, so a
     * null view throws here.
     */
    override fun onFastClick(v: View?) {
        when (v!!.id) {
            R.id.tv_ok -> {
                BleHelper.getInstance().stopScan()
                if (mSelectedDeviceList.isEmpty()) {
                    ToastUtil.show(R.string.select_a_device)
                    return
                }

                // The first match follows list order, not the order in which devices were ticked.
                var firstSelectedDevice: UBSpeakerDevice? = null
                for (device in mAdapter.data) {
                    if (mSelectedDeviceList.contains(device.device.address)) {
                        firstSelectedDevice = device
                        break
                    }
                }

                // A selected MAC may no longer be in the list, for example after a rescan cleared
                // it. In that case nothing happens.
                if (null == firstSelectedDevice)
                    return

                // If a selected device is off, the action runs only from the hint dialog's confirm
                // callback. Otherwise it runs at once.
                if (hasOffDevice()) {
                    XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .hasShadowBg(true)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .dismissOnBackPressed(true)
                        .asCustom(HintDialog(this).addConfirmClickListener {
                            ok(firstSelectedDevice)
                            true
                        }.apply { setContent(getString(R.string.device_off)) }).show()
                } else {
                    ok(firstSelectedDevice)
                }
            }

            // TWS pairing is refused when any selected device already reports a TWS or matrix
            // role. The user is asked to break that group first.
            R.id.tv_tws -> {
                BleHelper.getInstance().stopScan()
                if (hasTWSDevice()) {
                    ToastUtil.show(R.string.try_disconnect_tws)
                    return
                }

                if (hasMatrixDevice()) {
                    ToastUtil.show(R.string.try_disconnect_matrix)
                    return
                }

                if (hasOffDevice()) {
                    XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .hasShadowBg(true)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .dismissOnBackPressed(true)
                        .asCustom(HintDialog(this).addConfirmClickListener {
                            tws()
                            true
                        }.apply { setContent(getString(R.string.device_off)) }).show()
                } else {
                    tws()
                }
            }

            // Matrix grouping uses the same guards as TWS, so devices already in a group must be
            // released first.
            R.id.tv_matrix -> {
                BleHelper.getInstance().stopScan()
                if (hasTWSDevice()) {
                    ToastUtil.show(R.string.try_disconnect_tws)
                    return
                }

                if (hasMatrixDevice()) {
                    ToastUtil.show(R.string.try_disconnect_matrix)
                    return
                }

                if (hasOffDevice()) {
                    XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .hasShadowBg(true)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .dismissOnBackPressed(true)
                        .asCustom(HintDialog(this).addConfirmClickListener {
                            matrix()
                            true
                        }.apply { setContent(getString(R.string.device_off)) }).show()
                } else {
                    matrix()
                }
            }

            // Leaving the screen cancels the library scan directly as well as finishing.
            R.id.back -> {
                finish()
                BleManager.getInstance().cancelScan()
            }
        }
    }

    /**
     * Gathers the selected devices whose firmWareType is 2 and chooses a lead address for the
     * matrix dialog. Say A, B and C are selected, A and C are type 2, and C is the current
     * connected device. Then deviceList is [A, C], the lead is C, and only A's and C's MACs are
     * returned.
     */
    private fun matrix() {
        val deviceList = ArrayList<UBSpeakerDevice>()
        val deviceMacList = ArrayList<String>()
        for (device in mAdapter.data) {
            if (mSelectedDeviceList.contains(device.device.address) && device.cacheData.firmWareType == 2) {
                deviceList.add(device)
                deviceMacList.add(device.device.address)
            }
        }
        // Without a selected type-2 device there is no group to make.
        if (deviceList.isEmpty()) {
            ToastUtil.show(R.string.select_a_device)
            return
        }
        // The current connected device, if any, is preferred as the lead when it is among the
        // type-2 selections.
        val currentConnectedDevice = BleHelper.getInstance().currentConnectedDevice
        var aDeviceMacAddress: String? = null
        var isConnected = false
        for (device in deviceList) {
            if (currentConnectedDevice != null && device.device.address == currentConnectedDevice.device.address) {
                aDeviceMacAddress = device.device.address
                Log.e("aDeviceName", "aDeviceName: " + device.device.name)
                isConnected = true
                break
            }
        }
        // When no current device is among the matches, the first selected type-2 device leads.
        if (!isConnected) {
            aDeviceMacAddress = deviceList[0].device.address
            Log.e("aDeviceName", "aDeviceName: " + deviceList[0].device.name)
        }

        // The callback runs once the dialog completes. After a one-second delay, the grouped MACs
        // go back to the caller as RESULT_OK.
        DialogUtils.showMatrixDialog(this, deviceList, aDeviceMacAddress) {
            binding.tvMatrix.postDelayed({
                val intent = Intent()
                intent.putExtra(Constants.INTENT_EXTRA_SEARCH_DEVICE_MAC, deviceMacList)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, 1000)
        }
    }

    /**
     * Makes the first selected device the current one. There are three cases: no current device,
     * the selected device is already current, or a different device is current. In the first two
     * cases the device is reused if connected, or connected through connectDeviceAsCurrent if not.
     * Any device found off is switched on via onOff.
     */
    private fun ok(firstSelectedDevice: UBSpeakerDevice) {
        val currentDevice = BleHelper.getInstance().currentDevice.get()
        if (null == currentDevice) {
            if (firstSelectedDevice.isConnected) {
                BleHelper.getInstance().currentConnectedDevice = firstSelectedDevice
                //check if device is in off mode, if yes, onoff to ON
                if (firstSelectedDevice.cacheData.isOff)
                    firstSelectedDevice.onOff()
                firstSelectedDevice.openCommandNotifyWithDeviceInfo()
                finish()
            } else {
                connectDeviceAsCurrent(firstSelectedDevice)
            }
            return
        }
        // Same device as the current one: nothing is swapped. The screen closes if the device is
        // connected, and otherwise it is reconnected.
        if (currentDevice.device.address == firstSelectedDevice.device.address) {
            if (currentDevice.isConnected) {
                //check if device is in off mode, if yes, onoff to ON
                if (firstSelectedDevice.cacheData.isOff)
                    firstSelectedDevice.onOff()
                currentDevice.baseInfo
                currentDevice.version
                finish()
            } else {
                connectDeviceAsCurrent(currentDevice)
            }
            return
        }
        // Switching devices: the loading popup stays visible while the old device is released.
        if (!connectDialog!!.isShow) connectDialog!!.show()
        // Play status is captured before the old device is disconnected, so playback can be
        // toggled on the new device afterwards.
        val playStatus = currentDevice.cacheData.playStatus
        // Starts empty, so the re-bonding branches below run only when the old device reported a
        // bond with a non-empty partner address.
        var pairDeviceMacAddress: String? = ""
        if (currentDevice.cacheData.isBond()) {
            pairDeviceMacAddress = currentDevice.cacheData.pairDeviceMacAddress
            currentDevice.disconnectDevice()
        }
        if (firstSelectedDevice.isConnected) {
            BleHelper.getInstance().currentConnectedDevice = firstSelectedDevice
            //check if device is in off mode, if yes, onoff to ON
            if (firstSelectedDevice.cacheData.isOff)
                firstSelectedDevice.onOff()
            firstSelectedDevice.baseInfo
            firstSelectedDevice.version
            // When the old device had a partner, the new device is bonded to that partner's MAC.
            // Five seconds later, playPause is sent if the old device was playing, and then the
            // screen closes.
            if (!TextUtils.isEmpty(pairDeviceMacAddress)) {
                Log.e(TAG, "*********回连： ")
                // The five-second wait runs on a plain worker thread so the bond request below
                // goes out at once, without blocking the UI.
                Thread {
                    try {
                        Thread.sleep(5000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    if (playStatus == CommandAnswerData.PlayStatus.PLAYING) {
                        firstSelectedDevice.playPause()
                    }
                    finish()
                }.start()
                firstSelectedDevice.bondDeviceByMacAddress(pairDeviceMacAddress!!)
            } else {
                finish()
            }
        } else {
            // The selected device is not connected yet. One connection attempt is made, and the
            // same switch-over steps run on success.
            firstSelectedDevice.startConnectOnlyOnce(object : UBDeviceConnectListener() {
                override fun onConnectSuccess(
                    ubSpeakerDevice: UBSpeakerDevice,
                    bleDevice: BleDevice?
                ) {
                    // A forced-update prompt is offered for the connected model, based on its
                    // firmware version and type string.
                    FirmwareUpdateHelper.getInstance().showForceUpdateDialog(
                        this@DeviceCombinationActivity,
                        BleHelper.getInstance().getDeviceModel(ubSpeakerDevice.bleDeviceName),
                        ubSpeakerDevice.cacheData.firmWareVersion.toString(),
                        ubSpeakerDevice.cacheData.firmWareTypeStr()
                    )
                    BleHelper.getInstance().currentConnectedDevice = ubSpeakerDevice
                    //check if device is in off mode, if yes, onoff to ON
                    if (firstSelectedDevice.cacheData.isOff)
                        firstSelectedDevice.onOff()
                    ubSpeakerDevice.openCommandNotifyWithDeviceInfo()
                    if (!TextUtils.isEmpty(pairDeviceMacAddress)) {
                        Log.e(TAG, "*********回连： ")
                        // Here the bond request is sent before the delay thread starts, which is
                        // the reverse of the already-connected branch. Either way, the request is
                        // not held back by the five-second wait.
                        ubSpeakerDevice.bondDeviceByMacAddress(pairDeviceMacAddress!!)
                        Thread {
                            try {
                                Thread.sleep(5000)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            if (playStatus == CommandAnswerData.PlayStatus.PLAYING) {
                                ubSpeakerDevice.playPause()
                            }
                            finish()
                        }.start()
                    } else {
                        finish()
                    }
                }

                // On failure only the loading popup is closed. The screen stays open so the user
                // can choose again.
                override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                    connectDialog!!.dismiss()
                }
            })
        }
    }

    /**
     * Takes at most two selected devices in list order. The guard allows additions only while the
     * list size is 0 or 1, so with three selected, only the first two listed are paired. Their
     * MACs are returned five seconds after the TWS dialog completes.
     */
    private fun tws() {
        val deviceList = ArrayList<UBSpeakerDevice>()
        val deviceMacList = ArrayList<String>()
        for (device in mAdapter.data) {
            if (deviceList.size <= 1 && mSelectedDeviceList.contains(device.device.address)) {
                deviceList.add(device)
                deviceMacList.add(device.device.address)
            }
        }
        DialogUtils.showTwsDialog(this, deviceList) {
            binding.tvTws.postDelayed({
                val intent = Intent()
                intent.putExtra(Constants.INTENT_EXTRA_SEARCH_DEVICE_MAC, deviceMacList)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }, 5000)
        }
    }

    /**
     * Shows the off-device hint with a confirm button that only closes it, and reports whether any
     * selected device is off.
     */
    private fun checkHasOffDevice(): Boolean {
        val hasOff = hasOffDevice()

        if (hasOff) {
            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .hasShadowBg(true)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(true)
                .asCustom(HintDialog(this).addConfirmClickListener {
                    true
                }.apply { setContent(getString(R.string.device_off)) }).show()
        }

        return hasOff
    }

    /**
     * True when any ticked device that is still listed reports that it is off.
     */
    private fun hasOffDevice(): Boolean {
        for (device in mAdapter.data) {
            if (mSelectedDeviceList.contains(device.device.address) && device.cacheData.isOff)
                return true
        }
        return false
    }

    /**
     * A device counts as TWS when its isTwsA value is anything other than NONE. Devices that are
     * not selected are skipped.
     */
    private fun hasTWSDevice(): Boolean {
        for (device in mAdapter.data) {
            if (!mSelectedDeviceList.contains(device.device.address)) continue
            if (CommandAnswerData.TwsInfo.NONE != device.cacheData.isTwsA) return true
        }
        return false
    }

    /**
     * True when any selected device already reports matrix mode.
     */
    private fun hasMatrixDevice(): Boolean {
        for (device in mAdapter.data) {
            if (mSelectedDeviceList.contains(device.device.address)) {
                if (device.cacheData.isMatrixModel())
                    return true
            }
        }
        return false
    }

    /**
     * Picks which action buttons show, based on how many listed devices are selected. This count
     * matches against device.mac, while the other checks use device.device.address.
     */
    private fun refreshButtons() {
        var selectCount = 0
        for (device in mAdapter.data) {
            if (mSelectedDeviceList.contains(device.mac)) {
                selectCount++
            }
        }
        // Counts every listed type-2 device, selected or not.
        var matrixCount = 0
        for (i in 0 until mAdapter.data.size) {
            if (mAdapter.data[i].cacheData.firmWareType == 2)
                matrixCount++
        }
        // With 0 selected, no buttons show. With 1, only OK shows. With 2, TWS shows. With 3 or
        // more, matrix shows if at least three listed devices are type 2, and TWS shows otherwise.
        // OK becomes INVISIBLE rather than GONE when two or more are selected, so it keeps its
        // place in the layout. For example, with 3 selected and only 2 type-2 devices listed, TWS
        // is shown.
        when (selectCount) {
            0 -> {
                binding.tvTws.visibility = View.GONE
                binding.tvMatrix.visibility = View.GONE
                binding.tvOk.visibility = View.GONE
            }

            1 -> {
                binding.tvTws.visibility = View.GONE
                binding.tvMatrix.visibility = View.GONE
                binding.tvOk.visibility = View.VISIBLE
            }

            2 -> {
                binding.tvMatrix.visibility = View.GONE
                binding.tvTws.visibility = View.VISIBLE
                binding.tvOk.visibility = View.INVISIBLE
            }

            else -> {
                binding.tvOk.visibility = View.INVISIBLE
                if (matrixCount >= 3) {
                    binding.tvMatrix.visibility = View.VISIBLE
                    binding.tvTws.visibility = View.GONE
                } else {
                    binding.tvMatrix.visibility = View.GONE
                    binding.tvTws.visibility = View.VISIBLE
                }
            }
        }
    }

    //region Scan Devices
    private fun startScanDevice() {
        // Starts a scan and wires its callbacks to the list. The same method restarts the scan
        // from the failure dialog and after a group is broken.
        BleHelper.getInstance().startScan(object : UBDeviceScanCallback() {
            override fun onLeScan(bleDevice: BleDevice) {
                // Only non-null records are buffered for the timer.
                val fondDevice = turnToFondDevice(bleDevice)
                if (fondDevice != null)
                    scanRepeatDevice.add(fondDevice)
            }

            // A failed start leaves the list untouched. Otherwise the buffer and list are reset,
            // and the current connected device, if any, is put back first so it stays visible
            // during the scan.
            override fun onScanStarted(success: Boolean) {
                if (!success)
                    return
                startScanTimer()
                scanRepeatDevice.clear()
                binding.pbSearching.visibility = View.VISIBLE
                mDeviceList.clear()
                val connectedDevice = BleHelper.getInstance().currentConnectedDevice
                if (null != connectedDevice) {
                    mDeviceList.add(connectedDevice)
                    mAdapter.notifyDataSetChanged()
                }
            }

            // Every found device passes through addUbDevice before it reaches the list, so the
            // button state is recomputed right after.
            override fun onFound(fondDevice: FondDevice) {
                addToList(fondDevice)
                refreshButtons()
            }

            // When the scan ends with an empty list, a failure dialog is shown. It is built only
            // once and reused, and its OK button starts a new scan.
            override fun onScanFinished(bleDevices: List<BleDevice?>?) {
                stopScanTimer()
                binding.pbSearching.visibility = View.INVISIBLE
                if (mAdapter.data.isEmpty()) {
                    if (discoverFailDialog == null) {
                        discoverFailDialog =
                            DiscoverFailDialog(this@DeviceCombinationActivity)
                        discoverFailDialog!!.addOkClickListener {
                            startScanDevice()
                        }
                    }
                    XPopup.Builder(this@DeviceCombinationActivity)
                        .dismissOnTouchOutside(true)
                        .hasShadowBg(false)
                        .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                        .dismissOnBackPressed(true).asCustom(discoverFailDialog).show()
                }
                refreshButtons()
            }
        })
    }

    /**
     * Every two seconds, on the main thread, the buffered scan records are drained. Each record
     * refreshes the data of any listed device it matches, and then the list redraws. Clearing the
     * buffer means each record is applied only once.
     */
    private fun startScanTimer() {
        scanTimer = Observable.interval(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val deviceList: MutableList<FondDevice> = ArrayList(scanRepeatDevice)
                scanRepeatDevice.clear()
                for (fondDevice in deviceList) {
                    for (device in mAdapter.data) {
                        if (device.isSameDevice(fondDevice.bleDevice)) {
                            device.refreshBorderData(fondDevice)
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
    }

    /**
     * Safe to call when no timer was started or it is already disposed.
     */
    private fun stopScanTimer() {
        if (null != scanTimer)
            if (!scanTimer!!.isDisposed)
                scanTimer!!.dispose()
    }

    /**
     * addUbDevice finds or creates the device object, and a non-null result is appended to the
     * backing list and shown.
     */
    private fun addToList(fondDevice: FondDevice) {
        val device = addUbDevice(fondDevice)
        if (device != null) {
            mDeviceList.add(device)
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun initRecycleView() {
        mAdapter = object : BaseQuickAdapter<UBSpeakerDevice, BaseViewHolder>(
            R.layout.activity_device_combination_item
        ) {
            // Binds one row. Rows are recycled, so every field, including the icon filter, is set
            // on each bind.
            override fun convert(holder: BaseViewHolder, item: UBSpeakerDevice) {
                val powerView = holder.getView<BatteryView>(R.id.batter_view)
                // The cached power value is multiplied by ten before display. For example, 7
                // becomes 70, which shows as "70%" in white because it is above 20.
                powerView.power = item.cacheData.power * 10

                val currentConnectedDevice = BleHelper.getInstance().currentConnectedDevice
                // The row is highlighted only when its address equals the current connected
                // device's address.
                val isConnected = if (null == currentConnectedDevice)
                    false
                else currentConnectedDevice.device.address == item.device.address

                holder.getView<View>(R.id.item_content).isSelected = isConnected

                holder.getView<View>(R.id.isChose)
                    .setSelected(mSelectedDeviceList.contains(item.device.address))

                holder.setVisible(R.id.tv_off_tag, item.cacheData.isOff)
                // firmWareType 2 is labelled MATRIX. Every other type is labelled AAC.
                holder.setText(
                    R.id.tvDeviceType,
                    if (item.cacheData.firmWareType == 2) "MATRIX" else "AAC"
                )
                holder.setText(R.id.tv_speaker_name, item.bleDeviceName)
                holder.setText(R.id.tv_power, powerView.power.toString() + "%")
                holder.setTextColor(
                    R.id.tv_power, if (powerView.power > 20) Color.WHITE else
                        Color.RED
                )
                holder.setText(
                    R.id.tv_is_tws, if (item.cacheData.isTWSModel)
                        "TWS MODE" else if (item.cacheData.isMatrixModel) "MATRIX MODE" else "SINGLE"
                )
                holder.setImageResource(
                    R.id.iv_speaker_image,
                    BleHelper.getInstance().getSpeakerIcon(item.device.name)
                )
                // The filter is cleared first so a recycled row does not keep the dimming from a
                // previous device that was off.
                val imageView = holder.getView<ImageView>(R.id.iv_speaker_image)
                imageView.colorFilter = null
                if (item.cacheData.isOff)
                    imageView.colorFilter = matrixColorFilter
                // The break buttons show only for devices currently in TWS or matrix mode.
                holder.setGone(R.id.tv_tws_break, !item.cacheData.isTWSModel)
                holder.setGone(R.id.tv_matrix_break, !item.cacheData.isMatrixModel)
            }
        }

        val view = LayoutInflater.from(this).inflate(
            R.layout.activity_device_combination_list_footer,
            null
        )

        mAdapter.addFooterView(view)



        binding.recyclerView.setAdapter(mAdapter)
        binding.recyclerView.setLayoutManager(
            LinearLayoutManager(this)
        )
        // mDeviceList becomes the adapter's data, which is why mDeviceList changes followed by
        // notifyDataSetChanged appear in the list.
        mAdapter.setNewInstance(mDeviceList)
        mAdapter.addChildClickViewIds(
            R.id.tv_tws_break, R.id.tv_matrix_break, R.id.tv_show_more
        )

        // Breaking a TWS or matrix bond starts a fresh scan so the list reflects the devices' new
        // roles.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_tws_break -> {
                    mAdapter.data[position].breakTwsBond()
                    startScanDevice()
                }

                R.id.tv_matrix_break -> {
                    mAdapter.data[position].breakMatrixBond()
                    startScanDevice()
                }
            }
        }

        // Tapping a row toggles its MAC in the selection and then redraws the rows and buttons.
        mAdapter.setOnItemClickListener { _, _, position ->
            val device: UBSpeakerDevice = mDeviceList[position]

            for (address in mSelectedDeviceList) {
                if (device.device.address == address) {
                    // Removing from the list being iterated is allowed here only because the
                    // handler returns immediately after.
                    mSelectedDeviceList.remove(address)
                    mAdapter.notifyDataSetChanged()
                    refreshButtons()
                    return@setOnItemClickListener
                }
            }
            mSelectedDeviceList.add(device.device.address)
            mAdapter.notifyDataSetChanged()
            refreshButtons()
        }
    }

    //endregion
    private fun connectDeviceAsCurrent(speakerDevice: UBSpeakerDevice) {

        // Connects the given device once and makes it current on success. It switches the device
        // on if it is off, requests device info notifications, and closes the screen. The loading
        // popup covers the attempt.
        if (!connectDialog!!.isShow) connectDialog!!.show()

        speakerDevice.startConnectOnlyOnce(object : UBDeviceConnectListener() {
            override fun onConnectSuccess(ubSpeakerDevice: UBSpeakerDevice, bleDevice: BleDevice?) {
                FirmwareUpdateHelper.getInstance().showForceUpdateDialog(
                    this@DeviceCombinationActivity,
                    BleHelper.getInstance().getDeviceModel(ubSpeakerDevice.bleDeviceName),
                    ubSpeakerDevice.cacheData.firmWareVersion.toString(),
                    ubSpeakerDevice.cacheData.firmWareTypeStr()
                )
                BleHelper.getInstance().currentConnectedDevice = ubSpeakerDevice
                //check if device is in off mode, if yes, onoff to ON
                if (speakerDevice.cacheData.isOff)
                    speakerDevice.onOff()
                ubSpeakerDevice.openCommandNotifyWithDeviceInfo()

                finish()
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                // A failure reported after the activity is destroyed is ignored, so no toast or
                // popup call is made on a dead screen.
                if (isDestroyed)
                    return
                ToastUtil.show(R.string.connect_fail)
                connectDialog!!.dismiss()
            }
        })
    }

    /**
     * Set once in initColorFilter and applied in convert to the icons of devices that are off.
     */
    private var matrixColorFilter: ColorMatrixColorFilter? = null

    /**
     * Stops both the library scan and the refresh timer so neither keeps calling into this
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleManager.getInstance().cancelScan()
        stopScanTimer()
    }

    /**
     * One UBSpeakerDevice per physical device for the life of this activity. Nothing here clears
     * it, so a rescan reuses the same objects.
     */
    private val devices: MutableList<UBSpeakerDevice> = ArrayList()

    /**
     * 增加设备
     *
     * @return 返回数据相同的设备
     */
    @Synchronized
    fun addUbDevice(ubSpeakerDevice: UBSpeakerDevice?): UBSpeakerDevice? {
        // Looks up by the device's own found record, so an existing device resolves to its stored
        // instance or is stored if new. Null input gives null.
        return if (ubSpeakerDevice == null) null else addUbDevice(ubSpeakerDevice.fDevice)
    }


    /**
     * Returns the stored device that matches the record's BLE device, first updating its data from
     * the record, or stores and returns a new one. Both overloads are synchronized on the
     * activity, so concurrent callers cannot add the same device twice.
     */
    @Synchronized
    fun addUbDevice(fondDevice: FondDevice?): UBSpeakerDevice? {
        if (fondDevice == null) {
            return null
        }
        var value: UBSpeakerDevice? = null
        for (ubSpeakerDevice in devices) {
            if (ubSpeakerDevice.isSameDevice(fondDevice.bleDevice)) {
                ubSpeakerDevice.refreshBorderData(fondDevice)
                value = ubSpeakerDevice
                break
            }
        }
        if (value == null) {
            value = UBSpeakerDevice(fondDevice)
            devices.add(value)
        }
        return value
    }

    /**
     * Assigned in initRecycleView. Any use before that throws because the property is lateinit.
     */
    lateinit var mAdapter: BaseQuickAdapter<UBSpeakerDevice, BaseViewHolder>
}
