/*
 * Immutable holder grouping needPay, payCode and a nested PayInfo, compared by all three values.
 */
package com.lorsalin.blindBox.Bean

data class LuckyOrderPayBean(
    val needPay: Int,
    val payCode: String,
    val payInfo: PayInfo
)
