/*
 * Lists the OTA firmware images for each device model and firmware type, with each constant
 * holding a numeric version, its string form and the image file name.
 */
package com.actions.bluetooth.ota.models;

public enum FirmWareVersionInfo {

    S1_1(1, 65, "S1", "10065", "S1_250710_V10065_ota.bin"),
    S1_2(2, 65,"S1", "20065", "S1_250710_V20065_ota.bin"),

    S1C_1(1, 65,"S1C", "10065", "S1C_250710_V10065_ota.bin"),
    S1C_2(2, 65,"S1C", "20065", "S1C_250710_V20065_ota.bin"),

    S2_1(1, 50, "S2", "10050", "S2_250716_V10050_ota.bin"),
    S2_2(2, 50,"S2", "20050", "S2_250716_V20050_ota.bin"),

    E2_1(1, 67,"E2", "10067", "E2_250212_V10067_ota.bin"),
    E2_2(2, 67,"E2", "20067", "E2_250212_V20067_ota.bin"),

    DB_1(1, 79, "DB", "10079", "DB_250710_V10079_ota.bin"),
    DB_2(2, 79, "DB", "20079", "DB_250710_V20079_ota.bin"),

    /**
     * This model has only a type 1 entry, and its file ends in .ufw and starts with DBmini rather
     * than deviceModel.
     */
    MINI(1, 55, "DBMINI", "10055", "DBmini_250716_V10055.ufw"),

    ;

    public int firmWareType;
    public int firmWareVersion;
    public String deviceModel;
    /**
     * Type digit followed by the version padded to four digits, so type 2 with version 65 gives
     * "20065".
     */
    public String firmWareVersionStr;
    public String fileName;

    FirmWareVersionInfo(int firmWareType, int firmWareVersion, String deviceModel, String firmWareVersionStr, String fileName) {
        this.firmWareType       = firmWareType;
        this.firmWareVersion    = firmWareVersion;
        this.deviceModel        = deviceModel;
        this.fileName           = fileName;
        this.firmWareVersionStr = firmWareVersionStr;
    }
}
