package com.actions.ibluz.device.models;

/**
 * A classic-Bluetooth source the speaker remembers.
 */
public class HistoryDevice {
    public String name;
    public String mac;

    public HistoryDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }
}
