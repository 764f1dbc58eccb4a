/*
 * Stand-in for FastBle's com.clj.fastble.BleManager (the real library is not available here): BLE
 * scan, connect, notify, split writes and MTU requests on the real android.bluetooth API, with only
 * the members this app calls.
 *
 * Threading: every piece of state lives on the main thread. Public methods may be called from any
 * thread (the JieLi OTA worker writes from its own thread); off the main thread they are posted to
 * it. BluetoothGattCallback / ScanCallback events are posted to the main thread before they are
 * handled (Robolectric's shadows call them synchronously from inside the GATT call), and every app
 * callback is posted to the main thread as well, so callbacks never run inside the caller's call.
 *
 * Android runs one GATT operation per link at a time, so descriptor writes (notify), characteristic
 * writes and MTU requests are queued per device and started one after another as each completes.
 * All packets of one split write run back to back before the next queued operation starts.
 *
 * Writes use the deprecated characteristic.setValue(bytes) + gatt.writeCharacteristic(characteristic)
 * (available on every API level the app supports); Robolectric's ShadowBluetoothGatt records those
 * bytes for getLatestWrittenBytes() and answers onCharacteristicWrite. The CCCD is written the same
 * way (descriptor.setValue + gatt.writeDescriptor(descriptor)).
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.GattException;
import com.clj.fastble.exception.OtherException;
import com.clj.fastble.exception.TimeoutException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BleManager {
    private static final String TAG = "FastBleStandIn";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long CONNECT_TIMEOUT_MS = 10_000;
    private static final long OPERATION_TIMEOUT_MS = 5_000;
    /** Pause between two packets of a split write that does not wait for "last success". */
    private static final long PACKET_INTERVAL_MS = 10;
    private static final int KIND_WRITE = 1, KIND_DESCRIPTOR = 2, KIND_MTU = 3;

    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private Handler handler;
    private boolean logEnabled;
    private long scanTimeoutMs = 10_000;
    private int splitWriteNum = 20;
    private Scan scan;
    /** Links by MAC; changed on the main thread only, read from any thread. */
    private final Map<String, Link> links = Collections.synchronizedMap(new LinkedHashMap<>());

    public static BleManager getInstance() { return INSTANCE; }

    /**
     * Remembers the application. A different Application instance than last time (a new process, or a
     * new Robolectric test) drops whatever the previous one left behind, without callbacks.
     */
    public void init(Application app) {
        if (app == context) return;
        context = app;
        scan = null;
        synchronized (links) {
            for (Link l : links.values()) l.closed = true;
            links.clear();
        }
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    /** Scan time used by scan(BleScanCallback); default 10 s. */
    public BleManager setScanTimeout(long ms) {
        if (ms > 0) scanTimeoutMs = ms;
        return this;
    }

    /** Packet size of split writes; default 20. Values below 1 are ignored. */
    public BleManager setSplitWriteNum(int num) {
        if (num > 0) splitWriteNum = num;
        return this;
    }

    // ---------------------------------------------------------------- scan

    public void scan(BleScanCallback callback) {
        onMain(() -> startScan(callback));
    }

    public void cancelScan() {
        onMain(() -> {
            if (scan != null) finishScan(scan);
        });
    }

    @SuppressWarnings("deprecation")
    private void startScan(BleScanCallback cb) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = null;
        try {
            if (scan == null && adapter != null) scanner = adapter.getBluetoothLeScanner();
        } catch (RuntimeException e) {
            log("getBluetoothLeScanner: " + e);
        }
        if (scanner == null) { // no adapter, Bluetooth off, or a scan already running
            post(() -> cb.onScanStarted(false));
            return;
        }
        Scan s = new Scan(cb, scanner);
        scan = s;
        post(() -> cb.onScanStarted(true));
        try {
            scanner.startScan(s);
        } catch (RuntimeException e) {
            log("startScan: " + e);
            finishScan(s);
            return;
        }
        handler().postDelayed(s.timeout, scanTimeoutMs);
    }

    private void onScanResult(Scan s, ScanResult r) {
        if (scan != s || r == null || r.getDevice() == null) return;
        byte[] record = r.getScanRecord() == null ? new byte[0] : r.getScanRecord().getBytes();
        BleDevice device = new BleDevice(r.getDevice(), r.getRssi(), record, r.getTimestampNanos());
        s.callback.onLeScan(device);
        if (s.found.containsKey(device.getMac())) return;
        s.found.put(device.getMac(), device);
        s.callback.onScanning(device);
    }

    private void finishScan(Scan s) {
        if (scan != s) return;
        scan = null;
        handler().removeCallbacks(s.timeout);
        try {
            s.scanner.stopScan(s);
        } catch (RuntimeException e) {
            log("stopScan: " + e);
        }
        List<BleDevice> result = new ArrayList<>(s.found.values());
        post(() -> s.callback.onScanFinished(result));
    }

    private final class Scan extends ScanCallback {
        final BleScanCallback callback;
        final BluetoothLeScanner scanner;
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        final Runnable timeout = () -> finishScan(this);

        Scan(BleScanCallback callback, BluetoothLeScanner scanner) {
            this.callback = callback;
            this.scanner = scanner;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler().post(() -> BleManager.this.onScanResult(this, result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult r : results) onScanResult(0, r);
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed " + errorCode);
            handler().post(() -> finishScan(this));
        }
    }

    // ---------------------------------------------------------------- connection

    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        onMain(() -> startConnect(bleDevice, callback));
    }

    /**
     * Goes on to connectGatt even with Bluetooth off, whereas FastBle checks that first and
     * answers onConnectFail at once.
     */
    private void startConnect(BleDevice bleDevice, BleGattCallback cb) {
        Link old = links.get(bleDevice.getMac());
        if (old != null && old.ready) { // already connected: the new callback takes over the live link
            old.callback = cb;
            post(cb::onStartConnect);
            post(() -> cb.onConnectSuccess(bleDevice, old.gatt, BluetoothGatt.GATT_SUCCESS));
            return;
        }
        if (old != null) old.end(BluetoothGatt.GATT_SUCCESS, new OtherException("superseded by a new connect"));
        Link link = new Link(bleDevice, cb);
        links.put(bleDevice.getMac(), link);
        post(cb::onStartConnect);
        handler().postDelayed(link.connectTimeout, CONNECT_TIMEOUT_MS);
        try {
            BluetoothGatt gatt = bleDevice.getDevice().connectGatt(context, false, link, BluetoothDevice.TRANSPORT_LE);
            if (link.gatt == null) link.gatt = gatt;
            if (gatt == null) link.end(BluetoothGatt.GATT_FAILURE, new OtherException("connectGatt returned null"));
        } catch (RuntimeException e) {
            link.end(BluetoothGatt.GATT_FAILURE, new OtherException("connectGatt failed: " + e));
        }
    }

    public void disconnect(BleDevice bleDevice) {
        onMain(() -> {
            Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
            // Closes the GATT and reports to the app at once, whereas FastBle only calls
            // gatt.disconnect() and reports onDisConnected when onConnectionStateChange then says
            // the link is down.
            if (link != null) link.disconnect();
        });
    }

    public void disconnectAllDevice() {
        onMain(() -> {
            List<Link> all;
            synchronized (links) { all = new ArrayList<>(links.values()); }
            for (Link l : all) l.disconnect();
        });
    }

    /** Devices whose connection succeeded (services discovered) and has not ended. */
    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        synchronized (links) {
            for (Link l : links.values()) if (l.ready) list.add(l.device);
        }
        return list;
    }

    public boolean isConnected(BleDevice bleDevice) {
        // True only after services were discovered, whereas FastBle asks BluetoothManager for the
        // GATT connection state, which already reads connected before discovery.
        return bleDevice != null && readyLink(bleDevice.getMac()) != null;
    }

    private Link readyLink(String mac) {
        Link l = mac == null ? null : links.get(mac);
        return l != null && l.ready && !l.closed ? l : null;
    }

    // ---------------------------------------------------------------- GATT operations

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        onMain(() -> {
            Link link = readyLink(bleDevice.getMac());
            BluetoothGattCharacteristic ch = link == null ? null : link.find(serviceUuid, notifyUuid);
            if (ch == null) {
                BleException e = new OtherException(link == null ? "device not connected"
                        : "characteristic " + notifyUuid + " not found in service " + serviceUuid);
                post(() -> callback.onNotifyFailure(e));
                return;
            }
            link.notifyCallbacks.put(ch.getUuid(), callback);
            link.enqueue(new NotifyOp(link, ch, callback));
        });
    }

    /** Split write (packets of setSplitWriteNum bytes), each packet sent after the previous one succeeded. */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        write(bleDevice, serviceUuid, writeUuid, data, true, true, callback);
    }

    /**
     * split: cut data into setSplitWriteNum-sized packets (false: one packet). sendNextWhenLastSuccess:
     * the next packet follows right after the previous one's onCharacteristicWrite; otherwise it follows
     * PACKET_INTERVAL_MS after it (a packet is never started before the previous one completed).
     */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data,
                      boolean split, boolean sendNextWhenLastSuccess, BleWriteCallback callback) {
        byte[] copy = data == null ? null : data.clone();
        int packetSize = splitWriteNum;
        onMain(() -> {
            Link link = readyLink(bleDevice.getMac());
            BluetoothGattCharacteristic ch = link == null ? null : link.find(serviceUuid, writeUuid);
            String error = copy == null ? "data is null" : link == null ? "device not connected"
                    : ch == null ? "characteristic " + writeUuid + " not found in service " + serviceUuid : null;
            if (error != null) {
                BleException e = new OtherException(error);
                post(() -> callback.onWriteFailure(e));
                return;
            }
            link.enqueue(new WriteOp(ch, packets(copy, split ? packetSize : Math.max(copy.length, 1)),
                    sendNextWhenLastSuccess, callback));
        });
    }

    public void setMtu(BleDevice bleDevice, int mtu, BleMtuChangedCallback callback) {
        onMain(() -> {
            Link link = readyLink(bleDevice.getMac());
            String error = link == null ? "device not connected" : mtu > 512 ? "requiredMtu should be lower than 512" : null;
            if (error != null) {
                BleException e = new OtherException(error);
                post(() -> callback.onSetMTUFailure(e));
                return;
            }
            link.enqueue(new MtuOp(mtu, callback));
        });
    }

    private static byte[][] packets(byte[] data, int size) {
        int count = Math.max(1, (data.length + size - 1) / size);
        byte[][] out = new byte[count][];
        for (int i = 0; i < count; i++) out[i] = Arrays.copyOfRange(data, i * size, Math.min(data.length, (i + 1) * size));
        return out;
    }

    /** One queued GATT operation of a link. */
    private abstract class Op {
        final int kind;

        Op(int kind) { this.kind = kind; }

        /** Issues the GATT call; returns the error when the stack refused it. */
        abstract BleException start(BluetoothGatt gatt);

        /** The stack answered; returns -1 when done, else the delay before start() runs again. */
        abstract long done(int status, int value);

        /** Reports a failure to the app (refused call, timeout, link gone). */
        abstract void failed(BleException e);
    }

    private final class NotifyOp extends Op {
        final Link link;
        final BluetoothGattCharacteristic ch;
        final BleNotifyCallback cb;

        NotifyOp(Link link, BluetoothGattCharacteristic ch, BleNotifyCallback cb) {
            super(KIND_DESCRIPTOR);
            this.link = link;
            this.ch = ch;
            this.cb = cb;
        }

        @Override
        @SuppressWarnings("deprecation")
        BleException start(BluetoothGatt gatt) {
            // No property check, whereas FastBle fails notify at once on a characteristic without
            // the notify property.
            if (!gatt.setCharacteristicNotification(ch, true)) return new OtherException("setCharacteristicNotification failed");
            BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
            if (d == null) return new OtherException("descriptor 2902 not found on " + ch.getUuid());
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(d) ? null : new OtherException("gatt writeDescriptor failed");
        }

        @Override
        long done(int status, int value) {
            if (status == BluetoothGatt.GATT_SUCCESS) post(cb::onNotifySuccess);
            else failed(new GattException(status, "descriptor write failed"));
            return -1;
        }

        @Override
        void failed(BleException e) {
            link.notifyCallbacks.remove(ch.getUuid(), cb);
            post(() -> cb.onNotifyFailure(e));
        }
    }

    private final class WriteOp extends Op {
        final BluetoothGattCharacteristic ch;
        final byte[][] packets;
        final boolean waitForSuccess;
        final BleWriteCallback cb;
        int index;

        WriteOp(BluetoothGattCharacteristic ch, byte[][] packets, boolean waitForSuccess, BleWriteCallback cb) {
            super(KIND_WRITE);
            this.ch = ch;
            this.packets = packets;
            this.waitForSuccess = waitForSuccess;
            this.cb = cb;
        }

        @Override
        @SuppressWarnings("deprecation")
        BleException start(BluetoothGatt gatt) {
            // No property check, whereas FastBle fails the write at once on a characteristic that
            // has neither the write nor the write-without-response property.
            ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            ch.setValue(packets[index]);
            return gatt.writeCharacteristic(ch) ? null : new OtherException("gatt writeCharacteristic failed");
        }

        @Override
        long done(int status, int value) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failed(new GattException(status, "characteristic write failed"));
                return -1;
            }
            int current = ++index;
            byte[] justWrite = packets[current - 1];
            post(() -> cb.onWriteSuccess(current, packets.length, justWrite));
            if (current >= packets.length) return -1;
            // With sendNextWhenLastSuccess false, FastBle sends the next packet after its interval
            // without waiting for the previous write's answer, and goes on after a failed packet;
            // here each packet waits for the answer and a failure ends the write.
            return waitForSuccess ? 0 : PACKET_INTERVAL_MS;
        }

        @Override
        void failed(BleException e) {
            post(() -> cb.onWriteFailure(e));
        }
    }

    private final class MtuOp extends Op {
        final int mtu;
        final BleMtuChangedCallback cb;

        MtuOp(int mtu, BleMtuChangedCallback cb) {
            super(KIND_MTU);
            this.mtu = mtu;
            this.cb = cb;
        }

        @Override
        BleException start(BluetoothGatt gatt) {
            return gatt.requestMtu(mtu) ? null : new OtherException("gatt requestMtu failed");
        }

        @Override
        long done(int status, int value) {
            if (status == BluetoothGatt.GATT_SUCCESS) post(() -> cb.onMtuChanged(value));
            else failed(new GattException(status, "mtu change failed"));
            return -1;
        }

        @Override
        void failed(BleException e) {
            post(() -> cb.onSetMTUFailure(e));
        }
    }

    /** One GATT link: its BluetoothGattCallback, operation queue and notify routes. */
    private final class Link extends BluetoothGattCallback {
        final BleDevice device;
        BleGattCallback callback;
        BluetoothGatt gatt;
        volatile boolean ready, closed;
        boolean discovering, activeDisconnect;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final ArrayDeque<Op> queue = new ArrayDeque<>();
        Op current;
        final Runnable connectTimeout = () -> end(BluetoothGatt.GATT_FAILURE, new TimeoutException("connect timed out"));
        final Runnable opTimeout = () -> {
            Op op = current;
            current = null;
            if (op != null) op.failed(new TimeoutException("no answer to the GATT operation"));
            next();
        };

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            try {
                BluetoothGattService s = gatt.getService(UUID.fromString(service));
                return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
            } catch (RuntimeException e) { // null or malformed UUID
                return null;
            }
        }

        /**
         * Queues per link, whereas FastBle issues each call straight away, so there an operation
         * started while another is pending is refused by the stack and reported as a failure.
         */
        void enqueue(Op op) {
            queue.add(op);
            next();
        }

        void next() {
            if (current != null || queue.isEmpty()) return;
            current = queue.poll();
            startCurrent();
        }

        void startCurrent() {
            Op op = current;
            if (op == null) return;
            BleException error;
            try {
                error = closed ? new OtherException("device disconnected") : op.start(gatt);
            } catch (RuntimeException e) {
                error = new OtherException(e.toString());
            }
            if (error != null) {
                current = null;
                op.failed(error);
                next();
            } else {
                handler().postDelayed(opTimeout, OPERATION_TIMEOUT_MS);
            }
        }

        /** A GATT answer arrived (main thread). */
        void answered(int kind, int status, int value) {
            Op op = current;
            if (closed || op == null || op.kind != kind) return;
            handler().removeCallbacks(opTimeout);
            long again = op.done(status, value);
            if (again < 0) {
                current = null;
                next();
            } else if (again == 0) {
                startCurrent();
            } else {
                handler().postDelayed(() -> { if (current == op) startCurrent(); }, again);
            }
        }

        void disconnect() {
            if (closed) return;
            activeDisconnect = true;
            end(BluetoothGatt.GATT_SUCCESS, new OtherException("disconnected by the app before the connection completed"));
        }

        /** Ends the link once: closes the GATT, fails pending operations and tells the app. */
        void end(int status, BleException connectError) {
            if (closed) return;
            closed = true;
            handler().removeCallbacks(connectTimeout);
            handler().removeCallbacks(opTimeout);
            links.remove(device.getMac(), this);
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (RuntimeException e) {
                    log("close: " + e);
                }
            }
            List<Op> pending = new ArrayList<>(queue);
            if (current != null) pending.add(0, current);
            current = null;
            queue.clear();
            notifyCallbacks.clear();
            for (Op op : pending) op.failed(new OtherException("device disconnected"));
            BleGattCallback cb = callback;
            BluetoothGatt g = gatt;
            boolean active = activeDisconnect;
            if (ready) post(() -> cb.onDisConnected(active, device, g, status));
            else post(() -> cb.onConnectFail(device, connectError));
        }

        // BluetoothGattCallback: may run on any thread (synchronously inside the call under
        // Robolectric); everything is handed to the main thread.

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler().post(() -> {
                if (closed) return;
                if (gatt == null) gatt = g;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (ready || discovering) return;
                    discovering = true;
                    boolean started;
                    try {
                        started = gatt.discoverServices();
                    } catch (RuntimeException e) {
                        started = false;
                    }
                    if (!started) end(status, new OtherException("discoverServices failed"));
                } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                    end(status, new GattException(status, "connection failed"));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler().post(() -> {
                if (closed || ready) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    end(status, new GattException(status, "service discovery failed"));
                    return;
                }
                ready = true;
                handler().removeCallbacks(connectTimeout);
                BleGattCallback cb = callback;
                post(() -> cb.onConnectSuccess(device, gatt, status));
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            handler().post(() -> answered(KIND_WRITE, status, 0));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            handler().post(() -> answered(KIND_DESCRIPTOR, status, 0));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler().post(() -> answered(KIND_MTU, status, mtu));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            changed(ch.getUuid(), ch.getValue());
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            changed(ch.getUuid(), value != null ? value : ch.getValue());
        }

        private void changed(UUID uuid, byte[] value) {
            byte[] data = value == null ? new byte[0] : value.clone();
            handler().post(() -> {
                BleNotifyCallback cb = closed ? null : notifyCallbacks.get(uuid);
                if (cb != null) cb.onCharacteristicChanged(data);
            });
        }
    }

    // ---------------------------------------------------------------- main thread helpers

    private synchronized Handler handler() {
        Looper main = Looper.getMainLooper();
        if (handler == null || handler.getLooper() != main) handler = new Handler(main);
        return handler;
    }

    private void post(Runnable r) { handler().post(r); }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else post(r);
    }

    private void log(String msg) {
        if (logEnabled) Log.w(TAG, msg);
    }
}
