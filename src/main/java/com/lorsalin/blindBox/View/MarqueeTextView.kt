/*
 * Forces single-line marquee text that repeats forever, since a repeat limit of -1 means no limit,
 * and reports itself focused so the scroll runs without real focus.
 */
package com.lorsalin.blindBox.View

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 单行跑马灯，不需要获得焦点就一直滚动
 */
class MarqueeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
        marqueeRepeatLimit = -1
    }

    override fun isFocused(): Boolean = true
}
