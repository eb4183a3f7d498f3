/*
 * Reads, writes and removes string values in the private preferences file "blindBox", using
 * LibApplication.mContext when the caller passes no context.
 */
package com.lorsalin.blindBox.Utils

import android.content.Context
import android.content.SharedPreferences
import com.lorsalin.blindBox.Base.LibApplication

/**
 * 存取sp字符串值（token、userId等）。context可为空，为空时用Application的context
 */
object MySharedPreferences {
    private fun sp(context: Context?): SharedPreferences =
        (context ?: LibApplication.mContext).getSharedPreferences("blindBox", Context.MODE_PRIVATE)

    /**
     * Gives null when the key was never saved or has been removed.
     */
    fun getValueByKey(context: Context?, key: String?): String? = sp(context).getString(key, null)

    fun save(context: Context?, key: String?, value: String?) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp(context).edit().putString(key, value).apply()
    }

    fun remove(context: Context?, key: String?) {
        sp(context).edit().remove(key).apply()
    }
}
