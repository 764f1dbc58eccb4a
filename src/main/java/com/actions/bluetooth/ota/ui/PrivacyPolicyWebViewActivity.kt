/*
 * Shows a web page whose address arrives in the launching intent's "webUrl" extra, inside the
 * layout's WebView. initUI sets up the WebView first. It then installs a client that shows a
 * loading popup when a page starts and dismisses it when the page finishes. Only after that does
 * it load the URL. On a certificate error the load is cancelled and a toast is shown.
 */
package com.actions.bluetooth.ota.ui

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.databinding.ActivityPrivacyPolicyWebBinding
import com.actions.bluetooth.ota.ui.base.BaseActivity
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView

class PrivacyPolicyWebViewActivity : BaseActivity<ActivityPrivacyPolicyWebBinding>() {

    /**
     * Built on first use, so the popup is created only when the first page starts loading;
     * touching outside it does not close it.
     */
    private val loadingDialog: LoadingPopupView by lazy {
        XPopup.Builder(this).hasShadowBg(true).dismissOnTouchOutside(false).asLoading()
    }

    override fun initUI() {
        binding.back.setOnClickListener { finish() }

        with(binding.wb.settings) {
            javaScriptEnabled = true
            loadWithOverviewMode = true//自适应屏幕
            useWideViewPort = true
            setSupportZoom(false)//禁止缩放
            displayZoomControls = false//隐藏缩放控制器
        }

        // Set before loadUrl so that the first page's start and finish callbacks reach this
        // client.
        binding.wb.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                runOnUiThread {
                    loadingDialog.setTitle(getString(R.string.loading))
                    loadingDialog.show()
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                runOnUiThread {
                    loadingDialog.smartDismiss()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling rejects the connection instead of proceeding past the certificate
                // error.
                handler?.cancel()
                ToastUtils.showLong(R.string.ssl_error)
            }
        }

        // A missing intent or extra falls back to an empty string, which is still passed to
        // loadUrl.
        val url: String = intent?.getStringExtra("webUrl") ?: ""
        binding.wb.loadUrl(url)

    }

}
