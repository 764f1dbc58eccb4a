/*
 * Asks a remote server whether a newer app build exists and downloads its package into the app's
 * files directory. One shared instance keeps the file id and context from the check.
 * checkHasNewAPPUpdate must therefore succeed before downLoadFile does anything; until then, the
 * download returns without calling any callback. Results come back through the fail and succeed
 * lambdas, and download progress through a third lambda.
 */
package com.actions.bluetooth.ota.okgo

import android.content.Context
import com.actions.bluetooth.ota.app.MyApplication
import com.actions.bluetooth.ota.utils.toastNetUnAvailable
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import java.io.File

class AppUpdateHelper {

    val fileType = "apk"
    lateinit var mFileId: String
    lateinit var mContext: Context

    companion object {
        private val instance: AppUpdateHelper = AppUpdateHelper()
        fun getInstance() = instance

        /** The update server; the system property update.server points the start and the tests elsewhere. */
        val server: String get() = System.getProperty("update.server") ?: "http://203.0.113.1:8888"
    }


    /**
     * Calls succeed only when the body parses to a bean with found true and a versionCode that,
     * read as an integer, exceeds the installed version code. For example, server 12 against
     * installed 11 succeeds, while 11 against 11 fails. A null parse result or a request error
     * calls fail.
     */
    fun checkHasNewAPPUpdate(context: Context, fail: () -> Unit, succeed: (CheckAppUpdateBean) -> Unit) {
        toastNetUnAvailable(context)
        mContext = context
        val api = "$server/api/app-version/check-update"
        OkGo.get<String>(api)
            .params("platform", "ANDROID")
            .params("appName", "UB+SEEK")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val bean = JSON.parseObject(response?.body(), CheckAppUpdateBean::class.java)
                    bean?.let {
                        if (it.found && it.versionCode != null && it.versionCode!!.toInt() > AppUtils.getAppVersionCode()) {
                            // This is the only place mFileId is set; downLoadFile and downLoadUri
                            // depend on it.
                            mFileId = it.appVersionId.toString()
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

    /**
     * Full download address built as one string; reading it before a successful check throws,
     * because mFileId is lateinit.
     */
    val downLoadUri get() = "$server/download?fileId=$mFileId&&fileType=$fileType"


    fun downLoadFile(fail: () -> Unit, succeed: (File) -> Unit, progressCallBack: (Progress) -> Unit) {
        LogUtils.e( "downLoadFw:")
        // Returns silently, with no callback, when no newer version has been found yet.
        if (!::mFileId.isInitialized) return
        // The name embeds the version id, so an existing file for this id goes straight to succeed
        // without a request.
        val file = File(mContext.filesDir, "${fileType}_update_file_${mFileId}.apk")
        if (file.exists()) {
            succeed(file)
            return
        }
        val uri = "$server/download"
        toastNetUnAvailable(MyApplication.mInstance)
        OkGo.get<File>(uri)
            .params("fileId", mFileId)
            .params("fileType", fileType)
            .execute(object : FileCallback(mContext.filesDir.toString(), file.name) {
                override fun onSuccess(response: Response<File>?) {
                    LogUtils.e( "downLoadFw:onSuccess")
                    succeed(response?.body()!!)
                }

                // Forwards only non-null progress to the caller.
                override fun downloadProgress(progress: Progress?) {
                    progress?.let {
                        progressCallBack(progress)
                    }
                    LogUtils.e( "downloadProgress:${progress?.currentSize}/${progress?.totalSize}")
                }

                override fun onError(response: Response<File>?) {
                    super.onError(response)
                    // A broken download must not be taken for the app by the next call.
                    file.delete()
                    fail()
                    LogUtils.e(response?.exception?.message)
                }
            })
    }
}
