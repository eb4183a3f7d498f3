/*
 * Binds each OrderListBean to an item_order_pay_result row by loading its frontUrl and backUrl
 * into two image views through ImageUtil. Both images are registered as child-click targets, so a
 * listener set on the adapter can tell which side of the item was tapped.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.OrderListBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

class OrderPayListAdapter : BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.item_order_pay_result, null) {
    override fun convert(helper: BaseViewHolder, item: OrderListBean) {
        val ivContent = helper.getView<ImageView>(R.id.ivContent)
        val ivContent1 = helper.getView<ImageView>(R.id.ivContent1)
        ImageUtil.imageLoad(mContext, item.frontUrl, ivContent)
        ImageUtil.imageLoad(mContext, item.backUrl, ivContent1)
        helper.addOnClickListener(R.id.ivContent)
            .addOnClickListener(R.id.ivContent1)
    }

}
