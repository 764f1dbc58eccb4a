/* Stand-in for FastBle's com.clj.fastble.callback.BleMtuChangedCallback (main thread). */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleMtuChangedCallback {
    /**
     * Empty bodies here; FastBle declares both methods abstract.
     */
    public void onSetMTUFailure(BleException exception) {}

    public void onMtuChanged(int mtu) {}
}
