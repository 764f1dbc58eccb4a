/*
 * Normalises version text into fixed-width digit strings. Non-digits are removed, longer results
 * keep their leading digits, and shorter ones are left-padded with zeros.
 */
package com.actions.bluetooth.ota.utils;

public class VersionUtils {
    public static String formatVersionTo4Digits(String ver) {
        // 1. 检查输入是否为null或空
        if (ver == null || ver.isEmpty()) {
            return "0000";
        }

        // 2. 去除前后空格
        ver = ver.trim();

        // 3. 检查是否为纯数字字符串
        if (!ver.matches("\\d+")) {
            // 如果不是纯数字，尝试提取数字部分
            ver = ver.replaceAll("\\D+", "");
            // Text with no digits at all, such as a blank string trimmed to empty, falls back to
            // all zeros.
            if (ver.isEmpty()) {
                return "0000";
            }
        }

        // 4. 处理长度
        if (ver.length() > 4) {
            // 如果长度超过4位，截取前4位
            ver = ver.substring(0, 4);
        } else if (ver.length() < 4) {
            // 如果长度不足4位，在前面补0
            StringBuilder sb = new StringBuilder(ver);
            // For example, "v1.2.3" becomes "123" and then "0123", while "12345" is cut to "1234".
            while (sb.length() < 4) {
                sb.insert(0, "0");
            }
            ver = sb.toString();
        }

        return ver;
    }

    /**
     * Follows the same steps as formatVersionTo4Digits with a chosen width. A length of 0 yields
     * an empty string, and a negative length throws from repeat or substring.
     */
    public static String formatVersion(String ver, int length) {
        // 1. 检查输入是否为null或空
        if (ver == null || ver.isEmpty()) {
            return "0".repeat(length);
        }

        // 2. 去除前后空格
        ver = ver.trim();

        // 3. 检查是否为纯数字字符串
        if (!ver.matches("\\d+")) {
            // 如果不是纯数字，尝试提取数字部分
            ver = ver.replaceAll("\\D+", "");
            if (ver.isEmpty()) {
                return "0".repeat(length);
            }
        }

        // 4. 处理长度
        if (ver.length() > length) {
            // 如果长度超过length位，截取前length位
            ver = ver.substring(0, length);
        } else if (ver.length() < length) {
            // 如果长度不足length位，在前面补0
            StringBuilder sb = new StringBuilder(ver);
            while (sb.length() < length) {
                sb.insert(0, "0");
            }
            ver = sb.toString();
        }

        return ver;
    }
}
