/*
 * Shows a grid of lottery detail items in which each cell only loads its product's main image into
 * ivIcon, using the adapter's inherited context.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.LotteryDetail
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

class LuckyBoxGridViewAdapter :
    BaseQuickAdapter<LotteryDetail, BaseViewHolder>(R.layout.item_lucky_box_gridview, null) {
    /**
     * Binding only starts the image load, so any other view in the cell layout keeps its inflated
     * content.
     */
    override fun convert(helper: BaseViewHolder, item: LotteryDetail) {
        val imageView: ImageView = helper.getView(R.id.ivIcon)
        ImageUtil.imageLoad(this.mContext,item.product.mainImg,imageView)
    }

}
