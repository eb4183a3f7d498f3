/*
 * Immutable value for one sub-item, compared by its three String fields.
 */
package com.lorsalin.blindBox.Bean

data class ProductSubList(
    val subId: String,
    val subNo: String,
    val isSale: String
)
