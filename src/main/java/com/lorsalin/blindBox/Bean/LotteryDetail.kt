package com.lorsalin.blindBox.Bean

/**
 * 盲盒盒内数据
 */
data class LotteryDetail(
    val lotteryId: Int,
    val lotteryProductId: Int,
    val product: ProductXXXX,
    val seq: Int,
    val tag: String
)
