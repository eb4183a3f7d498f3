/*
 * Immutable pairing of an Int needPay with a PayInfoX value.
 */
package com.lorsalin.blindBox.Bean

data class DeliverSendOrderBean(
    val needPay: Int,
    val payInfo: PayInfoX
)
