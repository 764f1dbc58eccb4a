/* Stand-in for FastBle's com.clj.fastble.callback.BleNotifyCallback (main thread). */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {
    /**
     * Empty bodies here; FastBle declares these methods abstract.
     */
    public void onNotifySuccess() {}

    public void onNotifyFailure(BleException exception) {}

    /** One notification of the characteristic this callback was registered for. */
    public void onCharacteristicChanged(byte[] data) {}
}
