/*
 * Read-only set of payment parameters; the package field is wrapped in backticks because package
 * is a Kotlin keyword.
 */
package com.lorsalin.blindBox.Bean

data class SubmitOrderGoPayBean(
    val appid: String,
    val noncestr: String,
    val `package`: String,
    val partnerid: String,
    val payCode: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String,
    val payInfo: String
)
