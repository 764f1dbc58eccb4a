/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleScanCallback. All calls arrive on the main thread:
 * onScanStarted first, onLeScan for every advertisement, onScanning once per new MAC, and
 * onScanFinished with the distinct devices when the scan time is over or cancelScan() was called.
 */
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public void onScanStarted(boolean success) {}

    public void onLeScan(BleDevice bleDevice) {}

    public void onScanning(BleDevice bleDevice) {}

    public void onScanFinished(List<BleDevice> scanResultList) {}
}
