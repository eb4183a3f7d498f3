package com.lorsalin.blindBox.CallBack

import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.request.base.Request
import java.io.File

/**
 * 网络请求：GET 的 params 拼在地址后，POST 发 JSON 串或上传文件。
 * tokenKey 不为空时，取本地存在这个 key 下的 token 放进请求头 Authorization: Bearer <token>。
 * tag 总是 null，T 只在这里出现，调用处写不写 <T> 都可以
 */
object OkUtil {

    fun <T> getRequest(url: String, tag: T?, params: Map<String, String>, callback: JsonCallback<*>) {
        getRequestToken(url, tag, null, params, callback)
    }

    fun <T> getRequestToken(url: String, tag: T?, tokenKey: String?, params: Map<String, String>, callback: JsonCallback<*>) {
        execute(OkGo.get<Any>(url).tag(tag).params(params), tokenKey, callback)
    }

    fun <T> postRequestJson(url: String, tag: T?, tokenKey: String?, json: String?, callback: JsonCallback<*>) {
        execute(OkGo.post<Any>(url).tag(tag).upJson(json), tokenKey, callback)
    }

    fun <T> postRequestFiles(url: String, tag: T?, tokenKey: String?, file: File, callback: JsonCallback<*>) {
        execute(OkGo.post<Any>(url).tag(tag).params("file", file), tokenKey, callback)
    }

    @Suppress("UNCHECKED_CAST")
    private fun execute(request: Request<Any, *>, tokenKey: String?, callback: JsonCallback<*>) {
        if (tokenKey != null) {
            val token = MySharedPreferences.getValueByKey(OkGo.getInstance().context, tokenKey)
            if (!token.isNullOrEmpty()) {
                request.headers("Authorization", "Bearer $token")
            }
        }
        request.execute(callback as Callback<Any>)
    }
}
