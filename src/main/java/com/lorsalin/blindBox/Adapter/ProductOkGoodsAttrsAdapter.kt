package com.lorsalin.blindBox.Adapter

import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.R

/**
 * 已选中的福盒编号，样式同ProductGoodsAttrsAdapter中选中的编号
 */
class ProductOkGoodsAttrsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_product_goods_attrs, null) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.getView<RelativeLayout>(R.id.rlBackground)
            .setBackgroundResource(R.drawable.item_product_goods_attrs_background1)
        val subId = helper.getView<TextView>(R.id.subId)
        subId.text = item
        subId.setTextColor(Color.parseColor("#5F3405"))
    }
}
