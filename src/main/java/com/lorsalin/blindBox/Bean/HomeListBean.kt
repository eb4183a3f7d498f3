/*
 * Holds one product record; all fields are read-only and set together through the constructor, so
 * changes go through the generated copy.
 */
package com.lorsalin.blindBox.Bean

/**
 * Stock is kept both as three Int counts and as the String stock; the CN price is a Double but the
 * US price a String.
 */
data class HomeListBean(
    val originStock: Int,
    val productStock: Int,
    val productOccupyStock: Int,
    val attrSize: String,
    val carsoulJson: String,
    val cnUnitPrice: Double,
    val id: String,
    val isPublish: String,
    val mainImg: String,
    val payType: String,
    val productContent: String,
    val productName: String,
    val productType: String,
    val sendWay: String,
    val shopId: String,
    val shopName: String,
    val spec: String,
    val stock: String,
    val unit: String,
    val usUnitPrice: String
)
