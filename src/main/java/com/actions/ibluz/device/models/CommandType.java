package com.actions.ibluz.device.models;

/**
 * Speaker commands. A frame is {@link #command} (AA then the type code), the payload, then EF; the
 * speaker answers with BB, a type code, its payload and EF.
 */
public enum CommandType {
    ON_OFF("01"),
    DEVICE_STATUS("02"),
    VOLUME("03"),
    PLAY_PAUSE("04"),
    NEXT("05"),
    PREVIOUS("06"),
    SOUND_TRACK("07"),
    VERSION("08"),
    TWS_STATUS("09"),
    HISTORY_CONNECTED("0A"),
    BOND_BY_MAC_ADDRESS("0B"),
    CLASSIC_MAC("0C"),
    BOND_MODEL("0D"),
    UN_BOND_MODEL("0E"),
    BREAK_TWS("0F"),
    BREAK_MATRIX("10"),
    TWS_A("11"),
    TWS_B("12"),
    CSB_A("13"),
    CSB_B("14"),
    EQ("15"),
    /** Reported by the speaker on its own after its TWS or matrix role changed. */
    TWS_STATUS_("19");

    /** Type code, upper-case hex of byte 1 of a frame. */
    public final String type;
    /** Frame prefix: AA and the type code. */
    public final String command;

    CommandType(String type) {
        this.type = type;
        this.command = "AA" + type;
    }

    public static CommandType of(byte code) {
        String s = String.format("%02X", code & 0xFF);
        for (CommandType c : values()) {
            if (c.type.equals(s)) {
                return c;
            }
        }
        return null;
    }
}
