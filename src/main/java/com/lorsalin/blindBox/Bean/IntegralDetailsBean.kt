/*
 * Holds one integral flow entry; every field, counts and balance included, is a String, so callers
 * must parse numbers themselves.
 */
package com.lorsalin.blindBox.Bean

data class IntegralDetailsBean(
    val createTime: String,
    val flowType: String,
    val id: String,
    val integralCount: String,
    val integralType: String,
    val remainIntegral: String,
    val remark: String,
    val userId: String
)
