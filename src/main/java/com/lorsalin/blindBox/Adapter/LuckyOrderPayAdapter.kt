/*
 * Binds the purchase-quantity choices of a lucky-box order, one LuckyOrderPriceListBean per row,
 * showing each count in Chinese numerals and its price. payState picks whether prices read as
 * cash, points or boost value, and position marks the highlighted row. Both fields are read only
 * during binding, so after a change the rows must be rebound before the new values show.
 */
package com.lorsalin.blindBox.Adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.LuckyOrderPriceListBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lorsalin.blindBox.Utils.NumToChineseUtils

class LuckyOrderPayAdapter: BaseQuickAdapter<LuckyOrderPriceListBean, BaseViewHolder>(R.layout.item_lucky_order_payment,null) {

    /**
     * 1 = cash, 2 = points, 3 = boost value; null or any other value leaves the price texts
     * untouched.
     */
    var payState : Int? = null
    /**
     * Index of the highlighted row, compared against each holder's adapter position; it starts at
     * 0, so the first row is highlighted by default.
     */
    var position: Int = 0

    override fun convert(helper: BaseViewHolder, item: LuckyOrderPriceListBean) {
        val ivBackground = helper.getView<ImageView>(R.id.ivBackground)
        val tvAmount = helper.getView<TextView>(R.id.tvAmount)
        val tvPrice = helper.getView<TextView>(R.id.tvPrice)
        val tvOriginPrice = helper.getView<TextView>(R.id.tvOriginPrice)

        tvAmount.text = "开 ${NumToChineseUtils.intToChinese(item.amount)} 盒"

        when (payState) {
            1 -> {
                tvPrice.text = "¥" + AppUtils.limitDouble(item.price,2)
                // Equal prices hide the original price; otherwise it shows struck through.
                if (item.originPrice == item.price){
                    tvOriginPrice.visibility = View.GONE
                }else {
                    tvOriginPrice.visibility = View.VISIBLE
                    tvOriginPrice.text = "¥" + AppUtils.limitDouble(item.originPrice,2)
                    // Assigning flags replaces all paint flags, anti-aliasing included, so it is
                    // turned back on in the next line.
                    tvOriginPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                    tvOriginPrice.paint.isAntiAlias = true
                }
            }
            2 -> {
                tvPrice.text = AppUtils.limitDouble(item.price,0) + " 积分"
                tvOriginPrice.visibility = View.GONE
            }
            3 -> {
                tvPrice.text = AppUtils.limitDouble(item.price,0) + " 助力值"
                tvOriginPrice.visibility = View.GONE
            }

        }

        // The selected row gets the animated background and bright text; every other row gets the
        // still image and grey, set explicitly because holders are reused.
        if (position == helper.adapterPosition) {
            ImageUtil.imageLoadGif(mContext,R.mipmap.item_lucky_order_dong,ivBackground,1000)
            tvAmount.setTextColor(Color.parseColor("#00c2cf"))
            tvPrice.setTextColor(Color.parseColor("#FFFFFF"))
            tvOriginPrice.setTextColor(Color.parseColor("#FFFFFF"))
        }else {
            ivBackground.setImageResource(R.mipmap.item_lucky_order_budong)
            tvAmount.setTextColor(Color.parseColor("#999999"))
            tvPrice.setTextColor(Color.parseColor("#999999"))
            tvOriginPrice.setTextColor(Color.parseColor("#999999"))
        }
    }
}
