package com.actions.bluetooth.ota.okgo

/**
 * Update-check response; versionCode arrives as text and is parsed to an integer when compared.
 */
class CheckAppUpdateBean {
    var found = false
    var description: String? = null
    var appVersionId = 0
    var versionCode: String? = null
    var forceUpdate = false
    var versionNumber: String? = null
}
