package com.lorsalin.blindBox.Utils

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

object BackHandlerHelper {
    /**
     * 把返回键交给当前可见且实现了FragmentBackHandler的Fragment，返回true表示已处理
     */
    fun handleBackPress(activity: FragmentActivity): Boolean =
        handleBackPress(activity.supportFragmentManager)

    private fun handleBackPress(manager: FragmentManager): Boolean {
        for (fragment in manager.fragments.reversed()) {
            if (!fragment.isVisible || !fragment.userVisibleHint) continue
            if (handleBackPress(fragment.childFragmentManager)) return true
            if (fragment is FragmentBackHandler && fragment.onBackPressed()) return true
        }
        return false
    }
}
