package com.lorsalin.blindBox.Bean

/**
 * 按顺序拼出订单列表的多布局数据
 */
class MultipleTypeDataHelper {
    private val list: MutableList<MultipleTypeData> = ArrayList()

    fun addOrderListBean(type: Int, bean: MineOrderListBean) {
        list.add(MultipleTypeData(type, bean))
    }

    fun addOrderDetail(type: Int, bean: MineOrderListBean, detail: OrderDetail) {
        list.add(MultipleTypeData(type, bean).apply { orderDetail = detail })
    }

    fun getDatas(): MutableList<MultipleTypeData> = list
}
