/*
 * Fills each row of a product list with a name, a price, a prize label built from the tag and the
 * main image. Views are fetched through BaseQuickAdapter's holder inside convert.
 */
package com.lorsalin.blindBox.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.Product
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

/**
 * The row layout is fixed here and no initial data is passed, so rows come from data set on the
 * adapter later.
 */
class LuckyBoxFragmentAdapter: BaseQuickAdapter<Product,BaseViewHolder>(R.layout.item_lucky_box_details
,null) {
    override fun convert(helper: BaseViewHolder, item: Product) {
            val tvName:TextView =  helper.getView(R.id.tvName)
            val tvPrizes:TextView =  helper.getView(R.id.tvPrizes)
            val tvMoney:TextView =  helper.getView(R.id.tvMoney)
            val ivContent:ImageView =  helper.getView(R.id.ivContent)
            val tvYuGu:TextView =  helper.getView(R.id.tvYuGu)

            tvName.text = item.product.productName
            val marketPrice = item.product.marketPrice
            // The comparison is exact, so only a price of zero hides tvYuGu and shows "--". Any
            // other value, even 0.01, is printed as given.
            if (marketPrice == 0.0){
                tvYuGu.visibility = View.GONE
                tvMoney.text = "--"
            }else{
                tvYuGu.visibility = View.VISIBLE
                tvMoney.text = marketPrice.toString()
            }
            // A space and 奖 are appended to the tag, so tag "A" reads "A 奖".
            tvPrizes.text = item.tag + " 奖"
            // The image load uses the context held by BaseQuickAdapter and starts only after the
            // text fields are set.
            ImageUtil.imageLoad(this.mContext,item.product.mainImg,ivContent)
    }

}
