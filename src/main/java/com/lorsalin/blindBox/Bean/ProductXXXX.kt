/*
 * Immutable data class holding just a product's main image and name.
 */
package com.lorsalin.blindBox.Bean

data class ProductXXXX (
    val mainImg:String,
    val productName:String
)
