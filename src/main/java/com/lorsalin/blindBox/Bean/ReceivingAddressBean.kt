/*
 * Immutable address record that pairs a code with a name at each region level, plus recipient
 * contact, owner id and default flag, all stored as strings.
 */
package com.lorsalin.blindBox.Bean

data class ReceivingAddressBean(
    val addressDetail: String,
    val cityCode: String,
    val cityName: String,
    val createTime: String,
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
