package com.lorsalin.blindBox.CallBack

import android.app.Activity
import com.google.gson.Gson
import com.lorsalin.blindBox.Utils.AppUtils
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import java.io.IOException
import java.lang.reflect.ParameterizedType

/**
 * 按子类写明的类型（ResponseBean<X>）用 Gson 解析返回的 JSON。
 * code 200、201 进 onSuccess；其它 code 提示服务端的 msg，请求失败提示网络异常，都不进 onSuccess。
 * activity：提示用应用的 context，这里不用它
 */
abstract class JsonCallback<T>(activity: Activity?) : AbsCallback<T>() {

    override fun convertResponse(response: okhttp3.Response): T {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val body: T = Gson().fromJson<T>(response.body()!!.charStream(), type)
            ?: throw IOException("empty body, HTTP " + response.code())
        if (body is ResponseBean<*> && body.code != 200 && body.code != 201) {
            throw ServerMsgException(body.msg)
        }
        return body
    }

    override fun onError(response: Response<T>) {
        val e = response.exception
        AppUtils.showToast(if (e is ServerMsgException) e.message else "网络异常，请稍后重试")
    }

    private class ServerMsgException(msg: String?) : Exception(msg)
}
