/*
 * Builds in code a dialog with a spinner above one white line of text on a translucent black
 * panel, and lets callers change the text while showing it and hide it again. A touch outside the
 * dialog does not close it.
 */
package com.lorsalin.blindBox.Utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 加载弹窗：转圈加一行文字
 */
class ProgressDialogUtils(context: Context?, themeResId: Int) {
    /**
     * A null context throws here, so a context is required even though the parameter type allows
     * null.
     */
    private val dialog = Dialog(context!!, themeResId)
    private val textView = TextView(context)

    init {
        textView.setTextColor(Color.WHITE)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(40, 40, 40, 40)
        layout.setBackgroundColor(Color.parseColor("#99000000"))
        layout.addView(ProgressBar(context))
        layout.addView(textView)
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(false)
    }

    fun showProgressDialogWithText(text: String) {
        textView.text = text
        // Showing only when hidden lets repeated calls just replace the text of a dialog that is
        // already up.
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissProgressDialog() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
