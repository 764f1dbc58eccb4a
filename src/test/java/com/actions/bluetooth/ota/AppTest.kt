package com.actions.bluetooth.ota

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BaseObservable
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.standin.Phone
import com.actions.bluetooth.ota.standin.Speaker
import com.actions.bluetooth.ota.standin.SpeakerStandIn
import com.actions.bluetooth.ota.standin.UpdateServer
import com.actions.bluetooth.ota.ui.MainActivity
import com.actions.bluetooth.ota.utils.Constants
import com.actions.bluetooth.ota.utils.ToastUtil
import com.blankj.utilcode.util.SPUtils
import com.lxj.xpopup.core.BasePopupView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app as a user meets it: the phone ready, the update-server and speaker stand-ins running. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
abstract class AppTest {
    lateinit var server: UpdateServer
    lateinit var speakers: SpeakerStandIn

    @Before
    fun phone() {
        server = Phone.startUpdateServer()
        Phone.grantAll()
        Phone.setChannel("google")
        SPUtils.getInstance().clear()
        // The app keeps a Toast, and utilcode the SharedPreferences, in statics that outlive a test.
        ToastUtil::class.java.getDeclaredField("toast").apply { isAccessible = true }.set(null, null)
        // The screens of earlier tests still listen to the BleHelper singleton; a new app starts without them.
        val helper = BleHelper.getInstance()
        dataBackListeners().clear()
        callbacksField.set(helper.currentDevice, null)
        helper.setCurrentConnectedDevice(null)
        speakers = SpeakerStandIn.install()
    }

    /** BleHelper's data listeners, and the field holding the callbacks on its current device. */
    fun dataBackListeners() = BleHelper::class.java.getDeclaredField("dataBackListeners")
        .apply { isAccessible = true }.get(BleHelper.getInstance()) as MutableList<*>
    val callbacksField = BaseObservable::class.java.getDeclaredField("mCallbacks").apply { isAccessible = true }

    @After
    fun tearDown() {
        speakers.uninstall()
        server.close()
    }

    fun addSpeaker(name: String = "LE_UB_S1#Kitchen", mac: String = "C0:FF:EE:00:00:01", type: Int = 1, version: Int = 65,
                   power: Int = 8, off: Boolean = false): Speaker = speakers.add(name, mac, type, version, power, off)

    fun launch(policyAccepted: Boolean = true): MainActivity {
        if (policyAccepted) SPUtils.getInstance().put(Constants.KEY_PRIVACY_POLICY, true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Main screen with the speaker connected and its device info received. */
    fun connected(speaker: Speaker = addSpeaker()): MainActivity {
        val activity = launch()
        assertTrue("connected", Phone.runUntil(15000) {
            BleHelper.getInstance().currentConnectedDevice?.cacheData?.historyDevices?.isNotEmpty() == true
        })
        Phone.run(700)
        return activity
    }

    private val clickedAt = mutableMapOf<View, Long>()

    /** A user's tap, then waitMs of the app's time; a second tap on a view waits out the 600 ms rule. */
    fun click(view: View, waitMs: Long = 700) {
        assertTrue("clickable: $view", view.isShown)
        // OnFastClickListener measures real time (Robolectric only fakes the framework's clocks).
        clickedAt[view]?.let { Thread.sleep(maxOf(0, it + 620 - System.currentTimeMillis())) }
        clickedAt[view] = System.currentTimeMillis()
        view.performClick()
        Phone.run(waitMs)
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

    private val seen = mutableListOf<Intent>()

    /** Every intent started so far and not yet taken by awaitStarted. */
    fun startedSoFar(activity: Activity): List<Intent> {
        while (true) seen.add(shadowOf(activity).nextStartedActivity ?: return seen)
    }

    /** Waits for (update-server answers come on real threads) and takes a started intent that matches. */
    fun awaitStarted(activity: Activity, match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        assertTrue("no matching intent started", Phone.runUntil(30000) {
            found = startedSoFar(activity).firstOrNull(match)
            found != null
        })
        seen.remove(found)
        return found!!
    }

    fun awaitStarted(activity: Activity, cls: Class<out Activity>) = awaitStarted(activity) { it.component?.className == cls.name }

    /** The popup of that class showing over the activity, if any. */
    fun <T : BasePopupView> popup(activity: Activity, cls: Class<T>): T? = find(activity.window.decorView, cls)

    private fun <T> find(view: View, cls: Class<T>, shown: Boolean = true): T? {
        if (cls.isInstance(view) && (view.isShown || !shown)) return cls.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), cls, shown)?.let { return it }
        return null
    }

    /** The user refused that permission: the package manager reports it denied. */
    fun deny(permission: String) {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // Robolectric's package manager counts every permission the manifest asks for as granted.
        info.requestedPermissions[info.requestedPermissions.indexOf(permission)] = "denied.$permission"
        shadowOf(app).denyPermissions(permission)
    }

    /** The last toast's text (utilcode's toasts carry it in their own view). */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
        ?: ShadowToast.getLatestToast()?.view?.let { find(it, android.widget.TextView::class.java, false)?.text?.toString() }
}
