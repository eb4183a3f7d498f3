/*
 * Holds one order's details as an immutable value (address, timestamps, payment, logistics and
 * recovery fields, plus a list of LuckyOrderDetail entries), with only the equality, copy and
 * toString behavior Kotlin generates for a data class.
 */
package com.lorsalin.blindBox.Bean

/**
 * Every property is non-nullable; flags such as isFree are Strings, and only deliveryMoney and
 * realTotalMoney are Double.
 */
data class LuckyOrderDetailsBean(
    val addressId: String,
    val cancelTime: String,
    val closeReason: String,
    val closeTime: String,
    val deliveryMoney: Double,
    val doneTime: String,
    val logisticsName: String,
    val logisticsOrderNo: String,
    val lotteryId: String,
    val orderCode: String,
    val orderStatus: String,
    val isAbandon: String,
    val orderType: String,
    val payCode: String,
    val payPlatform: String,
    val payTime: String,
    val isFree: String,
    val payType: String,
    val payWay: String,
    val realTotalMoney: Double,
    val receiveAddress: String,
    val receiveArea: String,
    val receivePhone: String,
    val receiveTime: String,
    val receiveUser: String,
    val recoverSubType: String,
    val sendTime: String,
    val sendWay: String,
    val shopId: String,
    val shopName: String,
    val totalMoney: String,
    val userId: String,
    val recoverMoney: String,
    val isRecover: String,
    val orderDetailList: List<LuckyOrderDetail>
)
