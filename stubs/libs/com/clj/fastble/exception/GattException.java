/* Stand-in for FastBle's GattException: the Bluetooth stack answered with a GATT status other than success. */
package com.clj.fastble.exception;

public class GattException extends BleException {
    private final int gattStatus;

    public GattException(int gattStatus, String description) {
        super(ERROR_CODE_GATT, description + " (gatt status " + gattStatus + ")");
        this.gattStatus = gattStatus;
    }

    public int getGattStatus() { return gattStatus; }
}
