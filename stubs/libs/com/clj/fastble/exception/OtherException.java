/* Stand-in for FastBle's OtherException: any other failure (not connected, missing characteristic, refused call). */
package com.clj.fastble.exception;

public class OtherException extends BleException {
    public OtherException(String description) { super(ERROR_CODE_OTHER, description); }
}
