/*
 * Asks the server's firmware-info endpoint about a model and type, keeps the returned file id, and
 * downloads that firmware into the app's files directory. Both query methods write the context and
 * the file id into this instance's fields, and downLoadFw reads them, so a successful query must
 * come before a download. showForceUpdateDialog keeps the id only when the latest version is
 * numerically higher and shows a hint only for forced updates. getFwInfo keeps the id whenever a
 * file is found and reports through callbacks. Downloads are cached by file id, and a failed
 * download is deleted.
 */
package com.actions.bluetooth.ota.okgo

import android.content.Context
import com.actions.bluetooth.ota.ui.OtaHintActivity
import com.actions.bluetooth.ota.utils.toastNetUnAvailable
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import java.io.File

class FirmwareUpdateHelper {

    /**
     * Set by both query methods; downLoadFw uses its filesDir, so it must be set before any
     * download.
     */
    lateinit var mContext: Context
    /**
     * Id of the last firmware file found; a later query that finds nothing leaves the earlier id
     * in place.
     */
    lateinit var mFileId: String
    /**
     * Used both in the cached file name and as the download's fileType parameter.
     */
    val fileType = "firmware"

    fun showForceUpdateDialog(
        context: Context, model: String, currentVersion: String, type: String,
        showToast: Boolean = false
    ) {
        toastNetUnAvailable(context)
        mContext = context
        LogUtils.e("showForceUpdateDialog:  model=$model,type=$type")
        // Only model and type are sent; currentVersion is compared locally against the reply.
        OkGo.get<String>("${AppUpdateHelper.server}/firmware-info")
            .params("model", model)
            .params("type", type)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    JSON.parseObject(
                        response?.body(),
                        CheckFirmWareUpdateBean::class.java
                    )?.let {
                        if (it.found) {
                            //需要更新升级
                            if (Integer.parseInt(currentVersion) < Integer.parseInt(it.latestVersion!!)) {
                                mFileId = it.fileId!!
                                // A non-forced update only records the id and shows nothing.
                                if (it.forceUpdate) {
                                    OtaHintActivity.showHint(context, it.description, true)
                                }
                            }
                        }
                    }

                }

                override fun onError(response: Response<String>?) {
                    LogUtils.e(response?.exception?.message)
                    // Errors are always logged, but the toast appears only when the caller asks
                    // for it.
                    if (showToast) {
                        ToastUtils.showShort(response?.exception?.message)
                    }
                    super.onError(response)
                }
            })
    }

    /**
     * 升级
     */
    fun getFwInfo(
        context: Context, model: String,
        currentVersion: String, type: String,
        fail: () -> Unit,
        succeed: (CheckFirmWareUpdateBean) -> Unit
    ) {
        toastNetUnAvailable(context)
        mContext = context
        LogUtils.e("showForceUpdateDialog:  model=$model,currentVersion=$currentVersion,type=$type")
        OkGo.get<String>("${AppUpdateHelper.server}/firmware-info")
            .params("model", model)
            .params("type", type)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    JSON.parseObject(
                        response?.body(),
                        CheckFirmWareUpdateBean::class.java
                    )?.let {
                        // A found entry with a null fileId counts as failure, and so does an
                        // unparseable body, through the elvis branch below.
                        if (it.found && it.fileId != null) {
                            mFileId = it.fileId!!
                            succeed(it)
                        } else {
                            fail()
                        }
                    } ?: fail()

                }

                override fun onError(response: Response<String>?) {
                    LogUtils.e(response?.exception?.message)
                    fail()
                    super.onError(response)
                }
            })

    }

    fun downLoadFw(fail: () -> Unit, succeed: (File) -> Unit) {
        LogUtils.e("downLoadFw:")
        // Without a prior successful query there is no id, and neither callback is called.
        if (!this::mFileId.isInitialized) return
        // For id "abc" this is firmware_update_file_abc in filesDir, the same name given to
        // FileCallback, so the download lands where this cache check looks.
        val file = File(mContext.filesDir, "${fileType}_update_file_$mFileId")
        // An existing file is taken as the firmware without a new request or any check of its
        // contents.
        if (file.exists()) {
            succeed(file)
            return
        }
        OkGo.get<File>("${AppUpdateHelper.server}/download")
            .params("fileId", mFileId)
            .params("fileType", fileType)
            .execute(object :
                FileCallback(mContext.filesDir.toString(), file.name) {
                override fun onSuccess(response: Response<File>?) {
                    LogUtils.e("downLoadFw:onSuccess")
                    succeed(response?.body()!!)
                }

                override fun downloadProgress(progress: Progress?) {
                    LogUtils.e("downloadProgress:${progress?.currentSize}/${progress?.totalSize}")
                }

                override fun onError(response: Response<File>?) {
                    super.onError(response)
                    // A broken download must not be taken for the firmware by the next call.
                    file.delete()
                    fail()
                    LogUtils.e(response?.exception?.message)
                }

            })

    }

    companion object {
        /**
         * Created eagerly with the companion, so every getInstance call shares the same fields.
         */
        private val instance: FirmwareUpdateHelper = FirmwareUpdateHelper()
        fun getInstance() = instance
    }

}
