package com.lorsalin.blindBox.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppStartUpUtils {
    private const val KEY = "startAppTime"

    /**
     * 是否今天第一次启动：与sp中"startAppTime"存的日期比较，并存入今天
     */
    fun isTodayFirstStartApp(): Boolean {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        if (MySharedPreferences.getValueByKey(null, KEY) == today) return false
        MySharedPreferences.save(null, KEY, today)
        return true
    }
}
