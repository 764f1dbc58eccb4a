/*
 * Checks the main screen against test speakers: the first connection and the requests it makes, a
 * failed scan and its retry, what the screen shows for a speaker's state, and the controls that
 * send commands. Each test adds speakers and connects or launches the main screen. It then taps
 * views or popups found with popup() and advances Phone time. Finally it compares the speaker's
 * recorded commands and state with what the views show. Replies the speaker sends with sendReport
 * reach the views only after Phone has run.
 */
package com.actions.bluetooth.ota

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.ui.dialog.ControlVolumeDialog
import com.actions.bluetooth.ota.ui.dialog.DiscoverFailDialog
import com.actions.bluetooth.ota.ui.dialog.HintDialog
import com.actions.bluetooth.ota.ui.dialog.HistoryDevicesDialog
import com.actions.bluetooth.ota.widge.VolumeControlView
import com.lxj.xpopup.impl.LoadingPopupView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Scan and connect, the main screen and its controls, history devices and groups. */
class MainScreenTest : AppTest() {
    @Test
    fun connectsTheFirstSpeakerFoundAndAsksForItsInfo() {
        val speaker = addSpeaker()
        addSpeaker("LE_UB_S2#Desk", "C0:FF:EE:00:00:02")
        val activity = connected(speaker)
        assertEquals(speaker.mac(), BleHelper.getInstance().currentConnectedDevice!!.mac)
        // The first speaker found is asked for types 0x02, 0x0C, 0x08 and 0x0A, which are the
        // reply types ProtocolTest reads as status, bond, firmware and history. The second speaker
        // gets no link.
        assertTrue(speaker.lastCommandTypes().containsAll(listOf(0x02, 0x0C, 0x08, 0x0A)))
        assertEquals(0, speakers.speaker("C0:FF:EE:00:00:02").connectedLinks())
        assertFalse(activity.searchingDialog!!.isShow)
        // The firmware check for model S1, type 1, reaches the update server within 30 s.
        assertTrue(Phone.runUntil(30000) { server.requests().contains("/firmware-info?model=S1&type=1") })
    }

    @Test
    fun nothingFoundShowsTheFailPopupAndRetryFindsTheSpeaker() {
        val activity = launch()
        // Eleven seconds without a speaker bring up the discover-fail popup. Cancelling it leaves
        // the search_fail text.
        Phone.run(11000)
        click(popup(activity, DiscoverFailDialog::class.java)!!.findViewById(R.id.tv_cancel))
        assertEquals(activity.getString(R.string.search_fail), activity.binding.tvSearching.text.toString())

        // Retry scans again and connects the speaker added since.
        addSpeaker()
        click(activity.binding.tvRetry)
        assertTrue(Phone.runUntil(15000) { BleHelper.getInstance().currentConnectedDevice != null })
    }

    @Test
    fun theMainScreenShowsTheSpeaker() {
        // Only the part after the last # is shown as the name. Power 2 reads 20% in red, the
        // battery view shows charging, and the pause icon shows that it plays.
        val speaker = addSpeaker(name = "LE_UB_S1#Living#Kitchen", power = 2).setCharging(true).setPlaying(true).setRoles(1, 0)
        val activity = connected(speaker)
        val b = activity.binding
        assertEquals("Kitchen", b.tvDeviceName.text.toString())
        assertEquals("20%", b.tvPower.text.toString())
        assertEquals(Color.RED, b.tvPower.currentTextColor)
        assertTrue(b.batterView.charging)
        assertEquals(R.drawable.icon_pause, shadowOf(b.ivPlayPause.drawable).createdFromResId)
        assertEquals("Alice's phone", b.tvSoundSourceName.text.toString())
        assertTrue(b.ivHasConnectClassics.isShown)
        assertTrue(b.tvIsTws.isShown)
        assertFalse(b.tvIsMatrix.isShown)
        assertTrue(b.lrChange.isShown)
        assertTrue(b.ivEq.isShown)
        // There is no colour filter while the speaker is on. An off report of type 0x01 selects
        // the power button and adds a filter.
        assertNull(b.ivDeviceImage.colorFilter)

        speaker.setOff(true).sendReport(0x01, 1)
        Phone.run(500)
        assertTrue(b.ivOnOff.isSelected)
        assertNotNull(b.ivDeviceImage.colorFilter)
    }

    @Test
    fun playPauseNextAndPreviousReachTheSpeaker() {
        val speaker = addSpeaker()
        val activity = connected(speaker)
        // The speaker starts paused, so one tap makes it play and turns the icon to pause. Play,
        // next and previous send 0x04, 0x05 and 0x06.
        click(activity.binding.ivPlayPause)
        assertTrue(speaker.playing())
        assertEquals(R.drawable.icon_pause, shadowOf(activity.binding.ivPlayPause.drawable).createdFromResId)
        click(activity.binding.ivNext)
        click(activity.binding.ivPrevious)
        assertEquals(listOf(0x04, 0x05, 0x06), speaker.lastCommandTypes().takeLast(3))
    }

    @Test
    fun theVolumeDialSendsTheVolumeAndFollowsTheSpeaker() {
        val speaker = addSpeaker().setVolume(10)
        val activity = connected(speaker)
        click(activity.binding.ivVolume)
        // The dial starts at the speaker's volume of 10, read from its private temperature field.
        val dial = popup(activity, ControlVolumeDialog::class.java)!!.findViewById<VolumeControlView>(R.id.volume_seek_bar)
        assertEquals(10, temperature(dial))

        // A quarter turn clockwise from the right of the centre to below it.
        val cx = dial.width / 2f
        val cy = dial.height / 2f
        val t = SystemClock.uptimeMillis()
        // In view coordinates y grows downward, so going from (cx+50, cy) through the diagonal to
        // (cx, cy+50) turns clockwise.
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, cx + 50, cy), Triple(MotionEvent.ACTION_MOVE, cx + 35, cy + 35),
                Triple(MotionEvent.ACTION_MOVE, cx, cy + 50), Triple(MotionEvent.ACTION_UP, cx, cy + 50))) {
            // Each event is built with MotionEvent.obtain(downTime, eventTime, action, x, y,
            // metaState), with both times equal.
            dial.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
        Phone.run(500)
        // The volume sent matches the dial and has risen above 10.
        assertEquals(temperature(dial), speaker.volume())
        assertTrue(speaker.volume() > 10)

        // A volume report of 3 from the speaker moves the dial back to 3.
        speaker.sendReport(0x03, 3)
        Phone.run(300)
        assertEquals(3, temperature(dial))
    }

    /**
     * Reads the private field by reflection, so renaming that field breaks this test.
     */
    private fun temperature(dial: VolumeControlView): Int =
        VolumeControlView::class.java.getDeclaredField("temperature").apply { isAccessible = true }.getInt(dial)

    @Test
    fun powerWaitsForTheSpeakersAnswerOrGivesUpAfterTenSeconds() {
        val speaker = addSpeaker()
        val activity = connected(speaker)
        // With no wait after the tap, the loading popup is still up. After 700 ms the speaker is
        // off, the popup is gone and the power button is selected.
        click(activity.binding.ivOnOff, 0)
        assertTrue(popup(activity, LoadingPopupView::class.java)!!.isShow)
        Phone.run(700)
        assertTrue(speaker.isOff())
        assertNull(popup(activity, LoadingPopupView::class.java))
        assertTrue(activity.binding.ivOnOff.isSelected)

        // A silent speaker never answers. The popup is still there after 5000 ms and is gone after
        // 5500 ms more, 10.5 s in all, with the later_try toast.
        speaker.silent(true)
        click(activity.binding.ivOnOff, 5000)
        assertNotNull(popup(activity, LoadingPopupView::class.java))
        Phone.run(5500)
        assertNull(popup(activity, LoadingPopupView::class.java))
        assertEquals(activity.getString(R.string.later_try), toast())
    }

    @Test
    fun historyDevicesPairUnpairAndBond() {
        val speaker = addSpeaker()
        val activity = connected(speaker)
        click(activity.binding.ivMoreHistory)
        var history = popup(activity, HistoryDevicesDialog::class.java)!!
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // The names shown are the sources the speaker remembers.
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_device_name).text.toString() }
        assertEquals(listOf("Alice's phone", "Office PC"), names)

        // Tapping the second entry pairs with 11:22:33:44:55:77, shows the connecting toast and
        // closes the dialog.
        click(list.getChildAt(1))
        assertEquals("11:22:33:44:55:77", speaker.pairedMac())
        assertEquals(activity.getString(R.string.connecting), toast())
        assertNull(popup(activity, HistoryDevicesDialog::class.java))

        click(activity.binding.ivMoreHistory)
        history = popup(activity, HistoryDevicesDialog::class.java)!!
        // Tapping the first entry afterwards leaves no paired MAC.
        click(history.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0))
        assertNull(speaker.pairedMac())

        click(activity.binding.ivMoreHistory)
        // The bond button sends command 0x0D and shows the start_bond toast.
        click(popup(activity, HistoryDevicesDialog::class.java)!!.findViewById(R.id.bond_class_bluetooth))
        assertEquals(0x0D, speaker.lastCommandTypes().last())
        assertEquals(activity.getString(R.string.start_bond), toast())

        // Already bonded with the phone and no sources remembered: connect by hand.
        val adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:EE:00:00:01")))
        speaker.setHistory(emptyList())
        click(activity.binding.ivMoreHistory)
        click(popup(activity, HistoryDevicesDialog::class.java)!!.findViewById(R.id.bond_class_bluetooth))
        val hint = popup(activity, HintDialog::class.java)!!
        // The hint text is manually_connect followed by the speaker's listed name.
        assertEquals(activity.getString(R.string.manually_connect) + ": UB_S1#Kitchen", hint.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun aSpeakerThatRefusesTheConnectionLeavesRetry() {
        // A speaker that refuses every connection leaves no current device after five seconds,
        // with retry shown and the search_fail text.
        addSpeaker().refuseConnections(true)
        val activity = launch()
        Phone.run(5000)
        assertNull(BleHelper.getInstance().currentConnectedDevice)
        assertTrue(activity.binding.tvRetry.isShown)
        assertEquals(activity.getString(R.string.search_fail), activity.binding.tvSearching.text.toString())
    }

    @Test
    fun theClassicSourceAndTheGroupsCanBeLeft() {
        val speaker = addSpeaker().setRoles(1, 1)
        val activity = connected(speaker)
        val b = activity.binding
        // Tapping the classic-source icon clears the pair status and hides the icon.
        click(b.ivHasConnectClassics)
        assertEquals(0, speaker.pairStatus())
        assertFalse(b.ivHasConnectClassics.isShown)

        // The TWS and matrix badges ask first. The role stays until confirm is tapped in the hint
        // dialog, then drops to 0 and the badge hides.
        click(b.tvIsTws)
        assertEquals(1, speaker.tws())
        click(popup(activity, HintDialog::class.java)!!.findViewById(R.id.confirm))
        assertEquals(0, speaker.tws())
        assertFalse(b.tvIsTws.isShown)

        click(b.tvIsMatrix)
        click(popup(activity, HintDialog::class.java)!!.findViewById(R.id.confirm))
        assertEquals(0, speaker.matrix())
        assertFalse(b.tvIsMatrix.isShown)
    }

    @Test
    fun theTrackTogglesBetweenLeftAndRight() {
        val speaker = addSpeaker().setRoles(1, 0)
        val activity = connected(speaker)
        // TWS role 1 starts on the left-track icon. One tap sets track 3 and shows the right-track
        // icon.
        assertEquals(R.drawable.current_l, shadowOf(activity.binding.lrChange.drawable).createdFromResId)
        click(activity.binding.lrChange)
        assertEquals(3, speaker.soundTrack())
        assertEquals(R.drawable.current_r, shadowOf(activity.binding.lrChange.drawable).createdFromResId)
    }
}
