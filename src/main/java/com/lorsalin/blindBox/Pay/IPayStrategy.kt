package com.lorsalin.blindBox.Pay

import android.app.Activity

/**
 * 支付方式
 */
interface IPayStrategy {
    fun pay(activity: Activity, payInfo: AlipayInfoImpli, callback: IPayCallback)
}
