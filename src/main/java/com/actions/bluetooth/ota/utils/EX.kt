/*
 * Keeps a process-wide list of activities so that exitApp can finish each one and then kill the
 * process; this reaches only activities added with pushStack. Also checks the network off the main
 * thread and shows a toast when it is down. Reads the manifest meta-data "channel_value" to tell
 * whether the build is the "inner" channel.
 */
package com.actions.bluetooth.ota.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import com.actions.bluetooth.ota.R
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils

import java.util.concurrent.CopyOnWriteArrayList

class EX {
}

/**
 * Copy-on-write iteration runs over a snapshot, so activities removed while exitApp loops do not
 * disturb it.
 */
val activities by lazy { CopyOnWriteArrayList<Activity>() }

fun pushStack(activity: Activity) {
    if (!activities.contains(activity)) {
        activities.add(activity)
    }
}

fun popStack(activity: Activity) {
    if (activities.contains(activity)) {
        activities.remove(activity)
    }
}

fun exitApp(activity: Activity) {
    activities.forEach { tracked ->
        if (!tracked.isFinishing) {
            tracked.finish()
        }
    }
    android.os.Process.killProcess(android.os.Process.myPid())
}


fun toastNetUnAvailable(context: Context) {
    ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<Boolean>() {
        override fun doInBackground(): Boolean {
            return NetworkUtils.isAvailable()
        }

        override fun onSuccess(result: Boolean) {
            if (!result) {
                ToastUtils.showShort(context.getString(R.string.net_un_available))
            }
        }
    })
}

fun Context.getChannel(): String? {
    // A missing key yields null and a thrown error, such as absent meta-data, yields an empty
    // string; neither equals "inner", so both checks below return false.
    return try {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData.getString("channel_value")
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}


/**
 * 是否为国内渠道
 */
fun isChina(context: Context): Boolean {

    return context.getChannel() == "inner"
}

fun Context.isChinaNoInstallPermission(): Boolean {
    return getChannel() == "inner"
}
