/*
 * Stand-in for the JieLi OTA library's com.jieli.jl_bt_ota.impl.BluetoothOTAManager (the real library
 * is not available here). The app subclass supplies the link (getConnectedDevice, sendDataToDevice)
 * and feeds the device's notifications back through onReceiveDeviceData; startOTA runs the JieLi
 * exchange of the speaker protocol:
 *   A1 [length 4 BE][crc32 4 BE]   start   -> E1 [0 ok | error code]
 *   A2 [offset 4 BE][data...]      data    -> E2 [0 ok | error code]   (mtu - 19 - 5 data bytes at most)
 *   A3                             end     -> E3 [0 ok | error code]
 * Each frame is sent only after the answer to the previous one; no answer within 5 s is an error.
 * Device authentication (RcspAuth, setUseAuthDevice) is skipped: the speaker stand-in has none.
 *
 * Threading: the transfer runs on the main thread, and IUpgradeCallback and BtEventCallback calls are
 * delivered there (startOTA itself may be called from any thread; it reads the file on the caller's
 * thread and hands over to the main thread).
 *
 * Error codes in BaseError: 1 file missing/unreadable, 2 not connected / disconnected, 3 sending
 * refused, 4 answer timeout, 5 the device answered an error code (the message carries it),
 * 6 an OTA is already running.
 */
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public abstract class BluetoothOTAManager {
    private static final long ANSWER_TIMEOUT_MS = 5_000;
    private static final int MTU_OVERHEAD = 19, DATA_HEADER = 5;
    private static final byte START = (byte) 0xA1, DATA = (byte) 0xA2, END = (byte) 0xA3;
    private static final int ERR_FILE = 1, ERR_NOT_CONNECTED = 2, ERR_SEND = 3, ERR_TIMEOUT = 4, ERR_DEVICE = 5, ERR_BUSY = 6;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BtEventCallback> btCallbacks = new CopyOnWriteArrayList<>();
    private volatile BluetoothOTAConfigure option = new BluetoothOTAConfigure();
    private volatile boolean ota;
    private int generation; // bumped by startOTA and release; guarded by this
    private Transfer transfer; // main thread only

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    /** Sends one frame to the device; false when it could not be sent. */
    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void configure(BluetoothOTAConfigure configure) {
        if (configure != null) option = configure;
    }

    public BluetoothOTAConfigure getBluetoothOption() { return option; }

    /** A new MTU on the link; the data packet size follows it. */
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS && mtu > 0) option.setMtu(mtu);
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        if (callback != null && !btCallbacks.contains(callback)) btCallbacks.add(callback);
    }

    public void unregisterBluetoothCallback(BtEventCallback callback) {
        btCallbacks.remove(callback);
    }

    /**
     * The app reports a connection change. Registered callbacks hear onConnection(device, status) on the
     * main thread; a null device is not passed on (it only ends the link state). STATE_DISCONNECTED (0)
     * during an OTA ends it with an error.
     */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        onMain(() -> {
            if (status == BluetoothProfile.STATE_DISCONNECTED && transfer != null) {
                fail(transfer, ERR_NOT_CONNECTED, "device disconnected during OTA");
            }
            if (device == null) return;
            for (BtEventCallback cb : btCallbacks) cb.onConnection(device, status);
        });
    }

    /** A notification from the device's OTA characteristic. */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
        byte[] copy = data == null ? null : data.clone();
        main.post(() -> { // always posted, so an answer never nests inside sendDataToDevice
            if (transfer != null && copy != null) transfer.onAnswer(copy);
        });
    }

    public boolean isOTA() { return ota; }

    /** Reads bluetoothOption.firmwareFilePath and upgrades the connected device (see the class comment). */
    public void startOTA(IUpgradeCallback callback) {
        int gen;
        synchronized (this) {
            if (ota) {
                onMain(() -> callback.onError(new BaseError(ERR_BUSY, "an OTA is already running")));
                return;
            }
            ota = true;
            gen = ++generation;
        }
        String path = option.getFirmwareFilePath();
        byte[] firmware;
        try {
            firmware = readFile(path);
        } catch (IOException | RuntimeException e) {
            endIfCurrent(gen);
            onMain(() -> callback.onError(new BaseError(ERR_FILE, "cannot read firmware file " + path + ": " + e.getMessage())));
            return;
        }
        onMain(() -> {
            synchronized (this) {
                if (gen != generation) return; // released meanwhile
            }
            BluetoothDevice device = getConnectedDevice();
            if (device == null) {
                endIfCurrent(gen);
                callback.onError(new BaseError(ERR_NOT_CONNECTED, "no connected device"));
                return;
            }
            transfer = new Transfer(gen, callback, device, firmware, Math.max(1, option.getMtu() - MTU_OVERHEAD - DATA_HEADER));
            callback.onStartOTA();
            transfer.sendStart();
        });
    }

    /** Stops any transfer without further callbacks and forgets the registered callbacks. */
    public void release() {
        synchronized (this) {
            generation++;
            ota = false;
        }
        btCallbacks.clear();
        onMain(() -> {
            if (transfer != null) main.removeCallbacks(transfer.timeout);
            transfer = null;
        });
    }

    private final class Transfer {
        final int gen;
        final IUpgradeCallback cb;
        final BluetoothDevice device;
        final byte[] firmware;
        final int chunk;
        final Runnable timeout = () -> fail(this, ERR_TIMEOUT, "no answer from the device within " + ANSWER_TIMEOUT_MS + " ms");
        int offset, sending;
        byte expected;

        Transfer(int gen, IUpgradeCallback cb, BluetoothDevice device, byte[] firmware, int chunk) {
            this.gen = gen;
            this.cb = cb;
            this.device = device;
            this.firmware = firmware;
            this.chunk = chunk;
        }

        void sendStart() {
            CRC32 crc = new CRC32();
            crc.update(firmware);
            send(ByteBuffer.allocate(9).put(START).putInt(firmware.length).putInt((int) crc.getValue()).array());
        }

        void sendNext() {
            if (offset >= firmware.length) {
                send(new byte[]{END});
                return;
            }
            sending = Math.min(chunk, firmware.length - offset);
            send(ByteBuffer.allocate(DATA_HEADER + sending).put(DATA).putInt(offset).put(firmware, offset, sending).array());
        }

        void send(byte[] frame) {
            expected = (byte) (frame[0] + 0x40); // A1 -> E1, A2 -> E2, A3 -> E3
            main.postDelayed(timeout, ANSWER_TIMEOUT_MS);
            boolean sent;
            try {
                sent = sendDataToDevice(device, frame);
            } catch (RuntimeException e) {
                sent = false;
            }
            if (!sent && transfer == this) fail(this, ERR_SEND, String.format("could not send frame %02X", frame[0] & 0xFF));
        }

        void onAnswer(byte[] data) {
            if (data.length == 0 || data[0] != expected) return; // not the answer being waited for
            main.removeCallbacks(timeout);
            if (data.length < 2 || data[1] != 0) {
                fail(this, ERR_DEVICE, String.format("device answered %02X with error code %s", expected & 0xFF,
                        data.length < 2 ? "(none)" : String.valueOf(data[1] & 0xFF)));
                return;
            }
            if (expected == (byte) 0xE3) {
                end(this);
                cb.onStopOTA();
                return;
            }
            if (expected == (byte) 0xE2) {
                offset += sending;
                cb.onProgress(0, offset * 100f / firmware.length);
            }
            sendNext();
        }
    }

    private void fail(Transfer t, int code, String message) {
        if (transfer != t) return;
        end(t);
        t.cb.onError(new BaseError(code, message));
    }

    private void end(Transfer t) {
        main.removeCallbacks(t.timeout);
        transfer = null;
        endIfCurrent(t.gen);
    }

    private synchronized void endIfCurrent(int gen) {
        if (gen == generation) ota = false;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    private static byte[] readFile(String path) throws IOException {
        if (path == null) throw new IOException("no firmware file path set");
        File f = new File(path);
        if (!f.isFile()) throw new IOException("file not found");
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) f.length());
        try (InputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
