/* Stand-in for FastBle's TimeoutException: a connect or GATT operation got no answer in time. */
package com.clj.fastble.exception;

public class TimeoutException extends BleException {
    public TimeoutException(String description) { super(ERROR_CODE_TIMEOUT, description); }
}
