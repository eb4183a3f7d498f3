package com.lorsalin.blindBox.Bean

/**
 * 盲盒中奖商品信息
 */
data class ProductXX(
    val id: Int,
    val lotteryId: Int,
    /**
     *  中奖概率
     */
    val lotteryPr: Double,
    val lotteryProductId: Int,

    val product: ProductXXX,
    /**
     * 排序
     */
    val seq: Int,
    /**
     * 标签
     */
    val tag: String
)
