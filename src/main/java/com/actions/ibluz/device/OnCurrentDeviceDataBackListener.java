package com.actions.ibluz.device;

/**
 * A data listener meant for the current speaker only; registered through BleHelper.
 */
public interface OnCurrentDeviceDataBackListener extends OnDeviceDataBackListener {
}
