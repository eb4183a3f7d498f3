package com.lorsalin.blindBox.Utils

import android.content.Context

object DensityUtil {
    //屏幕宽度(px)
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    //屏幕高度(px)
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
