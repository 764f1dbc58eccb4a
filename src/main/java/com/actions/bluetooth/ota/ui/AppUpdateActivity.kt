/*
 * Shows an app-update prompt window that is started through showHint, which passes the force flag,
 * the change log and the target version as extras. initUI stretches the window to full width,
 * fills the texts and wires the buttons. When isChina is true, a direct download button opens
 * AppUpdateHelper's downLoadUri, and upgrade goes to a store chosen by manufacturer. Otherwise the
 * download button is hidden and upgrade goes to Google Play. Each store launch catches a failed
 * start and falls back to a web page, then to a toast; a forced update hides cancel and the back
 * key does nothing.
 */
package com.actions.bluetooth.ota.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.databinding.ActivityAppUpdateLayoutBinding
import com.actions.bluetooth.ota.okgo.AppUpdateHelper
import com.actions.bluetooth.ota.okgo.LanguageJsonHelper
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.actions.bluetooth.ota.utils.isChina
import com.actions.bluetooth.ota.utils.ToastUtil

class AppUpdateActivity : BaseActivity<ActivityAppUpdateLayoutBinding>() {

    /**
     * supportRequestWindowFeature only takes effect before the content view is set, which is why
     * it sits in this hook rather than in initUI.
     */
    override fun beforeSetContentView() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun initUI() {
        // Width matches the parent and height follows the content; the changed attributes only
        // apply once they are written back with setAttributes below.
        val attrs: WindowManager.LayoutParams = getWindow().getAttributes()
        attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
        attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT

        getWindow().setAttributes(attrs)
        val hint = intent.getStringExtra("hintMsg")
        // The change log arrives raw under "hintMsg" and may be null when showHint was given a
        // null dialogMsg.
        binding.tvUpdateContent.text = LanguageJsonHelper.parseContent(hint, this)
        if (isChina(this)) {
            binding.downLoad.visibility = View.VISIBLE
            binding.downLoad.setOnClickListener(View.OnClickListener {
                // The URI is read from AppUpdateHelper at click time, not when the screen opens.
                val downLoadUri = AppUpdateHelper.getInstance().downLoadUri
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downLoadUri))
                startActivity(intent)
            })
        } else {
            binding.downLoad.visibility = View.GONE
        }


        binding.tvNewVersion.text = intent.getStringExtra("latestVersion")

        // A missing extra counts as not forced, so cancel stays visible unless showHint asked for
        // a forced update.
        if (intent.getBooleanExtra("isForce", false)) {
            binding.tvCancel.visibility = View.GONE
        } else {
            binding.tvCancel.visibility = View.VISIBLE
        }

        // With the back key swallowed, this button is the only in-screen way to close a non-forced
        // prompt.
        binding.tvCancel.setOnClickListener {
            finish()
        }

        binding.upgrade.setOnClickListener {
            if (isChina(this)){

                openAppMarket(this)// 转到商店
            }else{
                openGooglePlay(this)// 转到谷歌商店
            }
        }
    }

    // 屏蔽返回键
    override fun handleOnBackPressed() {

    }

    /**
     * The market URI is pinned to the com.android.vending package, so no other store can answer
     * it. If nothing resolves, ActivityNotFoundException routes to the web listing for the same
     * package. FLAG_ACTIVITY_NEW_TASK lets any Context start it.
     */
    fun openGooglePlay(context: Context, packageName: String = context.packageName) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("market://details?id=$packageName")
            setPackage("com.android.vending") // 强制指定 Google Play
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // 备用：若未安装 Google Play，打开 Web 商店
            openGooglePlayWeb(context,packageName)
        }
    }
    /**
     * Callers in this class always pass packageName explicitly. Any exception from the start, not
     * only a missing handler, ends in the install_googleplay toast.
     */
    fun openGooglePlayWeb(context: Context, packageName:String = "你要推广的应用包名") {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.show(getString(R.string.install_googleplay))
        }
    }

    fun openAppMarket(context: Context, packageName: String = context.packageName) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            var marketUri: Uri
            // 根据品牌动态设置包名和 URI
            when (Build.MANUFACTURER.uppercase()) {
                "XIAOMI","REDMI" -> { // 小米/红米
                    marketUri = Uri.parse("market://details?id=$packageName")
                }
                "HUAWEI","HONOR"-> { // 华为
                    marketUri = Uri.parse("market://details?id=$packageName")
                }
                "OPPO" ,"REALME"-> { // OPPO
                    marketUri = Uri.parse("market://details?id=$packageName")
                }
                "VIVO" -> { // vivo
                    marketUri = Uri.parse("market://details?id=$packageName")
                }
                "MEIZU" -> { // 魅族
                    marketUri = Uri.parse("market://details?id=$packageName")
                }
                "SAMSUNG" -> { // 三星
                    setPackage("com.sec.android.app.samsungapps")//三星应用商店的包名。
                    marketUri = Uri.parse("http://apps.samsung.com/appquery/appDetail.as?appId=$packageName")
                }
                else -> { // 通用 Android 商店（如谷歌 Play）
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    marketUri = Uri.parse("market://details?id=$packageName")
                }
            }
            // Every branch of the when assigns marketUri, so it is set here.
            data = marketUri
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        // On failure, the same upper-cased brand picks the web fallback, so the two mappings agree
        // on brand spelling.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // 备用方案：若未找到商店，打开商店的 Web 端或通用页面
            openWebMarketFallback(context, Build.MANUFACTURER.uppercase(), packageName)
        }
    }

    /**
     * Brands not named here, SAMSUNG included, take the else URL. Any exception while starting the
     * browser ends in the down_manual toast.
     */
    private fun openWebMarketFallback(context: Context, brand: String, packageName: String) {
        val webUrl = when (brand) {
            "XIAOMI","REDMI" -> "https://app.mi.com/details?id=$packageName" // 小米商店 Web 端
            "HUAWEI" -> "https://appgallery.huawei.com/app/$packageName" // 华为商店 Web 端
            "OPPO" -> "https://heytap.com/app/" // OPPO
            "REALME" -> "https://heytap.com/app/" // realme
            "VIVO" -> "https://h5coml.vivo.com.cn/h5coml/appdetail_h5/browser_v2/index.html?appId=YOUR_APP_ID" // vivo
            "MEIZU" -> "http://i5.res.meizu.com/resources/appStore/browser/views/browser-detail.html?packageName=$packageName"
            "HONOR" -> "https://appgallery.huawei.com/app/$packageName"
            else -> "https://sj.qq.com/appdetail/$packageName" // 应用宝
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.show(getString(R.string.down_manual))
        }
    }




    companion object {

        /**
         * isForce 是否是强制更新
         * dialogMsg 是更新的日志
         * latestVersion 目标版本号
         */
        fun showHint(context: Context, isForce: Boolean, dialogMsg: String?, latestVersion: String?,) {
            val intent = Intent(context, AppUpdateActivity::class.java)
            // These keys must match the ones initUI reads: "isForce", "hintMsg" and
            // "latestVersion".
            intent.putExtra("isForce", isForce)
            intent.putExtra("hintMsg", dialogMsg)
            intent.putExtra("latestVersion", latestVersion)
            context.startActivity(intent)
        }
    }

}
