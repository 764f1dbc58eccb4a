/*
 * Shows a title-less dialog screen with a title and message taken from intent extras. The screen
 * closes when the user taps cancel or when BleHelper's current device becomes null. The companion
 * showHint writes the two extras that initUI reads. The device observer is added in initUI and
 * removed in onDestroy, so the singleton keeps no link to a finished screen.
 */
package com.actions.bluetooth.ota.ui

import android.content.Context
import android.content.Intent
import android.view.Window
import androidx.databinding.Observable
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.databinding.DialogLayoutOtaCompleteBinding
import com.actions.bluetooth.ota.ui.base.BaseActivity

class HintActivity : BaseActivity<DialogLayoutOtaCompleteBinding>() {

    private val deviceCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The callback fires on any change of the device property, but the screen only closes
            // when the new value is null.
            if (BleHelper.getInstance().currentDevice.get() == null) {
                finish()
            }
        }
    }

    override fun beforeSetContentView() {
        // This runs before the content view is set, because Android rejects window feature
        // requests made after that.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun initUI() {
        BleHelper.getInstance().currentDevice.addOnPropertyChangedCallback(deviceCallback)
        if (intent.hasExtra("hintTitle")) {
            binding.tv1.text = intent.getStringExtra("hintTitle")
        }
        if (intent.hasExtra("hintMsg")) {
            binding.tvContent.text = intent.getStringExtra("hintMsg")
        }
        binding.tvCancel.setOnClickListener {
            finish()
        }
    }

    /**
     * Left empty so the back button does nothing here.
     */
    override fun handleOnBackPressed() {

    }

    override fun onDestroy() {
        super.onDestroy()
        BleHelper.getInstance().currentDevice.removeOnPropertyChangedCallback(deviceCallback)
    }

    companion object {
        fun showHint(context: Context, dialogTitle: String, dialogMsg: String) {
            val intent = Intent(context, HintActivity::class.java)
            intent.putExtra("hintTitle", dialogTitle)
            intent.putExtra("hintMsg", dialogMsg)
            context.startActivity(intent)
        }
    }
}
