/*
 * Holds UUID strings for two GATT service groups, each a service plus two characteristics. The
 * first three use the Bluetooth base UUID, and the OTA three share one custom suffix.
 */
package com.actions.bluetooth.ota.utils;

public class CommandConstants {

    public static final String SERVICE_UUID_STR = "00008888-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID_STR = "00001111-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID_STR = "00002222-0000-1000-8000-00805f9b34fb";

    public static final String OTA_SERVICE = "e49a25f8-f69a-11e8-8eb2-f2801f1b9fd1";
    public static final String OTA_READ = "e49a28e1-f69a-11e8-8eb2-f2801f1b9fd1";
    public static final String OTA_WRITE = "e49a25e0-f69a-11e8-8eb2-f2801f1b9fd1";

}
