/*
 * Binds each BlessingResult to a row showing who received which item. The row shows the user's
 * nickname followed by a fixed suffix, a circular avatar, and the item's front and back images. No
 * click targets are registered, so these rows only display.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.BlessingResult
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

class ProductBlessingResultAdapter : BaseQuickAdapter<BlessingResult, BaseViewHolder>(R.layout.item_product_ou_huang_result, null){
    override fun convert(helper: BaseViewHolder, item: BlessingResult) {
        val ivContent = helper.getView<ImageView>(R.id.ivContent)
        val ivContent1 = helper.getView<ImageView>(R.id.ivContent1)
        val tvCustomerName = helper.getView<TextView>(R.id.tvCustomerName)
        val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
        tvCustomerName.text = item.user.nickName+"获得了"
        // The avatar goes through imageLoadCircle, while both item images go through plain
        // imageLoad.
        ImageUtil.imageLoadCircle(mContext,item.user.avatar,ivAvatar)
        ImageUtil.imageLoad(mContext,item.frontUrl,ivContent)
        ImageUtil.imageLoad(mContext,item.backUrl,ivContent1)
    }

}
