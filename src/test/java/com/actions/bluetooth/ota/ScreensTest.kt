/*
 * Drives the app's screens under Robolectric through the shared AppTest helpers: tests click or
 * touch a view, let queued work run with Phone.run or Phone.runUntil, then check views, toasts,
 * the intent a click started, or what the simulated speaker reports. A screen reached from another
 * one is built from the exact intent that screen started, so the app's extras carry over. The last
 * test counts the watchers on the shared current device around each screen's create and destroy.
 */
package com.actions.bluetooth.ota

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.SslErrorHandler
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.CallbackRegistry
import androidx.recyclerview.widget.RecyclerView
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.ui.AppUpdateActivity
import com.actions.bluetooth.ota.ui.DeviceInfoActivity
import com.actions.bluetooth.ota.ui.EQSettingActivity
import com.actions.bluetooth.ota.ui.HintActivity
import com.actions.bluetooth.ota.ui.MainActivity
import com.actions.bluetooth.ota.ui.OtaActivity
import com.actions.bluetooth.ota.ui.OtaHintActivity
import com.actions.bluetooth.ota.ui.PrivacyPolicyWebViewActivity
import com.actions.bluetooth.ota.ui.dialog.CustomEQDialog
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.ui.jieli.JieLiOtaActivity
import com.lxj.xpopup.impl.LoadingPopupView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** EQ, device info, the app update screen, the hint and the web view. */
class ScreensTest : AppTest() {
    @Test
    fun eqPresetsBandsAndSavedEqsReachTheSpeaker() {
        val speaker = addSpeaker()
        val main = connected(speaker)
        click(main.binding.ivEq)
        // Building from the intent the main screen actually started keeps whatever extras that
        // click put on it.
        val eq = open(EQSettingActivity::class.java, awaitStarted(main, EQSettingActivity::class.java))
        Phone.run(300)
        click(eq.binding.recyclerView.getChildAt(1))
        // The second preset row (index 1) sends its three values to the speaker; index 2, here 40,
        // is the band the treble slider drives, as the drag below shows.
        assertArrayEquals(intArrayOf(80, 50, 40), speaker.eq())

        val treble = eq.binding.eqTreble
        // One shared downTime makes the three events a single gesture: press at mid-slider, drag
        // to width - 1, the last pixel still inside the view, and lift there.
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to treble.width / 2f, MotionEvent.ACTION_MOVE to treble.width - 1f,
                MotionEvent.ACTION_UP to treble.width - 1f)) {
            treble.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, treble.height / 2f, 0))
        }
        Phone.run(500)
        // The drag takes that band from the preset's 40 to 100.
        assertEquals(100, speaker.eq()[2])

        click(eq.binding.saveAs)
        val dialog = popup(eq, CustomEQDialog::class.java)!!
        val name = dialog.findViewById<EditText>(R.id.et_name)
        click(dialog.findViewById(R.id.confirm))
        assertEquals(eq.getString(R.string.not_empty), toast())
        // A name equal to a built-in preset's label counts as taken, and the dialog must still be
        // showing afterwards.
        name.setText(eq.getString(R.string.eq_bass))
        click(dialog.findViewById(R.id.confirm))
        assertEquals(eq.getString(R.string.name_exists), toast())
        assertNotNull(popup(eq, CustomEQDialog::class.java))
        name.setText("Mine")
        click(dialog.findViewById(R.id.confirm))
        assertNull(popup(eq, CustomEQDialog::class.java))

        // A fresh EQ screen lists the saved entry first in its custom list, so the save outlived
        // the closed screen.
        val again = open(EQSettingActivity::class.java)
        Phone.run(300)
        val saved = again.binding.recyclerViewCustomEq.getChildAt(0) as TextView
        assertEquals("Mine", saved.text.toString())
        // Choosing preset 0 first means the final values can only come from the saved entry: 80,
        // 50, 100, which is preset 1 with the dragged treble, as the values stood at save time.
        click(again.binding.recyclerView.getChildAt(0))
        click(saved)
        assertArrayEquals(intArrayOf(80, 50, 100), speaker.eq())
    }

    @Test
    fun deviceInfoShowsVersionsAndNewTagsThatOpenTheUpdates() {
        Phone.setChannel("inner")
        val main = connected()
        click(main.binding.ivSetting)
        val info = open(DeviceInfoActivity::class.java, awaitStarted(main, DeviceInfoActivity::class.java))
        val b = info.binding
        // runUntil's result is not asserted here, so the assertTrue lines below are what fail if a
        // tag is still hidden at the 30000 limit.
        Phone.runUntil(30000) { b.newVersionTag.isShown && b.newAppVersionTag.isShown }
        assertEquals("Firmware: 10065", b.tvFirmwareVersion.text.toString())
        assertEquals("Model: S1", b.tvDeviceModel.text.toString())
        assertTrue(b.newVersionTag.isShown)
        assertTrue(b.newAppVersionTag.isShown)

        click(b.llNewVersionContent, 0)
        awaitStarted(info, OtaHintActivity::class.java)
        click(b.llNewAppVersionContent, 0)
        awaitStarted(info, AppUpdateActivity::class.java)
        click(b.policy)
        assertEquals("https://www.speaker-vendor.example/policies/",
            awaitStarted(info, PrivacyPolicyWebViewActivity::class.java).getStringExtra("webUrl"))

        // With every link to the speaker dropped, the firmware entry toasts device_disconnected
        // instead of opening the OTA hint.
        speakers.speaker("C0:FF:EE:00:00:01").disconnectAll()
        Phone.run(500)
        click(b.llNewVersionContent, 0)
        assertEquals(info.getString(R.string.device_disconnected), toast())
        connected()

        assertEquals(info.getString(R.string.sw_matrix), b.tvSwitchModel.text.toString())
        click(b.tvSwitchModel)
        val switch = awaitStarted(info, OtaActivity::class.java)
        assertTrue(switch.getBooleanExtra("switchModel", false))
        val ota = open(OtaActivity::class.java, switch)
        // runUntil returns whether the condition came true, so this fails if the switch OTA never
        // finishes its screen within 60000.
        assertTrue(Phone.runUntil(60000) { ota.isFinishing })
        assertEquals(2, speakers.speaker("C0:FF:EE:00:00:01").type())
        // Afterwards the speaker reports type 2, and the firmware line reads the trans_fw label
        // followed by 20066, where 10065 was shown before.
        assertTrue(ota.binding.tvFirmwareVersion.text.startsWith(ota.getString(R.string.trans_fw) + "20066"))
    }

    @Test
    fun theAppUpdateScreenDownloadsOrOpensTheStore() {
        Phone.setChannel("inner")
        val main = connected()
        // The main screen starts the update screen without any click; the new version it shows is
        // 1.1.0.
        val screen = open(AppUpdateActivity::class.java, awaitStarted(main, AppUpdateActivity::class.java))
        assertEquals("1.1.0", screen.binding.tvNewVersion.text.toString())
        assertTrue(screen.binding.tvUpdateContent.text.isNotEmpty())
        assertTrue(screen.binding.tvCancel.isShown)
        click(screen.binding.downLoad)
        awaitStarted(screen) { it.dataString == "${server.baseUrl()}/download?fileId=2&&fileType=apk" }
        click(screen.binding.upgrade)
        awaitStarted(screen) { it.dataString == "market://details?id=com.actions.bluetooth.ota" }

        val forced = open(AppUpdateActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AppUpdateActivity::class.java)
            .putExtra("isForce", true).putExtra("hintMsg", "plain text").putExtra("latestVersion", "2.0"))
        // isForce hides cancel, hintMsg is shown as given, and a back press leaves the screen
        // open.
        assertFalse(forced.binding.tvCancel.isShown)
        assertEquals("plain text", forced.binding.tvUpdateContent.text.toString())
        forced.onBackPressedDispatcher.onBackPressed()
        assertFalse(forced.isFinishing)
    }

    @Test
    fun outsideChinaTheStoreIsGooglePlayWithTheWebPageAsFallback() {
        val screen = open(AppUpdateActivity::class.java)
        assertFalse(screen.binding.downLoad.isShown)
        // With activity checking on, Robolectric throws when no activity matches a started intent,
        // which is the case of a phone without the store app; the app answers with the
        // install_googleplay toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        click(screen.binding.upgrade)
        assertEquals(screen.getString(R.string.install_googleplay), toast())
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false)
        click(screen.binding.upgrade)
        awaitStarted(screen) { it.`package` == "com.android.vending" }
    }

    @Test
    fun theHintShowsItsTextAndClosesWithTheSpeaker() {
        connected()
        val hint = open(HintActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HintActivity::class.java)
            .putExtra("hintTitle", "OTA Succeed").putExtra("hintMsg", "Done"))
        assertEquals("OTA Succeed", hint.binding.tv1.text.toString())
        assertEquals("Done", hint.binding.tvContent.text.toString())
        hint.onBackPressedDispatcher.onBackPressed()
        assertFalse(hint.isFinishing)
        // No looper run follows, so clearing the current device finishes the hint within this very
        // call.
        BleHelper.getInstance().setCurrentConnectedDevice(null)
        assertTrue(hint.isFinishing)
    }

    @Test
    fun theWebViewShowsLoadingAndRefusesBadCertificates() {
        val web = open(PrivacyPolicyWebViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PrivacyPolicyWebViewActivity::class.java)
            .putExtra("webUrl", "https://www.speaker-vendor.example/terms/"))
        val view = web.binding.wb
        assertEquals("https://www.speaker-vendor.example/terms/", shadowOf(view).lastLoadedUrl)
        // The page and SSL callbacks are invoked by hand on the client the activity set on its
        // WebView.
        val client = shadowOf(view).webViewClient
        client.onPageStarted(view, "https://www.speaker-vendor.example/terms/", null)
        assertNotNull(popup(web, LoadingPopupView::class.java))
        client.onPageFinished(view, "https://www.speaker-vendor.example/terms/")
        Phone.run(300)
        assertNull(popup(web, LoadingPopupView::class.java))
        var cancelled = false
        // The SslError argument is null, so the activity must cancel the load and toast ssl_error
        // without needing the error's details.
        client.onReceivedSslError(view, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, null)
        Phone.run(300)
        assertTrue(cancelled)
        assertEquals(web.getString(R.string.ssl_error), toast())
    }

    /** The screens watch the shared current speaker while open, and stop when they close. */
    @Test
    fun closedScreensStopWatchingTheSpeaker() {
        Robolectric.buildActivity(JieLiOtaActivity::class.java).setup().destroy()
        connected()
        val dataListeners = dataBackListeners()
        // The device's callback registry is read by reflection; its size and the data listener
        // count, taken once connected, form the baseline.
        val callbacks = callbacksField.get(BleHelper.getInstance().currentDevice) as CallbackRegistry<*, *, *>
        val watching = callbacks.copyCallbacks().size to dataListeners.size
        // The main screen last: it drops the link to scan again.
        for (screen in listOf(DeviceInfoActivity::class.java, OtaHintActivity::class.java, HintActivity::class.java,
                OtaActivity::class.java, JieLiOtaActivity::class.java, MainActivity::class.java)) {
            Robolectric.buildActivity(screen).setup().destroy()
            // Each screen must leave both counts at the baseline after destroy; the screen's
            // simple name is the failure message.
            assertEquals(screen.simpleName, watching, callbacks.copyCallbacks().size to dataListeners.size)
        }
    }
}
