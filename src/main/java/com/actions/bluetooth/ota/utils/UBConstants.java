/*
 * Holds a single shared integer constant with the value 3.
 */
package com.actions.bluetooth.ota.utils;

public class UBConstants {
    public static final int HANDLER_WHAT_REFRESH_UI = 3;
}
