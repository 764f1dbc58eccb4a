/*
 * Reports the language of either the JVM default locale or an app Context's top configured locale,
 * and maps language codes to country codes and readable names. The isChinese, isEnglish and isJP
 * checks read the Context locale when one is passed and the system default otherwise, then test
 * the language prefix. The two mapping functions are plain lookups that read no locale, except for
 * the fallback name in getFriendlyLanguageName.
 */
package com.actions.bluetooth.ota.utils

import android.content.Context

import java.util.Locale

/**
 * 多语言支持工具类（支持 Context 为 null 时默认使用系统语言）
 */
object LanguageUtils {

    /**
     * 获取系统默认语言的语言代码（如 zh, en）
     */
    fun getSystemLanguageCode(): String {
        return Locale.getDefault().language
    }

    /**
     * 获取系统默认语言的语言标签（如 zh-Hans, en-US）
     */
    fun getSystemLanguageTag(): String {
        return Locale.getDefault().toLanguageTag()
    }

    /**
     * 获取系统默认语言的显示名称（如 中文, English）
     */
    fun getSystemLanguageDisplayName(): String {
        return Locale.getDefault().displayLanguage
    }

    /**
     * 获取应用当前语言的语言代码（如 zh, en）
     * @param context Context
     */
    fun getAppLanguageCode(context: Context): String {
        // Configuration.getLocales needs API 24 or later. Index 0 is the highest-priority locale,
        // and language holds only the language subtag, e.g. "zh" for zh-Hant-TW.
        return context.resources.configuration.locales.get(0).language
    }

    /**
     * 获取应用当前语言的显示名称（如 中文, English）
     * @param context Context
     */
    fun getAppLanguageDisplayName(context: Context): String {
        return context.resources.configuration.locales.get(0).displayLanguage
    }

    /**
     * 是否使用中文（支持 zh-Hans, zh-Hant, zh）
     * @param context 可选，Context（为 null 时默认使用系统语言）
     */
    fun isChinese(context: Context? = null): Boolean {
        val langCode = context?.let { getAppLanguageCode(it) } ?: getSystemLanguageCode()
        return langCode.startsWith("zh")
    }

    /**
     * 是否使用英文
     * @param context 可选，Context（为 null 时默认使用系统语言）
     */
    fun isEnglish(context: Context? = null): Boolean {
        val langCode = context?.let { getAppLanguageCode(it) } ?: getSystemLanguageCode()
        return langCode.startsWith("en")
    }

    /**
     * 是否使用日文
     * @param context 可选，Context（为 null 时默认使用系统语言）
     */
    fun isJP(context: Context? = null): Boolean {
        val langCode = context?.let { getAppLanguageCode(it) } ?: getSystemLanguageCode()
        return langCode.startsWith("ja")
    }


    /**
     * 获取语言对应的国家代码（大写，如 en → US）
     */
    fun getCountryCodeForLanguage(languageCode: String): String {
        // Matches whole strings only: "zh-Hant" gives TW, but "zh-TW" or an unlisted code such as
        // "it" falls through to US.
        return when (languageCode) {
            "en" -> "US"
            "zh" -> "CN"
            "zh-Hant" -> "TW"
            "de" -> "DE"
            "fr" -> "FR"
            "ru" -> "RU"
            "es" -> "ES"
            "ja" -> "JP"
            "ko" -> "KR"
            "ar" -> "SA"
            else -> "US"
        }
    }


    // 语言代码 -> 本地化名称
    fun getFriendlyLanguageName(languageCode: String): String {
        // Unlisted tags are named in the default locale's language, e.g. "it" gives "Italian" when
        // the default is English.
        return when (languageCode) {
            "en-US", "en" -> "English"
            "en-GB" -> "English (UK)"
            "zh-CN", "zh-Hans", "zh" -> "简体中文"
            "zh-TW", "zh-HK", "zh-Hant" -> "繁体中文"
            "ja-JP", "ja" -> "日本語"
            "ko-KR", "ko" -> "한국어"
            "es-ES", "es" -> "Español"
            "fr-FR", "fr" -> "Français"
            "de-DE", "de" -> "Deutsch"
            "ru-RU", "ru" -> "Русский"
            "ar-SA", "ar" -> "العربية"
            else -> Locale.forLanguageTag(languageCode).displayName
        }
    }


}
