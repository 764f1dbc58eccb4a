/*
 * Centered popup that asks for a name. Confirm rejects empty input with a toast. Otherwise it
 * passes the text to nameBack and closes only when that returns true, so the caller can keep the
 * dialog open for names it refuses.
 */
package com.actions.bluetooth.ota.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.actions.bluetooth.ota.R
import com.actions.bluetooth.ota.utils.ToastUtil
import com.lxj.xpopup.core.CenterPopupView

class CustomEQDialog(context: Context, val nameBack: (String) -> Boolean) : CenterPopupView(context) {

    private lateinit var name: EditText

    override fun onCreate() {
        super.onCreate()

        name = findViewById(R.id.et_name)

        findViewById<View>(R.id.confirm).setOnClickListener {
            // Only an empty string is rejected here; whitespace-only text still reaches nameBack.
            if (TextUtils.isEmpty(name.text.toString())) {
                ToastUtil.show(context.getString(R.string.not_empty))
                return@setOnClickListener
            }
            if (nameBack(name.text.toString())) dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_layout_custom_eq
    }
}
