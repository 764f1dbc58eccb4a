/*
 * Holds a language code and its text, both empty read-only values.
 */
package com.actions.bluetooth.ota.okgo

class OtaUpdateContent {
    val language: String = ""
    val content: String = ""
}
