package com.lorsalin.blindBox.Utils

/**
 * Return true to stop the default back handling from running.
 */
interface FragmentBackHandler {
    /**
     * 自定义事件处理返回事件
     * 返回值用来判断是否处理了返回事件
     * @return true 拦截默认处理。false 不处理走默认流程
     */
    fun onBackPressed(): Boolean
}
