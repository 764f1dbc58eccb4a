package com.actions.bluetooth.ota

import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.standin.SpeakerStandIn
import com.actions.bluetooth.ota.ui.MainActivity
import com.actions.bluetooth.ota.utils.Constants
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun scansAndConnectsAtLaunch() {
        val server = Phone.startUpdateServer()
        Phone.grantAll()
        SPUtils.getInstance().put(Constants.KEY_PRIVACY_POLICY, true)
        val speakers = SpeakerStandIn.install()
        speakers.add("LE_UB_S1#Kitchen", "C0:FF:EE:00:00:01", 1, 65, 8, false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(Phone.runUntil(15000) { BleHelper.getInstance().currentConnectedDevice != null })
        Phone.run(2000)
        assertEquals("Kitchen", activity.binding.tvDeviceName.text.toString())
        assertEquals("80%", activity.binding.tvPower.text.toString())
        println(server.requests())
        server.close()
    }
}
