/*
 * Stand-in for the JieLi OTA library's com.jieli.jl_bt_ota.interfaces.IUpgradeCallback. The stand-in
 * BluetoothOTAManager calls these on the main thread. onNeedReconnect and onCancelOTA are never
 * called by it (no reconnecting upgrade modes, no cancel).
 */
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String address, boolean isNewReconnectWay);

    /** type 0 = firmware transfer; progress 0..100. */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
