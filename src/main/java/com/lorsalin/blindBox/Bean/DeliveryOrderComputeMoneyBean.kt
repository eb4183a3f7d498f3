/*
 * Mutable holder for a single order ID list, which stays null until assigned.
 */
package com.lorsalin.blindBox.Bean

class DeliveryOrderComputeMoneyBean {
    var orderIdList: List<String>? = null
}
