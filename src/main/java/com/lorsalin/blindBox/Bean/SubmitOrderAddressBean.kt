/*
 * Immutable address record with the same fields as ReceivingAddressBean, except it carries delFlag
 * instead of createTime; data-class equality compares every field.
 */
package com.lorsalin.blindBox.Bean

data class SubmitOrderAddressBean(
    val addressDetail: String,
    val cityCode: String,
    val cityName: String,
    val delFlag: String,
    val districtCode: String,
    val districtName: String,
    val id: String,
    val isDefault: String,
    val provinceCode: String,
    val provinceName: String,
    val receiveUserName: String,
    val receiveUserPhone: String,
    val streetCode: String,
    val streetName: String,
    val userId: String
)
