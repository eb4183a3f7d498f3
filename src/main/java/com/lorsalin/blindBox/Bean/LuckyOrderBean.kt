/*
 * Holds one order record as a Kotlin data class, so equality, hashCode, toString and copy all
 * cover every constructor property, including the mutable select flag.
 */
package com.lorsalin.blindBox.Bean

/**
 * Only select has a default (false), so callers may omit it; every other property is non-null and
 * must be passed. Select and addressId are the only properties that can change after construction.
 */
data class LuckyOrderBean(
    var select:Boolean=false,
    var addressId: String ,
    val autoReceiveTime: String ,
    val autoToSendTime: String ,
    val cancelTime: String ,
    val closeReason: String ,
    val closeTime: String,
    val createTime: String,
    val deliveryMoney: Double,
    val payCode: String,
    val doneTime: String,
    val id: String ,
    val isAbandon: String,
    val logisticsName: String,
    val logisticsOrderNo: String,
    val lotteryId: String,
    val orderCode: String,
    val orderDetailList: List<OrderDetailX>,
    val orderStatus: String,
    val orderType: String,
    val payPlatform: String,
    val payTime: String,
    val payType: String,
    val payWay: String,
    val realTotalMoney: Double,
    val receiveAddress: String ,
    val receiveArea: String,
    val receivePhone: String ,
    val receiveTime: String ,
    val receiveUser: String ,
    val recoverSubType: String ,
    val recoverMoney: String ,
    val sendTime: String,
    val sendWay: String,
    val shopId: String,
    val shopName: String,
    val totalMoney: String ,
    val userId: String,
    val isRecover: Int
)
