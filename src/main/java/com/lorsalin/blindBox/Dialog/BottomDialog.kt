package com.lorsalin.blindBox.Dialog

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 底部弹窗；theme为0时用默认主题
 */
class BottomDialog(context: Context, theme: Int, cancelable: Boolean) : BottomSheetDialog(context, theme) {
    init {
        setCancelable(cancelable)
    }
}
