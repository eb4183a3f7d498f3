/*
 * Binds a list of lucky-box draw results, showing each prize's product name, its prize tag
 * followed by "奖", and its main image.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.LuckyBoxPayResultListBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

class LuckyPayListAdapter : BaseQuickAdapter<LuckyBoxPayResultListBean, BaseViewHolder>(R.layout.item_lucky_box_pay_result,null){
    override fun convert(helper: BaseViewHolder, item: LuckyBoxPayResultListBean) {
        val tvGoodsName = helper.getView<TextView>(R.id.tvName)
        val tvPrizes = helper.getView<TextView>(R.id.tvPrizes)
        val ivContent = helper.getView<ImageView>(R.id.ivContent)

        tvGoodsName.text = item.productName
        tvPrizes.text = "${item.lotteryTag} 奖"
        ImageUtil.imageLoad(mContext,item.mainImg,ivContent)
    }
}
