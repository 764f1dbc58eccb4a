/*
 * Stand-in for FastBle's com.clj.fastble.callback.BleWriteCallback (main thread). onWriteSuccess comes
 * once per packet, current counting from 1 up to total; onWriteFailure at most once per write.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    /**
     * Empty bodies here; FastBle declares both methods abstract.
     */
    public void onWriteSuccess(int current, int total, byte[] justWrite) {}

    public void onWriteFailure(BleException exception) {}
}
