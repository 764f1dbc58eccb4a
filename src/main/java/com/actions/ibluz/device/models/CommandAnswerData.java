package com.actions.ibluz.device.models;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app knows of one speaker: filled from its advertisement and updated in place by each
 * reply (HexUtil.prepareData), whose command type is kept in {@link #type}.
 */
public class CommandAnswerData {
    /** Classic-Bluetooth pairing state of the speaker. */
    public enum DeviceModel {NONE, PAIR_STATUS_PAIRING, PAIR_STATUS_PAIRED}

    public enum PlayStatus {PAUSED, PLAYING}

    /** Role in a TWS pair or a matrix group. */
    public enum TwsInfo {NONE, A, B}

    public CommandType type;
    public String deviceMacAddress;
    public String deviceName;
    /** Battery level in tenths, 0 to 10. */
    public int power;
    public boolean isCharging;
    public boolean isOff;
    public PlayStatus playStatus = PlayStatus.PAUSED;
    public int volume;
    /** 3 plays the right channel, 4 the left. */
    public int soundTrack;
    public TwsInfo isTwsA = TwsInfo.NONE;
    public TwsInfo isCsbA = TwsInfo.NONE;
    public DeviceModel deviceStatus = DeviceModel.NONE;
    public String pairDeviceMacAddress;
    public String bondDeviceName;
    public List<HistoryDevice> historyDevices = new ArrayList<>();
    /** 1 AAC, 2 MATRIX. */
    public int firmWareType;
    public int firmWareVersion;
    public String firmWareVersionStr;
    public int eqBass = 50;
    public int eqMid = 50;
    public int eqTreble = 50;

    public boolean isBond() {
        return deviceStatus == DeviceModel.PAIR_STATUS_PAIRED;
    }

    public boolean isTWSModel() {
        return isTwsA != TwsInfo.NONE;
    }

    public boolean isMatrixModel() {
        return isCsbA != TwsInfo.NONE;
    }

    public String firmWareTypeStr() {
        return String.valueOf(firmWareType);
    }

    /** The other firmware type, the one a model switch installs. */
    public String firmWareTypeReverseStr() {
        return firmWareType == 2 ? "1" : "2";
    }

    /** Forgets what the speaker reported; what its advertisement gave stays. */
    public void cleanCacheData() {
        type = null;
        isCharging = false;
        playStatus = PlayStatus.PAUSED;
        volume = 0;
        soundTrack = 0;
        isTwsA = TwsInfo.NONE;
        isCsbA = TwsInfo.NONE;
        deviceStatus = DeviceModel.NONE;
        pairDeviceMacAddress = null;
        bondDeviceName = null;
        historyDevices = new ArrayList<>();
        eqBass = eqMid = eqTreble = 50;
    }

    @Override
    public String toString() {
        return "type=" + type + " name=" + deviceName + " power=" + power + " off=" + isOff + " play=" + playStatus
                + " volume=" + volume + " track=" + soundTrack + " tws=" + isTwsA + " matrix=" + isCsbA
                + " pair=" + deviceStatus + " " + pairDeviceMacAddress + " fw=" + firmWareType + "/" + firmWareVersion;
    }
}
