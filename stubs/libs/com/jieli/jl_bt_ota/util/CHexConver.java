/* Stand-in for the JieLi OTA library's com.jieli.jl_bt_ota.util.CHexConver: bytes as upper-case hex. */
package com.jieli.jl_bt_ota.util;

public class CHexConver {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** e.g. {0x0A, (byte) 0xFF} -> "0AFF"; "" for null. */
    public static String byte2HexStr(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        return sb.toString();
    }
}
