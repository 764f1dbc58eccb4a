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

/** Jobs 13 to 16: the forced update, the OTA hint screen and both OTA transfers. */
class OtaTest : AppTest() {
    private fun app() = RuntimeEnvironment.getApplication()

    @Test
    fun aForcedUpdateOpensTheHintAndCancelExitsTheApp() {
        val main = connected(addSpeaker(name = "LE_UB_E2#Porch", version = 67))
        val hint = started(main)!!
        assertEquals(OtaHintActivity::class.java.name, hint.component!!.className)
        assertTrue(hint.getBooleanExtra(Constants.INTENT_EXTRA_OTA_FORCE, false))

        val screen = open(OtaHintActivity::class.java, hint)
        assertTrue(screen.binding.tvForceHint.isShown)
        assertTrue(screen.binding.tvUpdateContent.text.startsWith("E2 AAC firmware 68"))
        click(screen.binding.tvCancel)
        assertTrue(screen.isFinishing)
        assertTrue(main.isFinishing)
    }

    @Test
    fun theHintOpensTheOtaScreenWhichSwitchesTheSpeakerOnAndUpdatesIt() {
        val speaker = addSpeaker(off = true)
        connected(speaker)
        val hint = open(OtaHintActivity::class.java, Intent(app(), OtaHintActivity::class.java)
            .putExtra(Constants.INTENT_EXTRA_OTA_CONTENT, "{\"en\":\"Better sound\",\"zh\":\"更好\"}"))
        assertEquals("Better sound", hint.binding.tvUpdateContent.text.toString())
        assertTrue(!hint.binding.tvForceHint.isShown)
        click(hint.binding.upgrade)
        val otaIntent = started(hint)!!
        assertEquals(OtaActivity::class.java.name, otaIntent.component!!.className)

        val ota = open(OtaActivity::class.java, otaIntent)
        assertTrue(Phone.runUntil(20000) { speaker.version() == 66 })
        assertTrue(speaker.received().contains("AA01EF"))
        assertTrue(Phone.runUntil(3000) { ota.isFinishing })
        assertEquals("Latest firmware: 10066\nCurrent firmware: 10065", ota.binding.tvFirmwareVersion.text.toString())
        val done = started(ota)!!
        assertEquals(HintActivity::class.java.name, done.component!!.className)
        assertEquals(ota.getString(R.string.upgrade_succeed), done.getStringExtra("hintMsg"))
    }

    @Test
    fun aSpeakerThatRefusesTheUpdateEndsInTheErrorHint() {
        val speaker = addSpeaker().refuseOta(5)
        connected(speaker)
        val ota = open(OtaActivity::class.java)
        assertTrue(Phone.runUntil(20000) { ota.isFinishing })
        val error = started(ota)!!
        assertEquals(HintActivity::class.java.name, error.component!!.className)
        assertEquals(ota.getString(R.string.ota_error), error.getStringExtra("hintTitle"))
        assertEquals(65, speaker.version())
    }

    @Test
    fun aDbminiIsUpdatedThroughTheJieLiLibrary() {
        val speaker = addSpeaker(name = "UB DBMINI#Desk", version = 55)
        connected(speaker)
        val hint = open(OtaHintActivity::class.java)
        click(hint.binding.upgrade)
        val jieli = started(hint)!!
        assertEquals(JieLiOtaActivity::class.java.name, jieli.component!!.className)

        val ota = open(JieLiOtaActivity::class.java, jieli)
        assertEquals("Model: dBmini", ota.binding.tvDeviceModel.text.toString())
        assertTrue(Phone.runUntil(30000) { ota.isFinishing })
        assertEquals(56, speaker.version())
        assertEquals(ota.getString(R.string.upgrade_succeed), started(ota)!!.getStringExtra("hintMsg"))
    }

    @Test
    fun aJieLiTransferTheSpeakerRefusesEndsInTheErrorHint() {
        val speaker = addSpeaker(name = "UB DBMINI#Desk", version = 55).refuseOta(4)
        connected(speaker)
        val ota = open(JieLiOtaActivity::class.java)
        assertTrue(Phone.runUntil(30000) { ota.isFinishing })
        assertEquals(ota.getString(R.string.ota_error), started(ota)!!.getStringExtra("hintTitle"))
        assertEquals(55, speaker.version())
        assertTrue(BleHelper.getInstance().currentConnectedDevice != null)
    }
}
