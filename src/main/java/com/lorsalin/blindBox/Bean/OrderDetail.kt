/*
 * Immutable holder for one order line, with product, shop and user ids plus type codes as Int;
 * unit prices, total money and the image URLs are plain Strings, so nothing here parses or checks
 * amounts or links.
 */
package com.lorsalin.blindBox.Bean

data class OrderDetail(
    val amount: Int,
    val cnUnitPrice: String,
    val mainImg: String,
    val orderId: Int,
    val payType: Int,
    val productId: Int,
    val productName: String,
    val productType: Int,
    val sendWay: Int,
    val shopId: Int,
    val totalMoney: String,
    val unit: String,
    val usUnitPrice: String,
    val userId: Int,
    val  frontUrl: String,
    val  backUrl: String,
    val subNo:String,
)
