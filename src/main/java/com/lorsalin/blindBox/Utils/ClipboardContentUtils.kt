package com.lorsalin.blindBox.Utils

import android.content.ClipboardManager
import android.content.Context

object ClipboardContentUtils {
    /**
     * 获取剪切板中的文字，没有时返回null
     */
    fun getClipboardContent(context: Context): String? {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = manager.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }
}
