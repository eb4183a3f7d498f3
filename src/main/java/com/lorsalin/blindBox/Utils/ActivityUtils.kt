package com.lorsalin.blindBox.Utils

import android.app.Activity

/**
 * 页面栈：BaseActivity创建时加入，销毁时移除
 */
object ActivityUtils {
    private val activities: MutableList<Activity> = ArrayList()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 关闭除main以外的所有页面
     */
    fun popAllActivityExceptMain(main: Class<*>) {
        for (activity in ArrayList(activities)) {
            if (!main.isInstance(activity)) activity.finish()
        }
    }
}
