package com.lorsalin.blindBox.Push

import android.content.Context
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils

/**
 * 友盟初始化：appkey和渠道取自manifest的meta-data（UMENG_APPKEY、UMENG_CHANNEL）。
 * 用户同意隐私协议后才调用
 */
object PushHelper {
    //预初始化，不采集设备信息
    fun preInit(context: Context) {
        UMConfigure.preInit(context, UMUtils.getAppkeyByXML(context), UMUtils.getChannelByXML(context))
    }

    //正式初始化
    fun init(context: Context) {
        UMConfigure.init(
            context, UMUtils.getAppkeyByXML(context), UMUtils.getChannelByXML(context),
            UMConfigure.DEVICE_TYPE_PHONE, null
        )
    }
}
