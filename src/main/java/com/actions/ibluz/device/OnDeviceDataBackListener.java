package com.actions.ibluz.device;

import android.bluetooth.BluetoothDevice;

import com.actions.ibluz.device.models.CommandAnswerData;

/**
 * Receives each reply a speaker sends, after it has been parsed into the speaker's cached data.
 */
public interface OnDeviceDataBackListener {
    void dataBack(BluetoothDevice device, CommandAnswerData data);
}
