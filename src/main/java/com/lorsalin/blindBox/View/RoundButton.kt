/*
 * Clips the button to an outline rounded by half its height, e.g. 24 px corners on a 48 px tall
 * button; clipToOutline makes the drawn content, not only the shadow, follow that shape.
 */
package com.lorsalin.blindBox.View

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatButton

/**
 * 两端为半圆的按钮（按高度裁成圆角）
 */
class RoundButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, view.height / 2f)
            }
        }
        clipToOutline = true
    }
}
