/*
 * Stand-in for FastBle's com.clj.fastble.data.BleDevice: one scanned peripheral (the BluetoothDevice,
 * its RSSI, the raw advertisement bytes and the time it was seen).
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestampNanos;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestampNanos = timestampNanos;
    }

    /** The advertised device name, null when unknown or when the connect permission is missing. */
    public String getName() {
        try {
            return device == null ? null : device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getMac() { return device == null ? null : device.getAddress(); }

    public BluetoothDevice getDevice() { return device; }

    public byte[] getScanRecord() { return scanRecord; }

    public int getRssi() { return rssi; }

    @Override
    public String toString() { return "BleDevice{" + getName() + " " + getMac() + " rssi=" + rssi + " t=" + timestampNanos + "}"; }
}
