/*
 * Checks rules that sit beside the screens: the language chosen for update texts, four-digit
 * version strings, app and firmware update checks, the double-tap guard and the device info
 * screen. The update checks turn the success and failure callbacks into a string and wait on Phone
 * until one of them has run. One test swaps in a temporary server with an older catalogue. It
 * closes that server but leaves the property pointing at it, so later checks find no server.
 */
package com.actions.bluetooth.ota

import android.view.View
import com.actions.bluetooth.ota.okgo.AppUpdateHelper
import com.actions.bluetooth.ota.okgo.FirmwareUpdateHelper
import com.actions.bluetooth.ota.okgo.LanguageJsonHelper
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.standin.UpdateServer
import com.actions.bluetooth.ota.ui.DeviceInfoActivity
import com.actions.bluetooth.ota.utils.OnFastClickListener
import com.actions.bluetooth.ota.utils.VersionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files

/** Rules of the update texts, versions, update checks, the double-tap guard and the channel. */
class RulesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun updateTextsFollowThePhonesLanguage() {
        // The English text is used by default. After setQualifiers, the phone's language picks its
        // entry.
        val text = """{"en":"Better","zh":"更好","ja":"より良い"}"""
        assertEquals("Better", LanguageJsonHelper.parseContent(text, app))
        RuntimeEnvironment.setQualifiers("zh")
        assertEquals("更好", LanguageJsonHelper.parseContent(text, app))
        // Without an entry for the current language, the English one is used.
        assertEquals("Only English", LanguageJsonHelper.parseContent("""{"en":"Only English"}""", app))
        RuntimeEnvironment.setQualifiers("ja")
        assertEquals("より良い", LanguageJsonHelper.parseContent(text, app))
        // Text that is not JSON, is broken, or has neither the language nor en comes back
        // unchanged. Null gives an empty string.
        assertEquals("plain words", LanguageJsonHelper.parseContent("plain words", app))
        assertEquals("{\"en\": broken", LanguageJsonHelper.parseContent("{\"en\": broken", app))
        assertEquals("{\"fr\":\"x\"}", LanguageJsonHelper.parseContent("{\"fr\":\"x\"}", app))
        assertEquals("", LanguageJsonHelper.parseContent(null, app))
    }

    @Test
    fun versionsAreDigitsPaddedOrCut() {
        // Only digits are kept, then left-padded with zeros or cut to the first four: v1.2 gives
        // 12 and then 0012, 123456 gives 1234, and no digits give 0000.
        assertEquals("0012", VersionUtils.formatVersionTo4Digits("v1.2"))
        assertEquals("1234", VersionUtils.formatVersionTo4Digits("123456"))
        assertEquals("0000", VersionUtils.formatVersionTo4Digits("beta"))
        assertEquals("0000", VersionUtils.formatVersionTo4Digits(null))
        // formatVersion pads to the given width, so 1.2.3 gives 00123.
        assertEquals("00123", VersionUtils.formatVersion("1.2.3", 5))
        assertEquals("000", VersionUtils.formatVersion("", 3))
    }

    private fun checkApp(): String {
        // The result stays none if neither callback runs within 30 s, which then fails the assert.
        var result = "none"
        AppUpdateHelper.getInstance().checkHasNewAPPUpdate(app, { result = "fail" }, { result = "found ${it.versionNumber}" })
        Phone.runUntil(30000) { result != "none" }
        return result
    }

    private fun firmwareInfo(model: String, type: String): String {
        var result = "none"
        // The current version passed is always 65.
        FirmwareUpdateHelper.getInstance().getFwInfo(app, model, "65", type, { result = "fail" }, { result = "found ${it.latestVersion}" })
        Phone.runUntil(30000) { result != "none" }
        return result
    }

    @Test
    fun updateChecksFindNewerVersionsOnlyAndFailWhenTheServerIsDown() {
        // App 1.1.0 and firmware 66 for S1 type 1 are found on the default server.
        assertEquals("found 1.1.0", checkApp())
        assertEquals("found 66", firmwareInfo("S1", "1"))
        assertEquals("found 56", firmwareInfo("dBmini", "1"))
        assertEquals("fail", firmwareInfo("DBMINI", "2"))

        val dir = Files.createTempDirectory("catalogue").toFile()
        dir.resolve("catalogue.json").writeText("""{"apps":[{"platform":"ANDROID","appName":"UB+SEEK","appVersionId":1,"versionCode":"1","versionNumber":"1.0.0"}],"firmware":[]}""")
        // use closes the temporary server after the block, but update.server keeps pointing at it.
        // Later checks therefore fail as if the server were down.
        UpdateServer.start(dir, 0).use { old ->
            System.setProperty("update.server", old.baseUrl())
            // This catalogue has only app 1.0.0 and no firmware. No newer app is found, and the
            // connected main screen starts no forced update.
            assertEquals("fail", checkApp())
            val main = connected()
            Phone.run(1000)
            assertTrue("no forced update without a newer version", startedSoFar(main).none { it.component?.className?.endsWith("OtaHintActivity") == true })
        }
        assertEquals("fail", checkApp())
        assertEquals("fail", firmwareInfo("S1", "1"))
    }

    @Test
    fun aSecondTapOnTheSameViewWithin600msIsDropped() {
        var taps = 0
        val listener = object : OnFastClickListener() {
            override fun fastClick(v: View) {
                taps++
            }
        }
        val a = View(app)
        val b = View(app)
        // A second tap on a within 600 ms is dropped. b is a different view, so its first tap
        // counts.
        listener.onClick(a)
        listener.onClick(a)
        assertEquals(1, taps)
        listener.onClick(b)
        assertEquals(2, taps)
        // After 620 ms of real time, the same view b is accepted again.
        Thread.sleep(620)
        listener.onClick(b)
        assertEquals(3, taps)
    }

    @Test
    fun outsideChinaDeviceInfoHasNoPolicyLinks() {
        connected()
        // With the default qualifiers the policy block is hidden and the switch-model view is
        // shown.
        val info = open(DeviceInfoActivity::class.java)
        assertFalse(info.binding.clPolicy.isShown)
        assertTrue(info.binding.tvSwitchModel.isShown)
    }
}
