/*
 * String keys for values passed between screens in intents, plus one key whose name refers to the
 * privacy policy, grouped in one object.
 */
package com.actions.bluetooth.ota.utils

object Constants {
    /**
     * 扫描页面传值 mac
     */
    val INTENT_EXTRA_CONNECT_MAC = "intent_extra_connect_mac"
    /**
     * 扫描不同类型 蓝牙设备界面传值
     */
    val INTENT_EXTRA_FOND_DEVICE = "intent_extra_fond_device"
    //搜索页面传值
    val INTENT_EXTRA_SEARCH_DEVICE_MAC = "intent_extra_search_device_mac"
    val KEY_PRIVACY_POLICY="sp_policy_isShow"
    val INTENT_EXTRA_OTA_CONTENT = "ota_content"
    val INTENT_EXTRA_OTA_FORCE = "is_force_ota"
}
