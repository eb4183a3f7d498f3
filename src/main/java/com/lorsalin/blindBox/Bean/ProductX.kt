/*
 * Immutable product value; marketPrice is the only numeric field, while the recover prices and
 * points stay Strings.
 */
package com.lorsalin.blindBox.Bean

data class ProductX(
    val isCashRecover: String,
    val isPointRecover: String,
    val mainImg: String,
    val marketPrice: Double,
    val productContent: String,
    val productName: String,
    val recoverPoint: String,
    val recoverPrice: String,
    val recoverType: String
)
