/*
 * Holds one lottery order line as strings: the product drawn, the ids of its lottery, shop and
 * user, its prices and its recovery fields.
 */
package com.lorsalin.blindBox.Bean

/**
 * recoverPoString and recoverPoint are separate properties, so a constructor call or copy sets
 * each one on its own.
 */
data class LuckyOrderDetail(
    val amount: String,
    val id: String,
    val isCashRecover: String,
    val isPoStringRecover: String,
    val lotteryDetailId: String,
    val lotteryId: String,
    val lotteryName: String,
    val lotteryOrderId: String,
    val lotteryTag: String,
    val mainImg: String,
    val marketPrice: String,
    val productId: String,
    val productName: String,
    val productNo: String,
    val recoverPoString: String,
    val recoverPrice: String,
    val recoverType: String,
    val shopId: String,
    val totalMoney: String,
    val userId: String,
    val recoverPoint: String
)
