/*
 * Holds one order record as an immutable-by-default Kotlin data class, with a list of detail
 * entries and a nested user, and adds no behavior beyond the generated equals, hashCode, toString
 * and copy.
 */
package com.lorsalin.blindBox.Bean

/**
 * endTime is the only var; data class equality and hashCode cover every constructor property, so
 * changing it alters both. Most times are Strings, while expireMinute and endTime are Long.
 */
data class OrderListBean(
    val frontUrl: String,
    val backUrl: String,
    val isHit: String,
    val subName: String,
    val subNo: String,
    val autoExpireTime: String,
    val autoReceiveTime: String,
    val cancelTime: String,
    val closeReason: String,
    val closeTime: String,
    val createTime: String,
    val deliveryMoney: Double,
    val expireMinute: Long,
    var endTime: Long,
    val id: Int,
    val logisticsName: String,
    val logisticsOrderNo: String,
    val orderCode: String,
    val orderDetailList: List<OrderDetail>,
    val productType: String,
    val orderStatus: Int,
    val orderType: String,
    val payCode: String,
    val payTime: String,
    val payType: Int,
    val productTotalMoney: String,
    val realTotalMoney: String,
    val receiveAddress: String,
    val receiveArea: String,
    val receivePhone: String,
    val receiveTime: String,
    val receiveUser: String,
    val sendTime: String,
    val sendWay: Int,
    val shopId: String,
    val shopName: String,
    val user: User,
    val userId: String,

    )
