/*
 * Hex conversion plus the parser that turns speaker notifications into cached speaker state.
 * prepareData checks the BB…EF shell and maps byte 1 to a CommandType. It then copies the payload
 * as unsigned ints and, for each type, checks the length with need before writing the fields that
 * type carries. role, mac and bcdVersion each decode a single field, and the frame's type is
 * recorded only after the switch completes.
 */
package com.actions.ibluz.util;

import com.actions.ibluz.device.models.CommandAnswerData;
import com.actions.ibluz.device.models.CommandType;
import com.actions.ibluz.device.models.HistoryDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Lower-case hex of the bytes; "" for null. */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking after the shift drops the sign extension, so byte -1 gives 15 and 15,
            // written as "ff".
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /** Bytes of a hex string; separators such as ':' in a MAC address are skipped. */
    public static byte[] decodeHex(String hex) {
        // A MAC such as C0:FF:EE becomes C0FFEE, which decodes to three bytes.
        String digits = hex.replaceAll("[^0-9A-Fa-f]", "");
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Values above 127 wrap when cast to byte, so "FF" becomes -1.
            out[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /**
     * Parses one speaker notification (BB, type, payload, EF) into the cache and sets its type. A
     * frame that is malformed, of an unknown type or too short for its type throws
     * IllegalArgumentException and leaves the cache as it was.
     */
    public static void prepareData(CommandAnswerData cache, byte[] data) {
        // The shortest frame is three bytes, BB type EF, which leaves an empty payload.
        if (data == null || data.length < 3 || (data[0] & 0xFF) != 0xBB || (data[data.length - 1] & 0xFF) != 0xEF) {
            throw new IllegalArgumentException("not a speaker frame: " + encodeHexStr(data));
        }
        CommandType type = CommandType.of(data[1]);
        if (type == null) {
            throw new IllegalArgumentException("unknown type: " + encodeHexStr(data));
        }
        // The payload is bytes 2 through length-2 as unsigned values, so p[i] equals data[i + 2].
        int[] p = new int[data.length - 3];
        for (int i = 0; i < p.length; i++) {
            p[i] = data[i + 2] & 0xFF;
        }
        switch (type) {
            case ON_OFF:
                need(p, 1);
                cache.isOff = p[0] == 1;
                break;
            case DEVICE_STATUS:
                // Eight bytes in order: battery, charging, off, playing, volume, track, TWS role,
                // matrix role.
                need(p, 8);
                cache.power = p[0];
                cache.isCharging = p[1] == 1;
                cache.isOff = p[2] == 1;
                cache.playStatus = p[3] == 1 ? CommandAnswerData.PlayStatus.PLAYING : CommandAnswerData.PlayStatus.PAUSED;
                cache.volume = p[4];
                cache.soundTrack = p[5];
                cache.isTwsA = role(p[6]);
                cache.isCsbA = role(p[7]);
                break;
            case VOLUME:
                need(p, 1);
                cache.volume = p[0];
                break;
            case PLAY_PAUSE:
            // Skip-track replies carry the play state in the same single byte.
            case NEXT:
            case PREVIOUS:
                need(p, 1);
                cache.playStatus = p[0] == 1 ? CommandAnswerData.PlayStatus.PLAYING : CommandAnswerData.PlayStatus.PAUSED;
                break;
            case SOUND_TRACK:
                need(p, 1);
                cache.soundTrack = p[0];
                break;
            case VERSION:
                need(p, 3);
                cache.firmWareType = p[0];
                // Type 1 with bytes 01 23 gives version 123 and the string "10123". A byte with a
                // nibble above 9 makes parseInt throw.
                cache.firmWareVersion = bcdVersion(p[1], p[2]);
                cache.firmWareVersionStr = String.valueOf(p[0] * 10000 + cache.firmWareVersion);
                break;
            case TWS_STATUS:
            // The unsolicited role report uses the same two-byte layout as TWS_STATUS.
            case TWS_STATUS_:
                need(p, 2);
                cache.isTwsA = role(p[0]);
                cache.isCsbA = role(p[1]);
                break;
            case HISTORY_CONNECTED:
                need(p, 1);
                List<HistoryDevice> list = new ArrayList<>();
                int at = 1;
                // p[0] counts the entries. Each entry is six MAC bytes, a name length and the
                // name, so the next entry starts 7 + length later.
                for (int i = 0; i < p[0]; i++) {
                    need(p, at + 7);
                    String mac = mac(data, at + 2);
                    int len = p[at + 6];
                    need(p, at + 7 + len);
                    // The name starts at p[at + 7], which is data[at + 9].
                    list.add(new HistoryDevice(new String(data, at + 9, len, StandardCharsets.UTF_8), mac));
                    at += 7 + len;
                }
                // The list is replaced only after every entry has passed its length checks.
                cache.historyDevices = list;
                break;
            case CLASSIC_MAC:
                need(p, 8);
                int nameLen = p[7];
                need(p, 8 + nameLen);
                // Status 0, 1 and 2 map to the enum in order; any value above 2 counts as paired.
                cache.deviceStatus = CommandAnswerData.DeviceModel.values()[Math.min(p[0], 2)];
                cache.pairDeviceMacAddress = mac(data, 3);
                // The MAC is p[1..6], the name length is p[7], and the name starts at p[8], which
                // is data[10].
                cache.bondDeviceName = new String(data, 10, nameLen, StandardCharsets.UTF_8);
                break;
            case EQ:
                need(p, 3);
                cache.eqBass = p[0];
                cache.eqMid = p[1];
                cache.eqTreble = p[2];
                break;
            // Other types parse no payload but still become the cache's type.
            default:
                break;
        }
        // Reached only when every check above has passed.
        cache.type = type;
    }

    /** The version the speaker sends as two BCD bytes: 00 65 is 65. */
    public static int bcdVersion(int hi, int lo) {
        return Integer.parseInt(String.format("%02x%02x", hi & 0xFF, lo & 0xFF));
    }

    /**
     * n is the number of payload bytes the next read needs.
     */
    private static void need(int[] payload, int n) {
        if (payload.length < n) {
            throw new IllegalArgumentException("payload too short: " + payload.length + " < " + n);
        }
    }

    /**
     * 1 is A, 2 is B, and any other value is NONE.
     */
    private static CommandAnswerData.TwsInfo role(int v) {
        return v == 1 ? CommandAnswerData.TwsInfo.A : v == 2 ? CommandAnswerData.TwsInfo.B : CommandAnswerData.TwsInfo.NONE;
    }

    /** Six bytes from offset as "AA:BB:CC:DD:EE:FF". */
    private static String mac(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Upper-case, unlike the lower-case output of encodeHexStr.
            sb.append(String.format("%02X", data[offset + i] & 0xFF));
        }
        return sb.toString();
    }
}
