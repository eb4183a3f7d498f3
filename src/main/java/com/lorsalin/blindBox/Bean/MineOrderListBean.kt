/*
 * Holds the fields of one order as a single value object, including its OrderDetail list and a
 * User, with every field read-only except endTime.
 */
package com.lorsalin.blindBox.Bean

/**
 * Being a data class, it gets equals, hashCode, toString and copy built from all constructor
 * properties. endTime is the only var, so it can be reassigned on an existing instance, while
 * changing any other field takes copy.
 */
data class MineOrderListBean(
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
    val productType: Int,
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
    val shopId: Int,
    val shopName: String,
    val user: User,
    val userId: Int
)
