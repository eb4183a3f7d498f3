/*
 * Immutable price entry whose equality and hashing cover all four properties.
 */
package com.lorsalin.blindBox.Bean

data class LuckyOrderPriceListBean (
    val amount: Int,
    val lotteryId: String,
    val originPrice: Double,
    val price: Double
)
