/*
 * Plain mutable holder for a firmware-update check result; every field has a default value.
 */
package com.actions.bluetooth.ota.okgo

class CheckFirmWareUpdateBean {
    var found = false
    var latestVersion: String? = null
    var fileId: String? = null
    var forceUpdate = false
    var description: String? = null
    var type: String = ""
}
