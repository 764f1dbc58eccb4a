/*
 * Checks what the app does at launch under Robolectric. Tests set the phone up where needed
 * (channel, permissions, location mode, Bluetooth adapter), launch the app and let queued work run
 * with Phone.run. They then read dialogs, saved preferences, the requests the server received and
 * the intents that were started. The inner channel holds back scanning and the update check until
 * the privacy policy is agreed, while the other channels do both at once.
 */
package com.actions.bluetooth.ota

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.ui.AppUpdateActivity
import com.actions.bluetooth.ota.ui.dialog.PrivacyPolicyDialog
import com.actions.bluetooth.ota.ui.dialog.RequirePermissionHintDialog
import com.actions.bluetooth.ota.utils.Constants
import com.blankj.utilcode.util.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start, the privacy policy, permissions and the Bluetooth and location switches. */
class StartTest : AppTest() {
    @Test
    fun innerChannelAsksForThePolicyFirstAndAgreeingChecksForAnAppUpdate() {
        Phone.setChannel("inner")
        addSpeaker()
        val activity = launch(policyAccepted = false)
        Phone.run(2000)
        val policy = popup(activity, PrivacyPolicyDialog::class.java)!!
        assertNull("no scan before the policy is agreed", BleHelper.getInstance().currentConnectedDevice)
        // The dialog has had 2000 of looper time, yet no check-update request has reached the
        // server.
        assertTrue(server.requests().none { it.contains("check-update") })

        // R.id.upgrade is the dialog's agree button: it saves KEY_PRIVACY_POLICY as true, closes
        // the dialog and sends the update check, after which the update screen starts.
        click(policy.findViewById(R.id.upgrade))
        assertTrue(SPUtils.getInstance().getBoolean(Constants.KEY_PRIVACY_POLICY))
        assertNull(popup(activity, PrivacyPolicyDialog::class.java))
        awaitStarted(activity, AppUpdateActivity::class.java)
        assertTrue(server.requests().any { it.startsWith("/api/app-version/check-update?platform=ANDROID") })
    }

    @Test
    fun disagreeingExits() {
        Phone.setChannel("inner")
        val activity = launch(policyAccepted = false)
        Phone.run(500)
        // Turns System.exit into a SecurityException that carries the status; every other
        // permission check passes, so installing this manager and later removing it still work.
        val exit = object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: java.security.Permission?) {}
        }
        System.setSecurityManager(exit)
        try {
            // performClick runs the handler inside this call; returning normally means no exit
            // happened, which the AssertionError then reports.
            popup(activity, PrivacyPolicyDialog::class.java)!!.findViewById<View>(R.id.tv_cancel).performClick()
            throw AssertionError("disagree did not exit")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            // Cleared in finally, so the manager never outlives this test, whichever branch ran.
            System.setSecurityManager(null)
        }
    }

    @Test
    fun otherChannelsScanAtLaunchAndCheckForAnAppUpdate() {
        val activity = connected()
        assertNull(popup(activity, PrivacyPolicyDialog::class.java))
        // The scan at launch has already made the added speaker the current device, identified by
        // its MAC.
        assertEquals("C0:FF:EE:00:00:01", BleHelper.getInstance().currentConnectedDevice!!.mac)
        awaitStarted(activity, AppUpdateActivity::class.java)
    }

    @Test
    fun withoutPermissionsTheHintAsksAndADenialForGoodLeadsToTheSettings() {
        // Two permissions are denied by two routes: BLUETOOTH_SCAN through the AppTest helper, and
        // fine location on the application shadow.
        deny(android.Manifest.permission.BLUETOOTH_SCAN)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        addSpeaker()
        val activity = launch()
        Phone.run(3000)
        assertTrue(activity.binding.openPermissionHint.isShown)
        assertNull(BleHelper.getInstance().currentConnectedDevice)

        click(activity.binding.openPermission)
        // utilcode asks through its own screen; the user refuses and does not want to be asked again.
        val request = awaitStarted(activity) { it.component?.className?.endsWith("UtilsTransActivity") == true }
        @Suppress("UNCHECKED_CAST")
        val asking = Robolectric.buildActivity(Class.forName(request.component!!.className) as Class<Activity>, request).setup().get()
        val asked = shadowOf(asking).lastRequestedPermission
        // Only fine location is requested, although BLUETOOTH_SCAN was denied as well.
        assertEquals(listOf(android.Manifest.permission.ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // Answering the recorded request code with DENIED is what makes the app offer the settings
        // route.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        Phone.run(500)
        val hint = popup(activity, RequirePermissionHintDialog::class.java)!!
        assertEquals(RequirePermissionHintDialog.PermissionType.ALL_PERMISSION_DENIED_TO_SETTING, hint.permissionType)
        click(hint.findViewById(R.id.confirm))
        val settings = awaitStarted(activity) { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals("package:com.actions.bluetooth.ota", settings.dataString)
    }

    @Test
    fun locationOffSendsToTheLocationSettings() {
        val app = RuntimeEnvironment.getApplication()
        // Location mode is switched off before launch, so the hint click below picks the location
        // case.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
        val activity = launch()
        Phone.run(500)
        click(activity.binding.openPermission)
        val hint = popup(activity, RequirePermissionHintDialog::class.java)!!
        assertEquals(RequirePermissionHintDialog.PermissionType.LOCATION_ON_OFF, hint.permissionType)
        click(hint.findViewById(R.id.confirm))
        awaitStarted(activity) { it.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS }
    }

    @Test
    fun bluetoothOffIsSwitchedOnAndItsBroadcastRefreshesTheScreen() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val activity = launch()
        Phone.run(500)
        shadowOf(adapter).setEnabled(false)
        // The adapter is disabled on its shadow, and then the state change is broadcast by hand
        // for the app's receiver.
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        Phone.run(500)
        assertTrue(activity.binding.openPermission.isShown)
        assertFalse(activity.binding.tvRetry.isShown)

        click(activity.binding.openPermission)
        // The click switches the adapter back on by itself and toasts open_blue_first; the open
        // button hides once the STATE_ON broadcast is delivered.
        assertTrue(adapter.isEnabled)
        assertEquals(activity.getString(R.string.open_blue_first), toast())
        activity.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        Phone.run(500)
        assertFalse(activity.binding.openPermission.isShown)
    }
}
