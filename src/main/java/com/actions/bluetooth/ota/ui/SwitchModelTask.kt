/*
 * Checks network availability on a background thread, then on success either shows the
 * net_un_available toast or opens OtaActivity with "switchModel" set to true.
 */
package com.actions.bluetooth.ota.ui

import android.content.Intent
import com.actions.bluetooth.ota.R
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils

class SwitchModelTask(private val activity: DeviceInfoActivity) : ThreadUtils.SimpleTask<Boolean>() {
    override fun doInBackground(): Boolean {
        return NetworkUtils.isAvailable()
    }

    override fun onSuccess(result: Boolean) {
        if (!result) { //网络不可用
            ToastUtils.showShort(activity.getString(R.string.net_un_available))
        } else { //网络可用  准备启动OTA
            val intent = Intent(activity,OtaActivity::class.java)
            intent.putExtra("switchModel",true)
            activity.startActivity(intent)
        }
    }

}
