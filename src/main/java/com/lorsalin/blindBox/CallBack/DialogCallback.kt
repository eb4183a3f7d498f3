package com.lorsalin.blindBox.CallBack

import android.app.Activity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ProgressDialogUtils
import com.lzy.okgo.request.base.Request

/**
 * 请求期间显示加载框
 */
abstract class DialogCallback<T>(activity: Activity?) : JsonCallback<T>(activity) {
    private val progressDialog = ProgressDialogUtils(activity, R.style.dialog_transparent_style)

    override fun onStart(request: Request<T, *>?) {
        progressDialog.showProgressDialogWithText("加载中...")
    }

    override fun onFinish() {
        progressDialog.dismissProgressDialog()
    }
}
