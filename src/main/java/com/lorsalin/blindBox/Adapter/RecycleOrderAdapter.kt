/*
 * Binds each LuckyOrderBean to a recycle-order row showing a selection tick, the shop, the first
 * order line's product, prize and price, the order status text, a recycling panel and a prize-tag
 * icon. All product data comes from orderDetailList[0], so each order needs at least one detail
 * line, or the first access throws IndexOutOfBoundsException. The panel text is written in layers,
 * and the last step that matches wins: the market price first, then the isRecover result, then
 * whatever the status branch writes. The tag icon maps the letters A to Z to their own images, and
 * any other tag clears the image.
 */
package com.lorsalin.blindBox.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.LuckyOrderBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil

class RecycleOrderAdapter : BaseQuickAdapter<LuckyOrderBean, BaseViewHolder>(R.layout.item_recycle_order, null) {
    override fun convert(helper: BaseViewHolder, item: LuckyOrderBean) {
        val orderState = helper.getView<TextView>(R.id.orderState)
        val shopName = helper.getView<TextView>(R.id.shopName)
        val ivContent = helper.getView<ImageView>(R.id.ivContent)
        val lotteryTagImage =helper.getView<ImageView>(R.id.lotteryTagImage)
        val productName = helper.getView<TextView>(R.id.productName)
        val lotteryName = helper.getView<TextView>(R.id.lotteryName)
        val marketPrice = helper.getView<TextView>(R.id.marketPrice)
        val rlRecyclePrice = helper.getView<LinearLayout>(R.id.rl_recycle_price)
        val recycleMoney = helper.getView<TextView>(R.id.recycle_money)
        val mCheckImageView = helper.getView<ImageView>(R.id.mCheckImageView)
        // The tick only mirrors select, so a change to select shows only after the row is rebound.
        if (item.select) {
            mCheckImageView.setImageResource(R.mipmap.check_choose)
        } else {
            mCheckImageView.setImageResource(R.mipmap.weixuanzhong)
        }
        shopName.text = item.shopName
        productName.text = item.orderDetailList[0].productName
        lotteryName.text = item.orderDetailList[0].lotteryName
        marketPrice.text= "¥"+item.orderDetailList[0].marketPrice
        // The default panel text is the bare market price. It stays whenever no later branch
        // overwrites it. One such case is status "5" with recoverType "1" or "2" when both
        // isCashRecover and isPointRecover are 0.
        recycleMoney.text = item.orderDetailList[0].marketPrice
        ImageUtil.imageLoadFillet(mContext, item.orderDetailList[0].mainImg, ivContent, 5)

        //是否可回收（0-不可回收 1-可回收）
        when (item.isRecover) {
            1 -> {//可回收
                rlRecyclePrice.visibility = View.VISIBLE
            }
            0 -> {//不可回收
                rlRecyclePrice.visibility = View.VISIBLE
                recycleMoney.text = "不可回收"
            }
        }

        // Status strings not listed here set neither orderState nor the panel in this bind.
        when (item.orderStatus) {
            "5" -> {//待处理
                orderState.text = "待处理"
                // For pending orders this repeats the isRecover split. For recyclable orders it
                // then picks the wording by the first detail line's recoverType: "0" means not
                // recyclable, "1" means a discount and "2" means an amount.
                when (item.isRecover) {
                    0 -> {//不可回收
                        rlRecyclePrice.visibility = View.VISIBLE
                        recycleMoney.text = "不可回收"
                    }
                    1 -> {//可回收
                        if (item.orderDetailList[0].recoverType == "0") {//不可回收
                            rlRecyclePrice.visibility = View.VISIBLE
                            recycleMoney.text = "不可回收"
                        } else if (item.orderDetailList[0].recoverType == "1") {//按折扣回收 现金或者积分
                            rlRecyclePrice.visibility = View.VISIBLE
                            // Discount wording works as follows when recoverPrice is "8". With
                            // both flags at 1, the text is the recyclable prefix, ¥8, the discount
                            // suffix, a slash, then recoverPoint passed through
                            // AppUtils.limitDouble(…, 0) with the points-discount suffix. With
                            // only the cash flag, the text stops after the discount suffix. With
                            // only the points flag, the text drops the prefix and shows just the
                            // points part.
                            if (item.orderDetailList[0].isCashRecover == 1 && item.orderDetailList[0].isPointRecover == 1) {
                                recycleMoney.text = "可回收:¥" + item.orderDetailList[0].recoverPrice + "折/" + AppUtils.limitDouble(item.orderDetailList[0].recoverPoint.toDouble(),0)+ "折积分"
                            } else if (item.orderDetailList[0].isCashRecover == 1 && item.orderDetailList[0].isPointRecover == 0) {
                                recycleMoney.text = "可回收:¥" + item.orderDetailList[0].recoverPrice + "折"
                            } else if (item.orderDetailList[0].isCashRecover == 0 && item.orderDetailList[0].isPointRecover == 1) {
                                recycleMoney.text = AppUtils.limitDouble(item.orderDetailList[0].recoverPoint.toDouble(),0) + "折积分"
                            }

                        } else if (item.orderDetailList[0].recoverType == "2") {//按金额回收 现金或者积分
                            rlRecyclePrice.visibility = View.VISIBLE
                            // Amount wording follows the same three flag cases without the
                            // discount suffix. Both flags give ¥price, a slash and the points
                            // figure. Cash only gives ¥price. Points only gives the points figure
                            // alone.
                            if (item.orderDetailList[0].isCashRecover == 1 && item.orderDetailList[0].isPointRecover == 1) {
                                recycleMoney.text = "可回收:¥" + item.orderDetailList[0].recoverPrice+"/"+ AppUtils.limitDouble(item.orderDetailList[0].recoverPoint.toDouble(),0) + "积分"
                            } else if (item.orderDetailList[0].isCashRecover == 1 && item.orderDetailList[0].isPointRecover == 0) {
                                recycleMoney.text = "可回收:¥" + item.orderDetailList[0].recoverPrice
                            } else if (item.orderDetailList[0].isCashRecover == 0 && item.orderDetailList[0].isPointRecover == 1) {
                                recycleMoney.text = AppUtils.limitDouble(item.orderDetailList[0].recoverPoint.toDouble(),0) + "积分"
                            }

                        }
                    }
                }
            }
            "10" -> {//待发货
                orderState.text = "待发货"
                // Orders waiting for shipment, waiting for receipt or completed always hide the
                // panel, even when they are recyclable.
                rlRecyclePrice.visibility = View.GONE
            }
            "20" -> {//待收货
                orderState.text = "待收货"
                rlRecyclePrice.visibility = View.GONE
            }
            "30" -> {//完成
                orderState.text = "已完成"
                rlRecyclePrice.visibility = View.GONE
            }

            "40" -> {//已回收
                orderState.text = "已回收"
                // Recovered orders always show the panel, even when isRecover is 0.
                rlRecyclePrice.visibility = View.VISIBLE
                // recoverSubType "0" reports recoverMoney as points and "1" reports it as cash.
                // Any other value leaves the text written earlier in this method.
                if (item.recoverSubType == "0") {
                    recycleMoney.text = "已回收:" + item.recoverMoney + "积分"
                } else if (item.recoverSubType == "1") {
                    recycleMoney.text = "已回收:¥" + item.recoverMoney
                }
            }
        }
        //奖品标签A-Z对应的图标
        when (item.orderDetailList[0].lotteryTag) {
            "A" ->
                lotteryTagImage.setImageResource(R.mipmap.a_jiang)
            "B" ->
                lotteryTagImage.setImageResource(R.mipmap.b_jiang)
            "C" ->
                lotteryTagImage.setImageResource(R.mipmap.c_jiang)
            "D" ->
                lotteryTagImage.setImageResource(R.mipmap.d_jiang)
            "E" ->
                lotteryTagImage.setImageResource(R.mipmap.e_jiang)
            "F" ->
                lotteryTagImage.setImageResource(R.mipmap.f_jiang)
            "G" ->
                lotteryTagImage.setImageResource(R.mipmap.g_jiang)
            "H" ->
                lotteryTagImage.setImageResource(R.mipmap.h_jiang)
            "I" ->
                lotteryTagImage.setImageResource(R.mipmap.i_jiang)
            "J" ->
                lotteryTagImage.setImageResource(R.mipmap.j_jiang)
            "K" ->
                lotteryTagImage.setImageResource(R.mipmap.k_jiang)
            "L" ->
                lotteryTagImage.setImageResource(R.mipmap.l_jiang)
            "M" ->
                lotteryTagImage.setImageResource(R.mipmap.m_jiang)
            "N" ->
                lotteryTagImage.setImageResource(R.mipmap.n_jiang)
            "O" ->
                lotteryTagImage.setImageResource(R.mipmap.o_jiang)
            "P" ->
                lotteryTagImage.setImageResource(R.mipmap.p_jiang)
            "Q" ->
                lotteryTagImage.setImageResource(R.mipmap.q_jiang)
            "R" ->
                lotteryTagImage.setImageResource(R.mipmap.r_jiang)
            "S" ->
                lotteryTagImage.setImageResource(R.mipmap.s_jiang)
            "T" ->
                lotteryTagImage.setImageResource(R.mipmap.t_jiang)
            "U" ->
                lotteryTagImage.setImageResource(R.mipmap.u_jiang)
            "V" ->
                lotteryTagImage.setImageResource(R.mipmap.v_jiang)
            "W" ->
                lotteryTagImage.setImageResource(R.mipmap.w_jiang)
            "X" ->
                lotteryTagImage.setImageResource(R.mipmap.x_jiang)
            "Y" ->
                lotteryTagImage.setImageResource(R.mipmap.y_jiang)
            "Z" ->
                lotteryTagImage.setImageResource(R.mipmap.z_jiang)
            else ->
                lotteryTagImage.setImageDrawable(null)

        }
    }

}
