/*
 * Formats milliseconds as HH:mm:ss, dropping leftover milliseconds; hours don't wrap, so 90061000
 * gives 25:01:01.
 */
package com.lorsalin.blindBox.Utils

object TimeTools {
    /**
     * 剩余毫秒数转为 HH:mm:ss
     */
    fun reSetTime(millis: Long): String {
        val seconds = millis / 1000
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
