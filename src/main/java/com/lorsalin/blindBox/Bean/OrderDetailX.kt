/*
 * Holds one order line's values as an immutable data class, so equality, hashing, copy and
 * toString all come from its constructor properties.
 */
package com.lorsalin.blindBox.Bean

/**
 * Prices and totals such as amount, marketPrice and totalMoney are Strings, so arithmetic needs
 * parsing first; only isCashRecover and isPointRecover are Int.
 */
data class OrderDetailX(
    val amount: String,
    val createTime: String,
    val id: String,
    val isCashRecover: Int,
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
    val recoverPoint: String,
    val isPointRecover: Int
)
