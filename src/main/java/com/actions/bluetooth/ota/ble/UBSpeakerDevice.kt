/*
 * Wraps one discovered BLE speaker, held in fDevice, and drives its connection, command exchange
 * and firmware upgrade through the BleManager singleton. A connect call reports progress to three
 * kinds of listener; on disconnect it also resets the notify flags and clears the cached reply
 * data. Command replies arrive on a notify characteristic, are parsed in place into the shared
 * cacheData object, and are then handed to every data-back listener. The upgrade runs through a
 * lazily built OTAManager: writeOtaCommand sends its frames, each successful write pulls the next
 * frame, and replies on the OTA notify characteristic go back to the manager. Service and
 * characteristic UUIDs are chosen per call from the device model, and only four boolean flags
 * survive parceling.
 */
package com.actions.bluetooth.ota.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import com.actions.bluetooth.ota.OTAManager
import com.actions.bluetooth.ota.OTAManager.OTAListener
import com.actions.bluetooth.ota.app.MyApplication
import com.actions.bluetooth.ota.models.FondDevice
import com.actions.bluetooth.ota.models.NotifyStatusListener
import com.actions.bluetooth.ota.models.UBDeviceConnectListener
import com.actions.bluetooth.ota.utils.CommandConstants
import com.actions.ibluz.device.BluzDeviceBle
import com.actions.ibluz.device.OnDeviceDataBackListener
import com.actions.ibluz.device.models.CommandAnswerData
import com.actions.ibluz.device.models.CommandType
import com.actions.ibluz.util.HexUtil
import com.blankj.utilcode.util.LogUtils
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.orhanobut.logger.Logger
import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("MemberVisibilityCanBePrivate", "StaticFieldLeak", "unused")
class UBSpeakerDevice() : DeviceCommand(), Parcelable {
    /**
     * Set only by startConnectOnlyOnce on success; connectOnlyWrite and disconnects leave it
     * unchanged.
     */
    var mGatt: BluetoothGatt? = null
    /**
     * Must be assigned before any member that reads bleDevice, mac or device; the no-argument and
     * parcel constructors leave it unset.
     */
    lateinit var fDevice: FondDevice
    
    /**
     * Stays 20 until an MTU request succeeds; neither an MTU failure nor a disconnect resets it.
     */
    var requestMtu: Int = 20    //已申请的mtu
    
    /**
     * 音箱缓存数据
     */
    var cacheData = CommandAnswerData()
    
    var commandNotifyListener: NotifyStatusListener? = null
    
    /**
     * Receives true or false when the notify opened by openOtaNotify() without a callback succeeds
     * or fails.
     */
    var otaNotifyListener: NotifyStatusListener? = null
    /**
     * Set only by openCommandNotifyWithDeviceInfoImp, so that its notify success fetches device
     * info once; openCommandNotifyImp clears it.
     */
    var needDeviceInfo = false
    /**
     * This flag and isOtaNotifyOpen are set inside the notify callbacks, not when notify is
     * requested, so a second open call made before the first success registers notify again. Every
     * connect start, connect failure and disconnect clears both.
     */
    var commandNotifyIsOn = false
    @JvmField
    var isConnected = false
    var isOtaNotifyOpen = false
    
    private var mCurrentConnectionListener: UBDeviceConnectListener? = null
    
    /**
     * Iteration works on a snapshot, so a listener may add or remove itself while connection
     * callbacks are running.
     */
    private val mOnConnectionListeners: CopyOnWriteArrayList<UBDeviceConnectListener> = CopyOnWriteArrayList()
    /**
     * Duplicates are kept out by addDeviceDataBackListener; the list is walked on every parsed
     * command reply.
     */
    private val dataBackListeners = ArrayList<OnDeviceDataBackListener>()
    private var otaListener: OTAListener? = null //ota相关监听
    /**
     * Serves one connect attempt: it is dropped after success or failure, but the connectOnlyWrite
     * disconnect path keeps it.
     */
    private var onceConnectListener: UBDeviceConnectListener? = null
    
    private var otaFile: File? = null // ota文件
    private var mOTAManager: OTAManager? = null
    
    /**
     * Reads the four flag bytes in the same order writeToParcel writes them; any byte other than 0
     * counts as true.
     */
    constructor(parcel: Parcel) : this() {
        needDeviceInfo = parcel.readByte() != 0.toByte()
        commandNotifyIsOn = parcel.readByte() != 0.toByte()
        isConnected = parcel.readByte() != 0.toByte()
        isOtaNotifyOpen = parcel.readByte() != 0.toByte()
    }
    
    constructor(fDevice: FondDevice) : this() {
        // Must come before refreshBorderData, which reads bleDevice through fDevice.
        this.fDevice = fDevice
        refreshBorderData(fDevice)
    }
    
 
    /**
     * Compares the two MAC strings exactly, so a change in case or format counts as a different
     * device.
     */
    fun isSameDevice(ubSpeakerDevice: UBSpeakerDevice): Boolean {
        return fDevice.bleDevice.mac == ubSpeakerDevice.bleDevice.mac
    }
    
     fun isSameDevice(bleDevice: BleDevice?): Boolean {
        return fDevice.bleDevice.mac == bleDevice?.mac
    }
    
    
    /**
     * 更新设备最外层的缓存数据
     */
    fun refreshBorderData(fondDevice: FondDevice) {
        // Name and MAC come from the stored fDevice, not from the argument; only power, type, off
        // state and firmware fields come from fondDevice.
        cacheData.deviceMacAddress = bleDevice.mac
        cacheData.deviceName = bleDevice.name
        cacheData.power = fondDevice.power
        cacheData.firmWareType = fondDevice.deviceType
        cacheData.isOff = fondDevice.isOff
        cacheData.firmWareVersion = fondDevice.firmwareVersion
        cacheData.firmWareVersionStr = fondDevice.firmwareVersionStr
    }

    /**
     * 添加数据返回监听
     */
    fun addDeviceDataBackListener(l: OnDeviceDataBackListener) {
        if (!dataBackListeners.contains(l)) {
            dataBackListeners.add(l)
        }
    }
    
    
    fun removeDeviceDataBackListener(l: OnDeviceDataBackListener) {
        dataBackListeners.remove(l)
    }
    
    
    val mac: String
        get() = bleDevice.mac
    
     /**
      * Clears the cache, the current connection listener, the OTA listener and the data listeners;
      * the registered connection listeners and onceConnectListener survive.
      */
     fun clean() {
        cacheData.cleanCacheData()
        mCurrentConnectionListener = null
        otaListener = null
        dataBackListeners.clear()
    }
    
    
    /**
     *每个设备连接成功后申请 mtu，失败时 ota 分包长度为 20
     */
    
    fun requestMtuImp() {
        // && binds tighter than ||, so the first manufacturer gets 20 on any model, while the
        // other two get 20 only with the named model; every other phone asks for 512.
        val size = if (Build.MANUFACTURER == "Meizu" || Build.MANUFACTURER == "Xiaomi" && Build.MODEL == "Mi-4c" || Build.MANUFACTURER == "QiKU" && Build.MODEL == "8692-M02") {
            20
        } else {
            512
        }
        BleManager.getInstance().setMtu(bleDevice, size, object : BleMtuChangedCallback() {
            // BLE 连接后，申请修改mtu
            override fun onSetMTUFailure(exception: BleException?) {
                Logger.e("$mac 申请Mtu失败 ${exception?.description}")
                // On failure the OTA frame length falls back to 20 bytes; requestMtu keeps its old
                // value.
                mOTAManager?.otaTimesLength = 20
            }
            
            override fun onMtuChanged(mtu: Int) {
                requestMtu = mtu
                Logger.e(" ${bleDevice.name} " + "  申请Mtu成功 " + "  mtu大小：$mtu")
                // Frames are 5 bytes shorter than the granted MTU, e.g. 512 gives 507. If
                // initConnector has not yet built the manager, only requestMtu records the result.
                mOTAManager?.otaTimesLength = mtu - 5
            }
        })
    }

    /**
     * 初始化 数据通信 连接 就绪
     */
    @Synchronized
    fun initConnector() {
        // The manager is built once per device. Its BLE I/O sends every outgoing frame through
        // writeOtaCommand, so upgrade traffic goes to the OTA write characteristic.
        if (mOTAManager == null) {
            mOTAManager = OTAManager(BluzDeviceBle(MyApplication.mInstance, { data -> writeOtaCommand(data) }).io)
        }
        // Runs on every call, so a listener given to setOtaListener before startOTA reaches the
        // manager, and null is passed on when none is set.
        mOTAManager?.setListener(otaListener)
    }
    
    
    fun removeOtaListener(l: OTAManager.OTAListener) {
        mOTAManager?.removeListener(l)
        // Clearing the field as well keeps a later initConnector from handing the removed listener
        // back to the manager.
        otaListener = null
    }
    
     val device: BluetoothDevice
        get() = fDevice.bluetoothDevice

     val bleDevice: BleDevice
        get() = fDevice.bleDevice
    
    /**
     * 设置ota文件
     */
    
    fun setOtaFile(file: File?) {
        otaFile = file
        Logger.e("setOtaFile", "setOtaFile  otafile: ${otaFile?.absolutePath}   isExist: ${otaFile?.exists()}")
    }
    
    
    /**
     * Kept as one field, so every openOtaNotify() registers the same callback; incoming OTA
     * replies are passed to the manager as raw bytes.
     */
    private val otaNotifyCallback = object : BleNotifyCallback() {
        override fun onNotifySuccess() {
            Logger.e("  ota 通知打开成功 device： ${bleDevice.name}")
            isOtaNotifyOpen = true
            otaNotifyListener?.onNotifyOpen(true)
        }
        
        override fun onNotifyFailure(exception: BleException) {
            otaNotifyListener?.onNotifyOpen(false)
            isOtaNotifyOpen = false
            Logger.e("设备： ${bleDevice.mac}  -----打开OTA通知失败: ${exception.description}")
        }
        
        override fun onCharacteristicChanged(data: ByteArray) {
            Logger.e("设备： ${bleDevice.mac}  -----ota 收到数据回应: ${HexUtil.encodeHexStr(data)}")
            mOTAManager?.readIndicator(data)
        }
    }
    
    fun openOtaNotify() {
        Logger.e("打开 Ota 通知")
        // This guard relies on isOtaNotifyOpen, which only otaNotifyCallback sets.
        if (isOtaNotifyOpen) {
            Logger.e("Ota 通知 已打开")
            return
        }
        BleManager.getInstance().notify(bleDevice, getOtaServerUUID(), getOtaNotifyUUID(), otaNotifyCallback)
    }
    
    
    /**
     * With a caller's callback, isOtaNotifyOpen is not set and replies do not reach the OTA
     * manager unless that callback handles them.
     */
    fun openOtaNotify(callback: BleNotifyCallback) {
        Logger.e("打开 Ota 通知")
        if (isOtaNotifyOpen) {
            Logger.e("Ota 通知 已打开")
            return
        }
        BleManager.getInstance().notify(bleDevice, getOtaServerUUID(), getOtaNotifyUUID(), callback)
    }
    
    
    private val SERVICE_COMMAND = CommandConstants.SERVICE_UUID_STR

    /**
     * Each UUID getter asks BleHelper for the model of the current BLE name on every call; only
     * the model DBMINI gets the fixed UUIDs, any other model uses the CommandConstants values.
     */
    private fun getNotifyUUID(): String {
        //DBMINI 的通知是 "00002222" , write "00001111"
        val uuid = if (BleHelper.getInstance().getDeviceModel(fDevice.bleDevice.name) == "DBMINI") "00002222-0000-1000-8000-00805f9b34fb" else CommandConstants.NOTIFY_UUID_STR
        LogUtils.e("----getNotifyUUID : $uuid---")
        return uuid
    }
    
    private fun getWriteUUID(): String {
        //DBMINI 的通知是 "00002222" ，write "00001111"
        return if (BleHelper.getInstance().getDeviceModel(fDevice.bleDevice.name) == "DBMINI") "00001111-0000-1000-8000-00805f9b34fb" else CommandConstants.WRITE_UUID_STR
    }

    private fun getOtaWriteUUID(): String {
        //DBMINI 的uuid 是 "0000ae01"
        return if (BleHelper.getInstance().getDeviceModel(fDevice.bleDevice.name) == "DBMINI") "0000ae01-0000-1000-8000-00805F9B34FB" else CommandConstants.OTA_WRITE
    }
    
    private fun getOtaServerUUID(): String {
        //DBMINI 的uuid 是 "0000ae00"
        return if (BleHelper.getInstance().getDeviceModel(fDevice.bleDevice.name) == "DBMINI") "0000ae00-0000-1000-8000-00805F9B34FB" else CommandConstants.OTA_SERVICE
    }
    
    private fun getOtaNotifyUUID(): String {
        //DBMINI 的uuid 是 "0000ae02"
        return if (BleHelper.getInstance().getDeviceModel(fDevice.bleDevice.name) == "DBMINI") "0000ae02-0000-1000-8000-00805F9B34FB" else CommandConstants.OTA_READ
    }
    
    fun openCommandNotifyImp() {
        // Clearing this drops an info request still pending from
        // openCommandNotifyWithDeviceInfoImp, since both paths share the flag.
        needDeviceInfo = false
        if (commandNotifyIsOn) {
            Logger.e("CommandNotify is open")
            return
        }
        Log.e(TAG, "--------------------openCommandNotifyImp: ")
        // The command service UUID is the same for every model; only the notify characteristic
        // depends on the model.
        BleManager.getInstance().notify(bleDevice, SERVICE_COMMAND, getNotifyUUID(), object : BleNotifyCallback() {
            override fun onNotifySuccess() {
                Logger.e("通知打开成功 device： $mac")
                commandNotifyIsOn = true
            }
            
            override fun onNotifyFailure(exception: BleException) {
                commandNotifyIsOn = false
                Logger.e("设备： $mac  -----打开指令通知失败: ${exception.description}")
            }
            
            override fun onCharacteristicChanged(data: ByteArray) {
                try {
                    // A reply that fails to parse is only logged: cacheData is one shared object
                    // updated in place, so listeners are not handed its half-updated state.
                    HexUtil.prepareData(cacheData, data)
                } catch (e: Exception) {
                    Logger.e("prepareData Exception：${e.localizedMessage}")
                    return
                }
                Logger.e("----------------收到数据\n设备：$mac\n指令类型 =  ${cacheData.type}\n缓存数据： $cacheData")

                // Each listener gets the same cacheData instance, which the next reply overwrites
                // in place.
                for (l in dataBackListeners) {
                    l.dataBack(device, cacheData)
                }
                // A TWS status reply received while connected triggers a refresh of base info and
                // of the classic Bluetooth peer MAC.
                if ((cacheData.type == CommandType.TWS_STATUS || cacheData.type == CommandType.TWS_STATUS_) && isConnected) {
                    getBaseInfo()
                    getClassicBluetoothConnectDeviceMac()
                }
            }
        })
    }
    
    
    fun openCommandNotifyWithDeviceInfoImp() {
        if (commandNotifyIsOn) {
            Logger.e("CommandNotify is open")
            // When notify is already on, info is requested at once instead of waiting for a notify
            // success.
            getNecessaryInfo()
            return
        }
        needDeviceInfo = true
        BleManager.getInstance().notify(bleDevice, SERVICE_COMMAND, getNotifyUUID(), object : BleNotifyCallback() {
            override fun onNotifySuccess() {
                Logger.e("通知打开成功 device： ${bleDevice.name}")
                
                commandNotifyIsOn = true
                // The flag is checked again because openCommandNotifyImp may have cleared it
                // before this success arrived.
                if (needDeviceInfo) {
                    getNecessaryInfo()
                    needDeviceInfo = false
                }
            }
            
            override fun onNotifyFailure(exception: BleException) {
                commandNotifyIsOn = false
                Logger.e("设备： $mac  -----打开指令通知失败: ${exception.description}")
            }
            
            override fun onCharacteristicChanged(data: ByteArray) {
                try {
                    HexUtil.prepareData(cacheData, data)
                } catch (e: Exception) {
                    Logger.e("prepareData Exception：${e.localizedMessage}")
                    return
                }
                Logger.e("----------------收到设备原始数据\n设备：${bleDevice.mac} \n指令类型 ${cacheData.type}  \n数据：${HexUtil.encodeHexStr(data)}")
                Logger.d("---------------缓存数据\n设备：${bleDevice.mac}\n指令类型 =  ${cacheData.type}\n缓存数据： $cacheData")
                for (l in dataBackListeners) {
                    l.dataBack(device, cacheData)
                }
                if ((cacheData.type == CommandType.TWS_STATUS || cacheData.type == CommandType.TWS_STATUS_) && isConnected) {
                    getBaseInfo()
                    getClassicBluetoothConnectDeviceMac()
                }
            }
        })
    }
    
    
    override fun closeOtaNotify() {}

    fun closeCommandNotify() {
    }
    
    // 监听 ota 过程的监听
    fun setOtaListener(listener: OTAListener?) {
        otaListener = listener
    }
    
    /**
     * 停止升级。
     */
    fun stopOTA() {
        // The manager is cancelled and released but kept, so a later initConnector reuses the same
        // instance.
        mOTAManager?.cancel()
        mOTAManager?.release()
    }
    
    
    /**
     * 获取所有必须的信息，蓝牙连接的设备名称，固件版本。
     */
    fun getNecessaryInfo() {
        // Only sends the four queries; the replies arrive later through the command notify
        // callback.
        getBaseInfo()
        getClassicBluetoothConnectDeviceMac()
        getVersion()
        getHistoryConnectedDevice()
    }
    
    /**
     * 开始升级。
     */
    fun startOTA() {
        // Does nothing when no OTA file is set. initConnector runs first so the manager exists and
        // holds the current listener.
        otaFile?.let {
            initConnector()
            mOTAManager?.apply {
                setOTAFile(it)
                getOTAVersion()
                prepare()
                try {
                    // Blocks the calling thread for 500 ms between prepare and upgrade.
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                upgrade()
            }
        }
    }
    
    /**
     * Used as the manager's write function; every write shares otaWriteCallback, which chains the
     * next frame.
     */
    fun writeOtaCommand(commandByte: ByteArray?) {
        Logger.e("写ota指令 ${HexUtil.encodeHexStr(commandByte)}")
        BleManager.getInstance().write(
                bleDevice,
                getOtaServerUUID(),
                getOtaWriteUUID(),
                commandByte,
                false,
                false,
                otaWriteCallback
        )
    }
    
    /**
     * Differs from the chained variant only in the two boolean flags given to the library write,
     * and reports to the caller's callback without pulling the next frame; the async variant sets
     * both flags true.
     */
    fun writeOtaCommand(commandByte: ByteArray?, callback: BleWriteCallback) {
        BleManager.getInstance().write(
                bleDevice,
                getOtaServerUUID(),
                getOtaWriteUUID(),
                commandByte,
                true,
                false,
                callback
        )
    }
    
    fun writeOtaCommandAsync(commandByte: ByteArray?, callback: BleWriteCallback) {
        BleManager.getInstance().write(
                bleDevice,
                getOtaServerUUID(),
                getOtaWriteUUID(),
                commandByte,
                true,
                true,
                callback
        )
    }
    
    
    private val otaWriteCallback = object : BleWriteCallback() {
        override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
            Logger.e(" ota 指令写入成功：${bleDevice.name}  指令：${HexUtil.encodeHexStr(justWrite)}")
            // Each successful write asks the manager for the next frame; a null result ends the
            // chain.
            val nextFrame = mOTAManager?.writeSuccessAndNext()
            if (nextFrame != null) {
                writeOtaCommand(nextFrame)
            }
        }
        
        // A failed write only logs, so no next frame is requested and the chain stops here.
        override fun onWriteFailure(exception: BleException) {
            Logger.e(" ota 指令写入失败：${exception.description}")
        }
    }
    
    /**
     * 发送命令
     */
    fun writeCommand(commandByte: ByteArray?) {
        BleManager.getInstance().write(
                bleDevice,
                SERVICE_COMMAND,
                getWriteUUID(),
                commandByte,
                object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray) {
                        // 发送数据到设备成功
                        val typeCode = HexUtil.encodeHexStr(byteArrayOf(justWrite[1])).uppercase(Locale.ROOT)
                        var commandStr = "未知"
                        
                        // 当前指令类型
                        for (c in CommandType.values()) {
                            if (c.type == typeCode) {
                                commandStr = c.name
                                break
                            }
                        }
                        
                        Logger.e("**************指令写入成功：${bleDevice.name}\nUUID：${getWriteUUID()}\nServiceUUID: $SERVICE_COMMAND\n指令类型: $commandStr  \n指令：${HexUtil.encodeHexStr(justWrite)}")
                    }
                    
                    override fun onWriteFailure(exception: BleException) {
                        Logger.e("**************指令写失败：${bleDevice.name}\nUUID：${getWriteUUID()}\nServiceUUID: $SERVICE_COMMAND\n指令：${HexUtil.encodeHexStr(commandByte)}")
                    }
                })
    }


    /**
     * 耳机绑定 设备。
     *
     * @param mac 设备的mac地址。
     */
    override fun bondDeviceByMacAddress(mac: String) {
        // An empty or null MAC sends nothing.
        if (TextUtils.isEmpty(mac)) {
            return
        }
        // The message is the bond command string, then the MAC text, then "EF", joined as one
        // string.
        createQueueMessage(StringBuffer().append(CommandType.BOND_BY_MAC_ADDRESS.command).append(mac).append("EF").toString())
    }

    /**
     * 连接设备
     */
    
    fun connectOnlyWrite(listener: UBDeviceConnectListener) {
        // Replaces any listener left from an earlier attempt; unlike startConnectOnlyOnce, this
        // path neither stores the GATT nor requests an MTU.
        onceConnectListener = listener
        BleManager.getInstance().connect(bleDevice,  object : BleGattCallback() {
            override fun onStartConnect() {
                // Flags are reset before any listener runs, so listeners see a disconnected state
                // during the attempt.
                isConnected = false
                commandNotifyIsOn = false
                isOtaNotifyOpen = false
                for (c in mOnConnectionListeners) {
                    c.onStartConnect()
                }
                onceConnectListener?.onStartConnect()
                mCurrentConnectionListener?.onStartConnect()
            }
            
            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                Logger.e("onConnectFail:   name: ${bleDevice.name} mac: ${bleDevice.mac}")
                isConnected = false
                for (c in mOnConnectionListeners) {
                    c.onConnectFail(bleDevice, exception)
                }
                commandNotifyIsOn = false
                isOtaNotifyOpen = false
                
                onceConnectListener?.onConnectFail(bleDevice, exception)
                // Dropped after failure, so a later attempt needs a new listener.
                onceConnectListener = null
                mCurrentConnectionListener?.onConnectFail(bleDevice, exception)
            }
            
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                isConnected = true
                Logger.e("onConnectSuccess:   name: ${bleDevice.name} mac: ${bleDevice.mac}")
                for (c in mOnConnectionListeners) {
                    c.onConnectSuccess(this@UBSpeakerDevice, bleDevice)
                }
                onceConnectListener?.onConnectSuccess(this@UBSpeakerDevice, bleDevice)
                onceConnectListener = null
                mCurrentConnectionListener?.onConnectSuccess(this@UBSpeakerDevice, bleDevice)
            }
            
            override fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                // Unlike startConnectOnlyOnce, this disconnect path keeps onceConnectListener.
                disconnect(isActiveDisConnected, gatt, status)
            }
        })
    }

    /**
     * Order matters: flags and cache are reset first, registered listeners are told and then
     * removed, and the current listener is told last and cleared.
     */
    private fun disconnect(isActiveDisConnected: Boolean, gatt: BluetoothGatt, status: Int) {
        isConnected = false
        Logger.e("onDisConnected:   name: ${fDevice.bleDevice.name} mac: ${bleDevice.mac}")
        commandNotifyIsOn = false
        isOtaNotifyOpen = false
        cacheData.cleanCacheData()
        
        for (c in mOnConnectionListeners) {
            c.onDisConnected(isActiveDisConnected, bleDevice, gatt, status)
        }
        // Registered listeners last only until a disconnect and must be added again for the next
        // connection.
        mOnConnectionListeners.clear()
        onceConnectListener?.onDisConnected(isActiveDisConnected, bleDevice, gatt, status)
        mCurrentConnectionListener?.onDisConnected(isActiveDisConnected, bleDevice, gatt, status)
        mCurrentConnectionListener = null
    }

    /**
     *
     * 连接设备，连接成功后申请 mtu。
     *
     */
    fun startConnectOnlyOnce(listener: UBDeviceConnectListener) {
        // onceConnectListener is dropped after success, failure or disconnect, so it receives at
        // most one final event.
        onceConnectListener = listener
        BleManager.getInstance().connect(bleDevice,  object : BleGattCallback() {
            override fun onStartConnect() {
                isConnected = false
                commandNotifyIsOn = false
                isOtaNotifyOpen = false
                for (c in mOnConnectionListeners) {
                    c.onStartConnect()
                }
                onceConnectListener?.onStartConnect()
                mCurrentConnectionListener?.onStartConnect()
            }
            
            override fun onConnectFail(bleDevice: BleDevice, exception: BleException) {
                Logger.e("onConnectFail:   name: ${bleDevice.name} mac: ${bleDevice.mac}")
                isConnected = false
                for (c in mOnConnectionListeners) {
                    c.onConnectFail(bleDevice, exception)
                }
                commandNotifyIsOn = false
                isOtaNotifyOpen = false
                
                onceConnectListener?.onConnectFail(bleDevice, exception)
                onceConnectListener = null
                mCurrentConnectionListener?.onConnectFail(bleDevice, exception)
            }
            
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                isConnected = true
                // Kept for later use by other code; connectOnlyWrite never sets it.
                mGatt=gatt
                Logger.e("onConnectSuccess:   name: ${bleDevice.name} mac: ${bleDevice.mac}")
                for (c in mOnConnectionListeners) {
                    c.onConnectSuccess(this@UBSpeakerDevice, bleDevice)
                }
                onceConnectListener?.onConnectSuccess(this@UBSpeakerDevice, bleDevice)
                onceConnectListener = null
                mCurrentConnectionListener?.onConnectSuccess(this@UBSpeakerDevice, bleDevice)
                // Called after all listeners have been told about the success.
                requestMtu()
            }
            
            override fun onDisConnected(isActiveDisConnected: Boolean, bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                isConnected = false
                Logger.e("onDisConnected:   name: ${fDevice.bleDevice.name} mac: ${bleDevice.mac}")
                commandNotifyIsOn = false
                isOtaNotifyOpen = false
                cacheData.cleanCacheData()

                for (c in mOnConnectionListeners) {
                    c.onDisConnected(isActiveDisConnected, bleDevice, gatt, status)
                }
                mOnConnectionListeners.clear()
                onceConnectListener?.onDisConnected(isActiveDisConnected, bleDevice, gatt, status)
                onceConnectListener = null
                mCurrentConnectionListener?.onDisConnected(isActiveDisConnected, bleDevice, gatt, status)
                mCurrentConnectionListener = null
            }
        })
    }

    /**
     * 移除耳机连接回调监听
     */
    fun removeConnectionListener(listener: UBDeviceConnectListener) {
        mOnConnectionListeners.remove(listener)
    }

    /**
     * 添加耳机连接回调监听
     */
    fun addConnectionListener(listener: UBDeviceConnectListener) {
        // Repeat adds of the same listener are ignored.
        if (!mOnConnectionListeners.contains(listener)) {
            mOnConnectionListeners.add(listener)
        }
    }


    /**
     * 设置当前连接回调监听
     */
    fun setConnectionListener(listener: UBDeviceConnectListener?) {
        // Unlike the registered listeners, this single listener survives connect failures but is
        // cleared on disconnect and by clean().
        mCurrentConnectionListener = listener
    }

    /**
     * 获取蓝牙的名称，去掉其中的 "LE_"。
     */
    val bleDeviceName: String
        get() = bleDevice.name?.replace("LE_", "") ?: ""

    fun isMatchClassicsBluetooth(classicMac: String): Boolean {
        val bleMac = bleDevice.mac
        // Takes the last 11 characters of the BLE MAC, which in the 17-character colon form are
        // the last four octets, and checks that the classic MAC ends with them. A BLE MAC shorter
        // than 11 characters throws here.
        val macLast = bleMac.substring(bleMac.length - 11)
        return classicMac.endsWith(macLast)
    }

   

    /**
     * Only the four flags are written, in the order the parcel constructor reads them; fDevice,
     * listeners and cache are not carried.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (needDeviceInfo) 1 else 0)
        parcel.writeByte(if (commandNotifyIsOn) 1 else 0)
        parcel.writeByte(if (isConnected) 1 else 0)
        parcel.writeByte(if (isOtaNotifyOpen) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
    
    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<UBSpeakerDevice> {
        override fun createFromParcel(parcel: Parcel): UBSpeakerDevice {
            return UBSpeakerDevice(parcel)
        }
        
        override fun newArray(size: Int): Array<UBSpeakerDevice?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns this instance itself, so callers holding a DeviceCommand reach the speaker-specific
     * members.
     */
    override fun  getUBDevice(): UBSpeakerDevice {
        
         return  this
    }
    
}
