package com.lorsalin.blindBox.Utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.lorsalin.blindBox.R

/**
 * Glide加载图片；context为空时用ImageView的context
 */
object ImageUtil {
    fun imageLoad(context: Context?, url: String?, iv: ImageView) {
        Glide.with(context ?: iv.context).load(url).into(iv)
    }

    //圆形图片（头像）；没有头像或加载失败时显示默认头像
    fun imageLoadCircle(context: Context?, url: String?, iv: ImageView) {
        Glide.with(context ?: iv.context).load(url).placeholder(R.mipmap.touxiang).transform(CircleCrop()).into(iv)
    }

    //圆角图片，radius单位dp
    fun imageLoadFillet(context: Context?, url: String?, iv: ImageView, radius: Int) {
        val px = (radius * iv.resources.displayMetrics.density).toInt()
        Glide.with(context ?: iv.context).load(url).transform(CenterCrop(), RoundedCorners(px)).into(iv)
    }

    /**
     * 播放gif资源，loopCount为播放次数
     */
    fun imageLoadGif(context: Context, gifRes: Int, iv: ImageView, loopCount: Int) {
        Glide.with(context).load(gifRes).into(object : DrawableImageViewTarget(iv) {
            override fun setResource(resource: Drawable?) {
                (resource as? GifDrawable)?.setLoopCount(loopCount)
                super.setResource(resource)
            }
        })
    }
}
