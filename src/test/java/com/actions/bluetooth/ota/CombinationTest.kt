/*
 * Drives the speaker combination screen that opens from a connected main screen, and checks the
 * roles the test speakers end up with. Each test builds the main screen into main and taps its
 * change-mode button. It then builds the combination activity itself from the intent the main
 * screen started for a result, and lets Phone run so the list fills. Tapping a row toggles its
 * selection, and the selection decides which of the OK, TWS and Matrix buttons appear. Tests that
 * form a group hand the finished screen's result back to main through returnToMain, so main must
 * be set first, and then wait for the main screen to show the group.
 */
package com.actions.bluetooth.ota

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.ui.DeviceCombinationActivity
import com.actions.bluetooth.ota.ui.MainActivity
import com.actions.bluetooth.ota.ui.dialog.DiscoverFailDialog
import com.actions.bluetooth.ota.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The combination screen. */
class CombinationTest : AppTest() {
    /**
     * Being lateinit, this must be set by combination() or by the test itself before returnToMain
     * reads it.
     */
    private lateinit var main: MainActivity

    /** The main screen connected to a playing S1, then the combination screen opened from it. */
    private fun combination(vararg others: Triple<String, String, Int>, tws: Int = 0): DeviceCombinationActivity {
        // The connected S1 is playing, with TWS role tws and matrix role 0. Passing tws = 1 gives
        // it the TWS group that the last test breaks.
        main = connected(addSpeaker().setPlaying(true).setRoles(tws, 0))
        // Every extra speaker gets power 3, and only the first speaker is passed to connected().
        for ((name, mac, type) in others) addSpeaker(name, mac, type, power = 3)
        click(main.binding.ivChangeMode)
        // Robolectric only records the started intent, so the screen is built by hand from it and
        // taken through setup().
        val request = shadowOf(main).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(DeviceCombinationActivity::class.java, request.intent).setup().get()
        // Three seconds of Phone time let the new screen fill its list before rows are read.
        Phone.run(3000)
        return screen
    }

    private fun rows(screen: DeviceCombinationActivity): List<View> {
        val list = screen.binding.recyclerView
        // Keeps only children that hold a speaker name view. A RecyclerView has no child for a row
        // that is off screen, which is why one test asks for a taller screen.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.tv_speaker_name) != null }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The screen closes with the chosen MACs; the main screen scans and connects one of them. */
    private fun returnToMain(screen: DeviceCombinationActivity) {
        // Waits up to eight seconds for the screen to finish and fails if it does not.
        assertTrue(Phone.runUntil(8000) { screen.isFinishing })
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Robolectric does not pass results between activities, so the result is handed to main as
        // the answer to the combination screen's intent.
        shadowOf(main).receiveResult(screen.intent, result.resultCode, result.resultIntent)
    }

    @Test
    fun theListShowsEachSpeakerAndTheButtonsFollowTheSelection() {
        val screen = combination(Triple("LE_UB_S2#Desk", "C0:FF:EE:00:00:02", 2), Triple("LE_UB_DB#Hall", "C0:FF:EE:00:00:03", 2))
        // Hall is switched off after it was added, so only its row shows the off tag.
        speakers.speaker("C0:FF:EE:00:00:03").setOff(true)
        // The list takes in new advertisements every two seconds of real time.
        Phone.run(600)
        Thread.sleep(2100)
        Phone.run(500)
        val rows = rows(screen)
        // Names lose their LE_ prefix, and the connected speaker comes first.
        assertEquals(listOf("UB_S1#Kitchen", "UB_S2#Desk", "UB_DB#Hall"), rows.map { text(it, R.id.tv_speaker_name) })
        assertTrue(rows[0].findViewById<View>(R.id.item_content).isSelected)
        assertEquals("80%", text(rows[0], R.id.tv_power))
        // Type 2 speakers read MATRIX, while the connected S1 shows AAC.
        assertEquals(listOf("AAC", "MATRIX", "MATRIX"), rows.map { text(it, R.id.tvDeviceType) })
        assertEquals("SINGLE", text(rows[0], R.id.tv_is_tws))
        assertEquals(listOf(false, false, true), rows.map { it.findViewById<View>(R.id.tv_off_tag).isShown })

        val b = screen.binding
        assertFalse(b.tvOk.isShown || b.tvTws.isShown || b.tvMatrix.isShown)
        // A tap toggles a row. One selected row shows OK, and two selected rows show TWS.
        click(rows(screen)[0])
        assertTrue(b.tvOk.isShown && !b.tvTws.isShown)
        click(rows(screen)[1])
        assertTrue(b.tvTws.isShown && !b.tvOk.isShown)
        click(rows(screen)[2])
        assertTrue("two of three are MATRIX: still TWS", b.tvTws.isShown && !b.tvMatrix.isShown)
        // Deselecting the S1 leaves the two MATRIX speakers, which still show TWS.
        click(rows(screen)[0])
        assertTrue(b.tvTws.isShown)
    }

    @Test
    fun okSwitchesToTheChosenSpeakerWithTheSourceAndThePlayback() {
        val screen = combination(Triple("LE_UB_S2#Desk", "C0:FF:EE:00:00:02", 1))
        val desk = speakers.speaker("C0:FF:EE:00:00:02")
        // Selecting Desk alone brings up OK.
        click(rows(screen)[1])
        click(screen.binding.tvOk, 3000)
        // The app now talks to Desk, which was told through command 0x0B, framed as AA...EF, to
        // bond with the source 11:22:33:44:55:66.
        assertEquals(desk.mac(), BleHelper.getInstance().currentConnectedDevice!!.mac)
        assertTrue(desk.received().contains("AA0B112233445566EF"))
        // After more than five seconds of real time, Desk plays, the screen has finished and the
        // S1 has no links left.
        Thread.sleep(5200)
        Phone.run(500)
        assertTrue(desk.playing())
        assertTrue(screen.isFinishing)
        assertEquals(0, speakers.speaker("C0:FF:EE:00:00:01").connectedLinks())
    }

    @Test
    fun twoSpeakersBecomeATwsPairAndTheMainScreenConnectsOne() {
        val screen = combination(Triple("LE_UB_S2#Desk", "C0:FF:EE:00:00:02", 1))
        for (i in rows(screen).indices) click(rows(screen)[i])
        click(screen.binding.tvTws, 1000)
        // The connected S1 gets TWS role 1 and Desk gets role 2.
        assertEquals(1, speakers.speaker("C0:FF:EE:00:00:01").tws())
        assertEquals(2, speakers.speaker("C0:FF:EE:00:00:02").tws())
        returnToMain(screen)
        // The main screen connects one of the two and shows the TWS badge within 15 s.
        assertTrue(Phone.runUntil(15000) { main.binding.tvIsTws.isShown })
        assertTrue(BleHelper.getInstance().currentConnectedDevice!!.mac in listOf("C0:FF:EE:00:00:01", "C0:FF:EE:00:00:02"))
    }

    @Test
    fun threeMatrixSpeakersBecomeAMatrixLedByTheCurrentOne() {
        // The screen is built by hand here rather than through combination(), because all three
        // speakers are type 2 and the S1 is not set playing.
        main = connected(addSpeaker(type = 2))
        addSpeaker("LE_UB_S2#Desk", "C0:FF:EE:00:00:02", 2)
        addSpeaker("LE_UB_DB#Hall", "C0:FF:EE:00:00:03", 2)
        click(main.binding.ivChangeMode)
        val screen = Robolectric.buildActivity(DeviceCombinationActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()
        Phone.run(3000)
        for (i in rows(screen).indices) click(rows(screen)[i])
        click(screen.binding.tvMatrix, 1000)
        // The current speaker leads with matrix 1, and the others get 2.
        assertEquals(listOf(1, 2, 2), speakers.speakers().map { it.matrix() })
        returnToMain(screen)
        // The result lists all three MACs in list order.
        assertEquals(listOf("C0:FF:EE:00:00:01", "C0:FF:EE:00:00:02", "C0:FF:EE:00:00:03"),
            shadowOf(screen).resultIntent.getStringArrayListExtra(Constants.INTENT_EXTRA_SEARCH_DEVICE_MAC))
        assertTrue(Phone.runUntil(15000) { main.binding.tvIsMatrix.isShown })
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    fun aMatrixTakesOnlyMatrixSpeakersAndGoesOnWithoutOneThatCannotBeReached() {
        // The tall screen from @Config lets all six rows exist as RecyclerView children.
        val screen = combination(Triple("LE_UB_S2#Desk", "C0:FF:EE:00:00:02", 1), Triple("LE_UB_E2#Porch", "C0:FF:EE:00:00:03", 1),
            Triple("LE_UB_DB#Hall", "C0:FF:EE:00:00:04", 2), Triple("LE_UB_S2#Den", "C0:FF:EE:00:00:05", 2),
            Triple("LE_UB_S1#Attic", "C0:FF:EE:00:00:06", 2))
        speakers.speaker("C0:FF:EE:00:00:06").refuseConnections(true)
        // Kitchen, Desk and Porch are not all type 2, so Matrix turns them down with a toast and
        // the screen stays open.
        for (i in 0..2) click(rows(screen)[i])
        click(screen.binding.tvMatrix)
        assertEquals(screen.getString(R.string.select_a_device), toast())
        assertFalse(screen.isFinishing)

        // Tapping rows 0 to 5 toggles rows 0 to 2 off and rows 3 to 5 on. That leaves Hall, Den
        // and Attic, all of type 2.
        for (i in 0..5) click(rows(screen)[i])
        click(screen.binding.tvMatrix, 1000)
        returnToMain(screen)
        // Hall leads with 1 and Den gets 2. Attic refuses connections and stays at 0, while the
        // others still form the matrix.
        assertEquals(listOf(0, 0, 0, 1, 2, 0), speakers.speakers().map { it.matrix() })
    }

    @Test
    fun aGroupIsBrokenFromItsRowAndAnEmptyScanOffersRetry() {
        val screen = combination(tws = 1)
        val kitchen = speakers.speaker("C0:FF:EE:00:00:01")
        // Breaking the group from its row clears the S1's TWS role within two seconds.
        click(rows(screen)[0].findViewById(R.id.tv_tws_break), 2000)
        assertEquals(0, kitchen.tws())

        // With no speakers and no current device, a fresh screen started without an intent finds
        // nothing.
        speakers.speakers().forEach { speakers.remove(it) }
        BleHelper.getInstance().setCurrentConnectedDevice(null)
        click(screen.binding.back)
        val empty = Robolectric.buildActivity(DeviceCombinationActivity::class.java).setup().get()
        // After 11 s the fail popup shows, and cancelling it leaves the searching progress bar
        // shown.
        Phone.run(11000)
        click(popup(empty, DiscoverFailDialog::class.java)!!.findViewById(R.id.tv_cancel))
        assertTrue(empty.binding.pbSearching.isShown)
    }
}
