/*
 * Checks the firmware update path from the main screen, through the hint screen, to the two
 * transfer screens. Tests connect a speaker with a given name and version, wait with awaitStarted
 * for the activity they expect, open it with that intent, and let Phone run until the transfer
 * finishes. The speaker's version afterwards shows whether it took the image. Both transfer
 * screens end by starting HintActivity, with hintMsg on success and hintTitle on error.
 */
package com.actions.bluetooth.ota

import android.content.Intent
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.ui.HintActivity
import com.actions.bluetooth.ota.ui.OtaActivity
import com.actions.bluetooth.ota.ui.OtaHintActivity
import com.actions.bluetooth.ota.ui.jieli.JieLiOtaActivity
import com.actions.bluetooth.ota.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The forced update, the OTA hint screen and both OTA transfers. */
class OtaTest : AppTest() {
    private fun app() = RuntimeEnvironment.getApplication()

    @Test
    fun aForcedUpdateOpensTheHintAndCancelExitsTheApp() {
        // An E2 at version 67 gets a forced update: the hint carries the force flag, and its
        // content names firmware 68.
        val main = connected(addSpeaker(name = "LE_UB_E2#Porch", version = 67))
        val hint = awaitStarted(main, OtaHintActivity::class.java)
        assertTrue(hint.getBooleanExtra(Constants.INTENT_EXTRA_OTA_FORCE, false))

        val screen = open(OtaHintActivity::class.java, hint)
        assertTrue(screen.binding.tvForceHint.isShown)
        assertTrue(screen.binding.tvUpdateContent.text.startsWith("E2 AAC firmware 68"))
        // Cancel on a forced hint finishes both the hint and the main screen.
        click(screen.binding.tvCancel)
        assertTrue(screen.isFinishing)
        assertTrue(main.isFinishing)
    }

    @Test
    fun theHintOpensTheOtaScreenWhichSwitchesTheSpeakerOnAndUpdatesIt() {
        // The speaker starts off. The OTA screen sends AA01EF, the on/off command, and the version
        // then goes from 65 to 66.
        val speaker = addSpeaker(off = true)
        connected(speaker)
        // The content is JSON keyed by language, and the English text is shown.
        val hint = open(OtaHintActivity::class.java, Intent(app(), OtaHintActivity::class.java)
            .putExtra(Constants.INTENT_EXTRA_OTA_CONTENT, "{\"en\":\"Better sound\",\"zh\":\"更好\"}"))
        assertEquals("Better sound", hint.binding.tvUpdateContent.text.toString())
        assertTrue(!hint.binding.tvForceHint.isShown)
        click(hint.binding.upgrade)
        val otaIntent = awaitStarted(hint, OtaActivity::class.java)

        val ota = open(OtaActivity::class.java, otaIntent)
        assertTrue(Phone.runUntil(60000) { speaker.version() == 66 })
        assertTrue(speaker.received().contains("AA01EF"))
        assertTrue(Phone.runUntil(3000) { ota.isFinishing })
        // The screen keeps the version it read before the update as the current one: 10066 latest,
        // 10065 current.
        assertEquals("Latest firmware: 10066\nCurrent firmware: 10065", ota.binding.tvFirmwareVersion.text.toString())
        val done = awaitStarted(ota, HintActivity::class.java)
        assertEquals(ota.getString(R.string.upgrade_succeed), done.getStringExtra("hintMsg"))
    }

    @Test
    fun aSpeakerThatRefusesTheUpdateEndsInTheErrorHint() {
        // With refuseOta(5), the transfer ends in the ota_error hint and the version stays 65.
        val speaker = addSpeaker().refuseOta(5)
        connected(speaker)
        val ota = open(OtaActivity::class.java)
        assertTrue(Phone.runUntil(60000) { ota.isFinishing })
        val error = awaitStarted(ota, HintActivity::class.java)
        assertEquals(ota.getString(R.string.ota_error), error.getStringExtra("hintTitle"))
        assertEquals(65, speaker.version())
    }

    @Test
    fun aDbminiIsUpdatedThroughTheJieLiLibrary() {
        // A DBMINI name goes through the JieLi screen, which shows the model as dBmini, and the
        // version moves from 55 to 56.
        val speaker = addSpeaker(name = "UB DBMINI#Desk", version = 55)
        connected(speaker)
        val hint = open(OtaHintActivity::class.java)
        click(hint.binding.upgrade)
        val jieli = awaitStarted(hint, JieLiOtaActivity::class.java)

        val ota = open(JieLiOtaActivity::class.java, jieli)
        assertEquals("Model: dBmini", ota.binding.tvDeviceModel.text.toString())
        assertTrue(Phone.runUntil(90000) { ota.isFinishing })
        assertEquals(56, speaker.version())
        assertEquals(ota.getString(R.string.upgrade_succeed), awaitStarted(ota, HintActivity::class.java).getStringExtra("hintMsg"))
    }

    @Test
    fun aJieLiTransferTheSpeakerRefusesEndsInTheErrorHint() {
        val speaker = addSpeaker(name = "UB DBMINI#Desk", version = 55).refuseOta(4)
        connected(speaker)
        val ota = open(JieLiOtaActivity::class.java)
        assertTrue(Phone.runUntil(90000) { ota.isFinishing })
        assertEquals(ota.getString(R.string.ota_error), awaitStarted(ota, HintActivity::class.java).getStringExtra("hintTitle"))
        assertEquals(55, speaker.version())
        // After a refused JieLi transfer the version stays 55 and the speaker is still connected.
        assertTrue(BleHelper.getInstance().currentConnectedDevice != null)
    }
}
