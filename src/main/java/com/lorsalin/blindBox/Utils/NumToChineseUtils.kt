/*
 * Spells an Int in Chinese numerals digit by digit, pairing each non-zero digit with the unit for
 * its place and folding a run of zeros into one 零 before the next non-zero digit; trailing zeros
 * add nothing.
 */
package com.lorsalin.blindBox.Utils

object NumToChineseUtils {
    private val digits = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
    private val units = arrayOf("", "十", "百", "千", "万", "十", "百", "千", "亿")

    /**
     * 数字转中文，如 5 -> 五，10 -> 十，105 -> 一百零五
     */
    fun intToChinese(n: Int): String {
        if (n == 0) return digits[0]
        val s = n.toString()
        val sb = StringBuilder()
        var zero = false
        for (i in s.indices) {
            val d = s[i] - '0'
            // unit is the digit's place counted from the right; e.g. 10010 gives 一万 for the
            // leading 1, two zeros set the flag, then 零一十 for the 1 at unit 1, since 一 is dropped
            // only for the first digit, giving 一万零一十.
            val unit = s.length - 1 - i
            if (d == 0) {
                zero = true
                if (unit == 4) sb.append(units[4]) //万位为零时补上“万”
            } else {
                if (zero) sb.append(digits[0])
                zero = false
                // 十几只读“十几”
                if (!(d == 1 && unit == 1 && i == 0)) sb.append(digits[d])
                sb.append(units[unit])
            }
        }
        return sb.toString()
    }
}
