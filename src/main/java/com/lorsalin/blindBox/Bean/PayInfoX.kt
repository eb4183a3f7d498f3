/*
 * Holds a second set of payment parameters, with different field names, each a non-null string.
 */
package com.lorsalin.blindBox.Bean

data class PayInfoX(
    val appId: String,
    val nonceStr: String,
    val `package`: String,
    val paySign: String,
    val prepay_id: String,
    val signType: String,
    val timeStamp: String,
    val payInfo: String
)
