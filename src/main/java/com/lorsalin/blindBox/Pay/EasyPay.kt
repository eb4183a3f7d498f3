package com.lorsalin.blindBox.Pay

import android.app.Activity

object EasyPay {
    /**
     * 用给定的支付方式支付
     */
    fun pay(strategy: IPayStrategy, activity: Activity, payInfo: AlipayInfoImpli, callback: IPayCallback) {
        strategy.pay(activity, payInfo, callback)
    }
}
