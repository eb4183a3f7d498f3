package com.lorsalin.blindBox.Dialog

import android.app.Dialog
import android.content.Context
import android.view.View

/**
 * 显示给定View的弹窗；width、height大于0时设置窗口大小(px)，为0时按内容大小
 */
class MyDialog(context: Context, width: Int, height: Int, view: View, themeResId: Int) :
    Dialog(context, themeResId) {
    init {
        setContentView(view)
        val params = window?.attributes
        if (params != null) {
            if (width > 0) params.width = width
            if (height > 0) params.height = height
            window?.attributes = params
        }
    }
}
