/*
 * Mutable holder for the fields of an order submission; the string fields start empty and
 * subNoList stays null until it is set.
 */
package com.lorsalin.blindBox.Bean

class SubmitOrderBean {

    var addressId: String = ""
    var productId: String = ""
    var subNoList: List<String>? = null //孩子订单号
    var amount: String = ""
    var payPlatform: String = ""
    var payWay: String = ""
}
