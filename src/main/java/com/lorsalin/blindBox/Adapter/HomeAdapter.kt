/*
 * Binds HomeListBean products into item_home cells. Each bind sizes the card background from the
 * screen width, loads mainImg and sets the name. productType and payType together then choose the
 * price text and whether the unit label and the stock line are visible.
 */
package com.lorsalin.blindBox.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.HomeListBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.DensityUtil
import com.lorsalin.blindBox.Utils.ImageUtil

class HomeAdapter : BaseQuickAdapter<HomeListBean, BaseViewHolder>(R.layout.item_home, null) {
    override fun convert(helper: BaseViewHolder, item: HomeListBean) {
        val rlBackground = helper.getView<RelativeLayout>(R.id.rlBackground)
        // The cast requires rlBackground to sit inside a ConstraintLayout. Height is half the
        // width from DensityUtil.getScreenWidth minus 30, so a width of 1080 gives 540 - 30 = 510.
        val params = rlBackground.layoutParams as ConstraintLayout.LayoutParams
        params.height = DensityUtil.getScreenWidth(mContext)/2 -30
        rlBackground.layoutParams = params
        val ivMainPic = helper.getView<ImageView>(R.id.ivMainPic)
        ImageUtil.imageLoad(mContext, item.mainImg, ivMainPic)
        helper.getView<TextView>(R.id.tvGoodsName).text = item.productName
        val tvUnit = helper.getView<TextView>(R.id.tvUnit)
        val tvMoney = helper.getView<TextView>(R.id.tvMoney)
        val tvProductStock = helper.getView<TextView>(R.id.tvProductStock)
        // 商品类型: 0, 1
        if (item.productType == "0") {
            tvProductStock.visibility = View.GONE
            //支付类型: 0积分 1现金
            if (item.payType == "0") {
                tvMoney.text = "${AppUtils.limitDouble(item.cnUnitPrice,0)}积分/套"
                tvUnit.visibility = View.VISIBLE
            } else if (item.payType == "1") {
                tvMoney.text = "¥ ${item.cnUnitPrice}"
                tvUnit.visibility = View.GONE
            }
        } else if (item.productType == "1") {
            tvUnit.visibility = View.GONE
            //支付类型: 0积分 1现金
            if (item.payType == "0") {
                tvMoney.text = "${AppUtils.limitDouble(item.cnUnitPrice,0)}积分/套"
            } else if (item.payType == "1") {
                tvMoney.text = "¥ ${item.cnUnitPrice}"
            }
            tvProductStock.text = "余${item.productStock}/共${item.originStock}"
            tvProductStock.visibility = View.VISIBLE
        }

    }
}
