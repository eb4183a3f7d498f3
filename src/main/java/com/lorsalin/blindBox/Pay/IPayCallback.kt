package com.lorsalin.blindBox.Pay

/**
 * 支付结果回调（主线程）
 */
interface IPayCallback {
    fun success()
    fun failed(code: Int, msg: String)
    fun cancel()
}
