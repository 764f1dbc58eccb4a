package com.actions.bluetooth.ota;

/**
 * The firmware a speaker reports on the OTA service: type (1 AAC, 2 MATRIX) and version.
 */
public class RemoteStatus {
    /**
     * The status byte of the 81 reply.
     */
    public final int firmWareType;
    /**
     * The two version bytes as HexUtil.bcdVersion combines them.
     */
    public final int firmWareVersion;

    public RemoteStatus(int firmWareType, int firmWareVersion) {
        this.firmWareType = firmWareType;
        this.firmWareVersion = firmWareVersion;
    }
}
