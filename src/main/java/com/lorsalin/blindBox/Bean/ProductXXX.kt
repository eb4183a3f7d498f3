/*
 * Immutable data class describing a prize product: its main image, name, description, market
 * price, and recovery settings as cash or points; ProductXX holds one in its product field.
 */
package com.lorsalin.blindBox.Bean

data class ProductXXX (
    val isCashRecover: Int,
    val isPointRecover: Int,
    val mainImg: String,
    /**
     * 市场价格
     */
    val marketPrice: Double,
    /***
     * 商品描述
     */
    val productContent: String,
    /**
     * 商品名称
     */
    val productName: String,
    /**
     * 回收积分
     */
    val recoverPoint: Double,
    /**
     * 回收金额
     */
    val recoverPrice: Double,
    /**
     * 回收类型
     */
    val recoverType: Int
)
