/*
 * Mutable holder whose order ID list starts null and whose two payment codes default to 1.
 */
package com.lorsalin.blindBox.Bean

class DeliverOrderBean {
    // 订单号，数组
    var orderIdList: List<String>? = null
    // 支付平台
    var payPlatform = 1
    // 支付类型
    var payWay = 1
}
