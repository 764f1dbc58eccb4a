/*
 * Shows a title-less prompt with update notes and two choices, upgrade or cancel. It closes itself
 * when BleHelper's current device becomes null. showHint passes the notes and a force flag. When
 * force is false, the force hint is hidden and cancel only closes this screen. When force is true,
 * cancel exits the whole app. Upgrade opens JieLiOtaActivity for the model DBMINI and OtaActivity
 * for any other model, and this prompt stays open underneath.
 */
package com.actions.bluetooth.ota.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import androidx.databinding.Observable
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.databinding.DialogLayoutOtaBinding
import com.actions.bluetooth.ota.okgo.LanguageJsonHelper
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.ui.jieli.JieLiOtaActivity
import com.actions.bluetooth.ota.utils.Constants
import com.actions.bluetooth.ota.utils.exitApp

class OtaHintActivity : BaseActivity<DialogLayoutOtaBinding>() {

    private val deviceCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            // The screen only closes when the observed device changes to null.
            if (BleHelper.getInstance().currentDevice.get() == null) {
                finish()
            }
        }
    }

    override fun beforeSetContentView() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun initUI() {
        // A missing force extra counts as false, so the force hint is hidden by default.
        if (!intent.getBooleanExtra(Constants.INTENT_EXTRA_OTA_FORCE, false)) {
            binding.tvForceHint.visibility = View.GONE
        }
        val hintContent = intent.getStringExtra(Constants.INTENT_EXTRA_OTA_CONTENT)
        // The raw content extra, which may be null, goes through LanguageJsonHelper.parseContent
        // with this context before it is shown.
        binding.tvUpdateContent.text = LanguageJsonHelper.parseContent(hintContent, this)
        binding.tvCancel.setOnClickListener {
            if (intent.getBooleanExtra(Constants.INTENT_EXTRA_OTA_FORCE, false)) exitApp(this) else finish()
        }
        binding.upgrade.setOnClickListener {
            if (BleHelper.getInstance().currentDeviceModel == "DBMINI") {
                startActivity(Intent(this, JieLiOtaActivity::class.java))
            } else {
                startActivity(Intent(this, OtaActivity::class.java))
            }
        }
        // This observer is added last in initUI and removed in onDestroy.
        BleHelper.getInstance().currentDevice.addOnPropertyChangedCallback(deviceCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        BleHelper.getInstance().currentDevice.removeOnPropertyChangedCallback(deviceCallback)
    }

    /**
     * Left empty so the user must choose cancel or upgrade.
     */
    override fun handleOnBackPressed() {

    }

    companion object {
        fun showHint(context: Context, hintContent: String?, force: Boolean) {
            val intent = Intent(context, OtaHintActivity::class.java)
            intent.putExtra(Constants.INTENT_EXTRA_OTA_CONTENT, hintContent)
            intent.putExtra(Constants.INTENT_EXTRA_OTA_FORCE, force)
            context.startActivity(intent)
        }
    }
}
