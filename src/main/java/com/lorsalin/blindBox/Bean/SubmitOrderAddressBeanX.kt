/*
 * Holds an order's quantity, unit price, delivery charge, totals, send way and type as read-only
 * values.
 */
package com.lorsalin.blindBox.Bean

data class SubmitOrderAddressBeanX(
    val amount: Int,
    val deliveryMoney: Double,
    val desc: String,
    val realTotalMoney: Double,
    val sendWay: Int,
    val totalMoney: Double,
    val type: Int,
    val unitPrice: Double
)
