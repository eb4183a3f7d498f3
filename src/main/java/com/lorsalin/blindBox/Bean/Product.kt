/*
 * Holds lottery-related string fields plus a nested ProductX, with value equality from the data
 * class.
 */
package com.lorsalin.blindBox.Bean

data class Product(
    val id: String,
    val lotteryId: String,
    val lotteryPr: String,
    val lotteryProductId: String,
    val product: ProductX,
    val seq: String,
    val tag: String
)
