/*
 * Declares a single-method callback that hands implementers a UBSpeakerDevice to handle.
 */
package com.actions.bluetooth.ota.models;

import com.actions.bluetooth.ota.ble.UBSpeakerDevice;

public interface ICurrentDeviceChangeListener {
    void onDeviceChange(UBSpeakerDevice device);
}
