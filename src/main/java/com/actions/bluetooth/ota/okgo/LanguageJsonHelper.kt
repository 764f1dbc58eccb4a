/*
 * Picks localized text from a JSON description keyed by language, preferring "zh" for Chinese,
 * "ja" for Japanese, then "en". Null input gives an empty string, and text that cannot be parsed
 * or has no matching key is returned unchanged.
 */
package com.actions.bluetooth.ota.okgo

import android.content.Context
import com.actions.bluetooth.ota.utils.LanguageUtils
import com.alibaba.fastjson.JSONObject

class LanguageJsonHelper {
    companion object {
        fun parseContent(des: String?, context: Context): String {
            if (des == null) {
                return ""
            }
            return try {
                val obj = JSONObject.parseObject(des) ?: return ""
                if (LanguageUtils.isChinese(context) && obj.containsKey("zh")) {
                    return obj.getString("zh")
                } else if (LanguageUtils.isJP(context) && obj.containsKey("ja")) {
                    return obj.getString("ja")
                } else if (obj.containsKey("en")) {
                    return obj.getString("en")
                }
                des
            } catch (e: Exception) {
                des
            }
        }
    }
}
