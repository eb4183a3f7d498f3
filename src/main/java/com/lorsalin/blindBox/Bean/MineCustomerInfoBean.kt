/*
 * Immutable pair of customer image and phone strings, both non-null.
 */
package com.lorsalin.blindBox.Bean

data class MineCustomerInfoBean(
    val customerImage: String,
    val customerPhone: String
)
