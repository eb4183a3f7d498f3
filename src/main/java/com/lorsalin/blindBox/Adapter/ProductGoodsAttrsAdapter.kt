/*
 * Styles each ProductSubList cell by its sale state and then highlights the sub-numbers held in
 * positionList. convert applies the sale-state style first and the highlight second, so a listed
 * number shows the highlight whatever its isSale value. Edits to positionList appear only when the
 * affected rows are rebound.
 */
package com.lorsalin.blindBox.Adapter

import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.ProductSubList
import com.lorsalin.blindBox.R
import java.util.concurrent.CopyOnWriteArrayList

class ProductGoodsAttrsAdapter : BaseQuickAdapter<ProductSubList, BaseViewHolder>(R.layout.item_product_goods_attrs, null) {
    /**
     * Holds the sub-numbers to highlight, which are compared by equality with subNo. A
     * CopyOnWriteArrayList iterates over a snapshot, so the loop in convert does not throw if the
     * list is changed during a bind.
     */
    var positionList: MutableList<String> = CopyOnWriteArrayList<String>()
    override fun convert(helper: BaseViewHolder, item: ProductSubList) {
        val rlBackground = helper.getView<RelativeLayout>(R.id.rlBackground)
        val subId = helper.getView<TextView>(R.id.subId)
        subId.text = item.subNo
        // Every branch sets both the background and the text colour, so a reused row never keeps
        // the previous item's style. "0" and "10" each have their own look, and any other value
        // gets the third style.
        when (item.isSale) {
            "0" -> {
                rlBackground.setBackgroundResource(R.drawable.item_product_goods_attrs_background)
                subId.setTextColor(Color.parseColor("#ffffff"))
            }
            "10" -> {
                rlBackground.setBackgroundResource(R.drawable.item_product_goods_attrs_background3)
                subId.setTextColor(Color.parseColor("#EB6100"))
            }
            else -> {
                rlBackground.setBackgroundResource(R.drawable.item_product_goods_attrs_background2)
                subId.setTextColor(Color.parseColor("#525252"))
            }
        }
        //高亮已在列表中的编号
        if (positionList.isNotEmpty()) {
            // For example, with positionList ["3","7"] and subNo "7", the cell switches to
            // background1 and #5F3405. Duplicate entries in the list only repeat the same
            // assignment.
            for (string in positionList) {
                if (item.subNo == string) {
                    rlBackground.setBackgroundResource(R.drawable.item_product_goods_attrs_background1)
                    subId.setTextColor(Color.parseColor("#5F3405"))
                }
            }
        }
    }
}
