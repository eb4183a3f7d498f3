/*
 * Shows each GoodBoxHitBean as a single image: convert loads frontUrl into the ivContent ImageView
 * of item_good_box_hit through ImageUtil.imageLoad, using the adapter's mContext.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.GoodBoxHitBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

class GoodBoxHitAdapter : BaseQuickAdapter<GoodBoxHitBean, BaseViewHolder>(R.layout.item_good_box_hit, null) {
    override fun convert(helper: BaseViewHolder, item: GoodBoxHitBean) {
        ImageUtil.imageLoad(mContext, item.frontUrl, helper.getView<ImageView>(R.id.ivContent))
    }
}
