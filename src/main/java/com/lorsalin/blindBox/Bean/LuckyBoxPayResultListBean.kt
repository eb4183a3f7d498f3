/*
 * Immutable record of three strings: a lottery tag, image and product name.
 */
package com.lorsalin.blindBox.Bean

data class LuckyBoxPayResultListBean(
    val lotteryTag: String,
    val mainImg: String,
    val productName: String
)
