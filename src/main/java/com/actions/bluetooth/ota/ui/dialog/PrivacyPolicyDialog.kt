/*
 * Centered consent popup. The cancel and upgrade buttons invoke disAgree or agree and then close
 * the dialog. The body comes from a formatted resource that embeds the localized policy and terms
 * titles. setMultiClickableText then colours each title and makes it clickable, opening
 * PrivacyPolicyWebViewActivity with the matching URL through the "webUrl" extra.
 */
package com.actions.bluetooth.ota.ui.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.databinding.DialogLayoutPrivacyPolicyBinding
import com.actions.bluetooth.ota.ui.PrivacyPolicyWebViewActivity
import com.lxj.xpopup.core.CenterPopupView

class PrivacyPolicyDialog(
    context: Context,
    private val agree: () -> Unit,
    private val disAgree: () -> Unit
) :
    CenterPopupView(context) {
    companion object {
        const val policyUrl = "https://www.vendor-site.example/policies/"
        const val termsUrl = "https://www.vendor-site.example/terms/"
    }

    /**
     * One clickable fragment: the exact substring to find in the full text, its colour, and the
     * action to run on tap.
     */
    data class TextSpanInfo(val text: String, val color: Int, val onClick: () -> Unit)

    private lateinit var binding: DialogLayoutPrivacyPolicyBinding

    override fun onCreate() {
        super.onCreate()

        // Binds the content view the popup has already inflated instead of inflating it again.
        binding = DialogLayoutPrivacyPolicyBinding.bind(popupImplView)

        binding.tvCancel.setOnClickListener {
            disAgree.invoke()
            dismiss()
        }
        binding.upgrade.setOnClickListener {
            agree.invoke()
            dismiss()
        }

        val termsOfService = context.getString(R.string.terms_service)
        val privacyPolicy = context.getString(R.string.privacy_policy)

        val policyText = context.getString(R.string.privacy_policy_content, privacyPolicy, termsOfService)
        // Plain text is set first and is then replaced by the spanned version built below.
        binding.tv1.text = policyText

        val spanLists = ArrayList<TextSpanInfo>()
        // The policy title maps to policyUrl and the terms title to termsUrl.
        spanLists.add(TextSpanInfo(privacyPolicy, Color.parseColor("#4169E1")) {
            toPrivacyPolicy(policyUrl)
        })
        spanLists.add(TextSpanInfo(termsOfService, Color.parseColor("#4169E1")) {
            toPrivacyPolicy(termsUrl)
        })

        setMultiClickableText(binding.tv1, policyText, spanLists)

    }

    /**
     * 跳转隐私政策或用户协议
     *
     * @param url 链接
     */
    private fun toPrivacyPolicy(url: String) {
        val intent = Intent(context, PrivacyPolicyWebViewActivity::class.java)
        // This key must match the extra that PrivacyPolicyWebViewActivity reads.
        intent.putExtra("webUrl", url)
        context.startActivity(intent)
    }

    /**
     * 设置多段点击文字
     *
     * @param textView 文字组件
     * @param fullText 整段文字内容
     * @param spanLists 需要设置点击的文字数据列表
     */
    fun setMultiClickableText(
        textView: TextView,
        fullText: String,
        spanLists: ArrayList<TextSpanInfo>
    ) {
        val spannableString = SpannableString(fullText)

        // Each fragment is matched at its first occurrence only. For example, in "Read Privacy
        // Policy and Terms" the fragment "Terms" starts at 24, so both spans cover 24 up to 29
        // (exclusive).
        spanLists.forEach { spanInfo ->
            val startIndex = fullText.indexOf(spanInfo.text)
            // A title that does not occur in the text, for example because a translation words it
            // differently, is skipped with no span.
            if (startIndex != -1) {
                // 设置文字颜色
                spannableString.setSpan(
                    ForegroundColorSpan(spanInfo.color),
                    startIndex,
                    startIndex + spanInfo.text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // 设置点击事件
                spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            spanInfo.onClick()
                        }

                        // Overridden so the link keeps the given colour and draws without the
                        // default underline.
                        override fun updateDrawState(ds: TextPaint) {
                            ds.color = spanInfo.color
                            ds.isUnderlineText = false
                        }
                    },
                    startIndex,
                    startIndex + spanInfo.text.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        textView.text = spannableString
        // LinkMovementMethod is what delivers taps to ClickableSpan; without it onClick never
        // fires.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the background that would otherwise flash on the tapped
        // link.
        textView.highlightColor = Color.TRANSPARENT
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_layout_privacy_policy
    }

}
