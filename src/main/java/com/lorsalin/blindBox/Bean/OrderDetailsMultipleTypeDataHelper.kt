package com.lorsalin.blindBox.Bean

/**
 * 按顺序拼出订单详情的多布局数据
 */
class OrderDetailsMultipleTypeDataHelper {
    val datas: MutableList<OderDetailsTypeData> = ArrayList()

    fun addOrderListBean(type: Int, bean: OrderListBean) {
        datas.add(OderDetailsTypeData(type, bean))
    }

    fun addOrderDetail(type: Int, bean: OrderListBean, detail: OrderDetail) {
        datas.add(OderDetailsTypeData(type, bean).apply { orderDetail = detail })
    }
}
