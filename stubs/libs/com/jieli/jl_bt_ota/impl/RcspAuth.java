/*
 * Stand-in for the JieLi OTA library's com.jieli.jl_bt_ota.impl.RcspAuth. The stand-in OTA manager does
 * no device authentication (the speaker stand-in has none), so the timeout is only stored.
 */
package com.jieli.jl_bt_ota.impl;

public class RcspAuth {
    private static volatile long authTimeout = 5000;

    public static void setAuthTimeout(long timeoutMs) { authTimeout = timeoutMs; }
}
