/*
 * Holds one lottery's details as plain strings, with the products it offers kept as a list of
 * Product values.
 */
package com.lorsalin.blindBox.Bean

data class LuckyDetailsBean(
    val repeatCount: String,
    val id: String,
    val lotteryContent: String,
    val lotteryName: String,
    val lotteryRole: String,
    val mainImg: String,
    val payType: String,
    val permitFree: String,
    val price: String,
    val productList: List<Product>,
    val saleCount: String,
    val shopName: String
)
