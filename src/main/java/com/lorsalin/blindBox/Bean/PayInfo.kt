/*
 * Holds payment request parameters as non-null strings, compared and copied by value.
 */
package com.lorsalin.blindBox.Bean

data class PayInfo(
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
