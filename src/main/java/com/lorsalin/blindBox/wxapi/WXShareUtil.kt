/*
 * Shares an image given by URL to a WeChat chat or to WeChat favourites. share creates and
 * registers the SDK's API object and, if the WeChat app is not installed, stops with a toast.
 * Otherwise it loads the image as a Bitmap with Glide and, once the bitmap arrives, sends it with
 * a 100×100 thumbnail. The two public functions differ only in the scene they pass.
 */
package com.lorsalin.blindBox.wxapi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorsalin.blindBox.Base.LibApplication
import com.lorsalin.blindBox.Utils.AppUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信分享图片：先用Glide取图，再通过微信OpenSDK发给好友或收藏
 */
object WXShareUtil {
    /**
     * 本应用在微信开放平台的AppID（源码中没有给出，需填入后才能分享）
     */
    private const val APP_ID = ""

    //分享到微信好友
    fun WXBitmapShareSession(imageUrl: String, context: Context?) {
        share(imageUrl, context, SendMessageToWX.Req.WXSceneSession)
    }

    //分享到微信收藏
    fun WXBitmapShareFavorite(imageUrl: String, context: Context?) {
        share(imageUrl, context, SendMessageToWX.Req.WXSceneFavorite)
    }

    private fun share(imageUrl: String, context: Context?, scene: Int) {
        val ctx = context ?: LibApplication.mContext
        val api = WXAPIFactory.createWXAPI(ctx, APP_ID, true)
        api.registerApp(APP_ID)
        if (!api.isWXAppInstalled) {
            AppUtils.showToast("您的设备未安装微信客户端")
            return
        }
        // Only onResourceReady sends anything, so if loading fails nothing is sent and no message
        // is shown.
        Glide.with(ctx).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val message = WXMediaMessage(WXImageObject(resource))
                message.setThumbImage(Bitmap.createScaledBitmap(resource, 100, 100, true))
                val req = SendMessageToWX.Req()
                // The current time in the transaction string gives each share request its own
                // identifier.
                req.transaction = "img" + System.currentTimeMillis()
                req.message = message
                req.scene = scene
                api.sendReq(req)
            }

            // Nothing to release: the bitmap is used only inside onResourceReady.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
