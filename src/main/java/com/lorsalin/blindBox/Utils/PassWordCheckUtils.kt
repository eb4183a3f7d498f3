/*
 * Rejects empty input and any character outside ASCII letters and digits, then requires at least
 * one digit and one letter.
 */
package com.lorsalin.blindBox.Utils

object PassWordCheckUtils {
    /**
     * 密码只能由字母和数字组成，且两者都要有
     */
    fun isLetterDigit(s: String): Boolean =
        s.matches(Regex("[a-zA-Z0-9]+")) && s.any { it.isDigit() } && s.any { it.isLetter() }
}
