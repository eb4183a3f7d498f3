package com.lorsalin.blindBox.Bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 订单详情的一行（类型见MineOrderDetailsAdapter）；orderDetail只有商品相关行才有
 */
class OderDetailsTypeData(override val itemType: Int, val orderListBean: OrderListBean) : MultiItemEntity {
    lateinit var orderDetail: OrderDetail
}
