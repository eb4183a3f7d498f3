/*
 * Mutable record used as a multi-type adapter item; unlike the data-class beans, equality is by
 * reference.
 */
package com.lorsalin.blindBox.Bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class LuckyOrderTypeBean (
    var type: Int,
    var msg: String?,
    var cnUnitPrice: String?,
    var homeId: String?,
    var mainImg: String?,
    var homePayType: String?,
    var productName: String?,
    var id: String?,
    var orderDetailList: List<OrderDetailX>?,
    var orderStatus: String?,
    var isAbandon: String?,
    var recoverMoney: String?,
    var shopName: String?,
    var isRecover: String?,
    var recoverSubType: String?
) : MultiItemEntity {
    /**
     * The getter rereads type on each access, so reassigning type changes the reported item type.
     */
    override val itemType: Int
        get() = type


}
