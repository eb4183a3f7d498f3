package com.lorsalin.blindBox.Bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 订单列表的一行：1头部 2商品 3待付款底部 4待收货底部 5已完成/关闭/取消底部。
 * orderDetail只有商品行才有
 */
class MultipleTypeData(override val itemType: Int, val orderListBean: MineOrderListBean) : MultiItemEntity {
    lateinit var orderDetail: OrderDetail
}
