package com.lorsalin.blindBox.Pay

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付：子线程调起支付宝SDK，结果回到主线程。
 * resultStatus 9000成功，6001用户取消，其余为失败
 */
class AliPay : IPayStrategy {
    override fun pay(activity: Activity, payInfo: AlipayInfoImpli, callback: IPayCallback) {
        Thread {
            val result = PayTask(activity).payV2(payInfo.orderInfo, true)
            val status = result["resultStatus"]
            activity.runOnUiThread {
                when (status) {
                    "9000" -> callback.success()
                    "6001" -> callback.cancel()
                    else -> callback.failed(status?.toIntOrNull() ?: -1, result["memo"] ?: "")
                }
            }
        }.start()
    }
}
