package com.actions.bluetooth.ota.ble;

import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.device.models.CommandAnswerData;
import com.actions.ibluz.device.models.CommandType;
import com.actions.ibluz.util.HexUtil;
import com.clj.fastble.BleManager;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * The commands a speaker takes. Each is a frame (command prefix, payload, EF) put on a queue that
 * writes one frame every {@link #QUEUE_INTERVAL_MS} ms through UBSpeakerDevice.writeCommand, in
 * the order they were asked for. The getters that ask the speaker for something return the cached
 * data, which the reply fills in when it arrives.
 */
public abstract class DeviceCommand {
    static final long QUEUE_INTERVAL_MS = 60;

    protected final String TAG = getClass().getSimpleName();

    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    /**
     * A main-looper handler, so every frame is written on the main thread whoever queued it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean sending;

    public abstract UBSpeakerDevice getUBDevice();

    public abstract void closeOtaNotify();

    public abstract void bondDeviceByMacAddress(String mac);

    /** Queues one frame given as hex (separators such as ':' are skipped). */
    public void createQueueMessage(String hex) {
        byte[] frame = HexUtil.decodeHex(hex);
        synchronized (queue) {
            queue.add(frame);
            if (sending) {
                return;
            }
            // Set under the lock so concurrent callers start only one send chain. Later frames
            // join the running chain.
            sending = true;
        }
        handler.post(this::sendNext);
    }

    private void sendNext() {
        byte[] frame;
        synchronized (queue) {
            frame = queue.poll();
            // An empty queue ends the chain. The next frame queued then goes out at once, without
            // the 60 ms wait.
            if (frame == null) {
                sending = false;
                return;
            }
        }
        // Written outside the lock so callers can keep queueing during the write.
        getUBDevice().writeCommand(frame);
        // Spacing is measured from this write. The poll after the last frame simply ends the
        // chain.
        handler.postDelayed(this::sendNext, QUEUE_INTERVAL_MS);
    }

    private void send(CommandType type) {
        // EF closes every frame.
        createQueueMessage(type.command + "EF");
    }

    public void onOff() {
        send(CommandType.ON_OFF);
    }

    public CommandAnswerData getBaseInfo() {
        send(CommandType.DEVICE_STATUS);
        // Returns the cache as it is now. The reply updates it later.
        return getUBDevice().getCacheData();
    }

    public void setVolume(int volume) {
        // Masked to one byte: volume 30 gives 1E, and 300 gives 2C.
        createQueueMessage(CommandType.VOLUME.command + String.format(Locale.ROOT, "%02X", volume & 0xFF) + "EF");
    }

    public void playPause() {
        send(CommandType.PLAY_PAUSE);
    }

    public void playNext() {
        send(CommandType.NEXT);
    }

    public void playPrevious() {
        send(CommandType.PREVIOUS);
    }

    public void soundTrack() {
        send(CommandType.SOUND_TRACK);
    }

    public CommandAnswerData getVersion() {
        send(CommandType.VERSION);
        return getUBDevice().getCacheData();
    }

    public CommandAnswerData getTwsConnectedStatus() {
        send(CommandType.TWS_STATUS);
        return getUBDevice().getCacheData();
    }

    public CommandAnswerData getHistoryConnectedDevice() {
        send(CommandType.HISTORY_CONNECTED);
        return getUBDevice().getCacheData();
    }

    public CommandAnswerData getClassicBluetoothConnectDeviceMac() {
        send(CommandType.CLASSIC_MAC);
        return getUBDevice().getCacheData();
    }

    /** Puts the speaker in classic-Bluetooth pairing mode. */
    public void bondModel() {
        send(CommandType.BOND_MODEL);
    }

    /** Drops the speaker's classic-Bluetooth source. */
    public void unBondModel() {
        send(CommandType.UN_BOND_MODEL);
    }

    public void breakTwsBond() {
        send(CommandType.BREAK_TWS);
    }

    public void breakMatrixBond() {
        send(CommandType.BREAK_MATRIX);
    }

    public void toTwsABondStatus() {
        send(CommandType.TWS_A);
    }

    public void toTwsBBondStatus() {
        send(CommandType.TWS_B);
    }

    public void toCSBABondStatus() {
        send(CommandType.CSB_A);
    }

    public void toCSBBBondStatus() {
        send(CommandType.CSB_B);
    }

    /** Bass, mid and treble from 0 to 100, 50 flat. */
    public void setEQ(int bass, int mid, int treble) {
        // Values 0 to 100 take two hex digits each: (50, 60, 40) gives 32 3C 28 after the prefix.
        createQueueMessage(String.format(Locale.ROOT, "%s%02X%02X%02XEF", CommandType.EQ.command, bass, mid, treble));
    }

    public void openCommandNotify() {
        getUBDevice().openCommandNotifyImp();
    }

    /** Opens the command notify, then asks for base info, classic source, version and history. */
    public void openCommandNotifyWithDeviceInfo() {
        getUBDevice().openCommandNotifyWithDeviceInfoImp();
    }

    public void sendOpenOtaNotify() {
        getUBDevice().openOtaNotify();
    }

    /** Runs the OTA off the main thread, since startOTA sleeps between prepare and upgrade. */
    public void startOtaUpgrade() {
        // Each call starts a new thread.
        new Thread(() -> getUBDevice().startOTA(), "ota-upgrade").start();
    }

    public void requestMtu() {
        getUBDevice().requestMtuImp();
    }

    public void disconnectDevice() {
        BleManager.getInstance().disconnect(getUBDevice().getBleDevice());
    }
}
