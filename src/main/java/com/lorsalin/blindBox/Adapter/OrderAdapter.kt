/*
 * Binds the rows of an order list, where each MultipleTypeData item is a shop header with a status
 * label, a product row, or one of three footer kinds. The footers differ in the buttons they
 * register, and only FOOTER runs a countdown. Every row reads the order-level orderListBean, and
 * product rows also read orderDetail. For orders with status 0, FOOTER starts a one-second
 * CountDownTimer that writes the remaining time into tvTime. Each timer is kept both on its
 * MyViewHolder and in countDownMap, so a rebind of that holder cancels its previous timer and
 * cancelAllTimers can stop every recorded one.
 */
package com.lorsalin.blindBox.Adapter

import android.graphics.Color
import android.os.CountDownTimer
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.lorsalin.blindBox.Bean.MultipleTypeData
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lorsalin.blindBox.Utils.TimeTools
import com.lorsalin.blindBox.viewHolder.MyViewHolder

/**
 * Starts with no data, and uses MyViewHolder so that each holder can carry its own countdown
 * timer.
 */
class OrderAdapter : BaseMultiItemQuickAdapter<MultipleTypeData, MyViewHolder>(null) {
    /**
     * Type codes matched against the holder's view type in convert; each one maps to a single
     * layout in init.
     */
    companion object {
        const val HEADER = 1
        const val CELL = 2
        const val FOOTER = 3
        const val FOOTER_BLIND = 4
        const val FOOTER_NORMAL = 5
    }

    init {
        addItemType(HEADER, R.layout.item_order1)
        addItemType(CELL, R.layout.item_order_item)
        addItemType(FOOTER, R.layout.item_order2)
        addItemType(FOOTER_BLIND, R.layout.item_order3)
        addItemType(FOOTER_NORMAL, R.layout.item_order4)
    }

    /**
     * Keyed by the hashCode of a row's tvTime view. A recycled holder keeps the same tvTime, so
     * binding it again replaces its entry instead of adding one, and the map holds at most one
     * timer per countdown view.
     */
    private val countDownMap: SparseArray<CountDownTimer> = SparseArray()

    //关闭所有定时器
    fun cancelAllTimers() {
        if (countDownMap == null) {
            return
        }
        val count = countDownMap.size()
        for (i in 0 until count) {
            val countDownTimer = countDownMap.get(countDownMap.keyAt(i))
            countDownTimer.cancel()
        }
    }

    override fun convert(helper: MyViewHolder, item: MultipleTypeData) {
        when (helper.itemViewType) {
            HEADER -> {
                val tvResult = helper.getView<TextView>(R.id.tvResult)
                helper.getView<TextView>(R.id.tvShopName).text = item.orderListBean.shopName
                // Maps orderStatus to its label. A status outside the six listed leaves the label
                // from the layout or an earlier bind.
                when (item.orderListBean.orderStatus) {
                    0 -> tvResult.text = "待付款"
                    10 -> tvResult.text = "待发货"
                    20 -> tvResult.text = "待收货"
                    30 -> tvResult.text = "已完成"
                    50 -> tvResult.text = "已关闭"
                    100 -> tvResult.text = "已取消"
                }
                helper.addOnClickListener(R.id.onclickContent)
            }
            CELL -> {
                val ivContent = helper.getView<ImageView>(R.id.ivProduct)
                val tvContentLeft = helper.getView<TextView>(R.id.tvContentLeft)
                val tvMoney = helper.getView<TextView>(R.id.tvMoney)
                val tvNumber = helper.getView<TextView>(R.id.tvNumber)
                val tvIntegral = helper.getView<TextView>(R.id.tvIntegral)
                // onclickContent is both the click target and the view whose background depends on
                // the order status further down.
                val onclickContent = helper.getView<ConstraintLayout>(R.id.onclickContent)
                //商品名称
                tvContentLeft.text = item.orderDetail.productName
                //图片设置
                ImageUtil.imageLoadFillet(
                    mContext,
                    item.orderDetail.mainImg, ivContent, 5
                )
                //判断是否是福袋
                if (item.orderDetail.productType == 0) {
                    tvNumber.text = "x" + item.orderDetail.amount
                } else {
                    tvNumber.text = "福盒编号：" + item.orderDetail.subNo
                }

                //支付方式
                when (item.orderDetail.payType) {
                    0 -> {
                        tvMoney.text =
                            com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderDetail.cnUnitPrice.toDouble(), 0) + "积分/套"
                        tvIntegral.visibility = View.VISIBLE
                    }
                    1 -> {
                        tvMoney.text = "¥ " + item.orderDetail.cnUnitPrice
                        tvIntegral.visibility = View.GONE
                    }
                }

                // Status 10 gets a drawable background and every other status gets the flat
                // colour, which also resets a recycled row that last showed status 10.
                if (item.orderListBean.orderStatus == 10) {
                    onclickContent.setBackgroundResource(R.drawable.home_card_background2)
                } else {
                    onclickContent.setBackgroundColor(Color.parseColor("#1E1E3C"))
                }

                helper.addOnClickListener(R.id.onclickContent)
            }
            FOOTER -> {
                val tvTotalPrice = helper.getView<TextView>(R.id.tvTotalPrice)
                val tvActualPrice = helper.getView<TextView>(R.id.tvActualPrice)
                val tvExpense = helper.getView<TextView>(R.id.tvExpense)
                val tvTime = helper.getView<TextView>(R.id.tvTime)
                // The cancel and pay buttons both report through the adapter's child-click
                // listener.
                helper.addOnClickListener(R.id.tvCancelOrder).addOnClickListener(R.id.tvPayAmount)

                // Only unpaid orders get a countdown. endTime and currentTimeMillis are both in
                // milliseconds, so an endTime 90 000 ms ahead starts a 90-second timer that ticks
                // once a second. If diff is zero or less, no timer starts and tvTime shows
                // "00:00:00".
                if (item.orderListBean.orderStatus == 0) {
                    tvActualPrice.visibility = View.GONE
                    val diff = item.orderListBean.endTime - System.currentTimeMillis()
                    // Cancels the timer this holder started for the row it showed before, so a
                    // reused holder does not run two timers writing to the same tvTime.
                    if (helper.countDownTimer != null) {
                        helper.countDownTimer.cancel()
                    }
                    // 开始计时
                    if (diff > 0) {
                        // Each tick formats the remaining milliseconds with TimeTools.reSetTime
                        // into tvTime, and onFinish writes the zero time once the countdown ends.
                        helper.countDownTimer = object : CountDownTimer(diff, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                tvTime.text = TimeTools.reSetTime(millisUntilFinished)
                            }

                            override fun onFinish() {
                                tvTime.text = "00:00:00"
                            }
                        }.start()
                        // Recorded after start() so that cancelAllTimers can reach it; the
                        // hashCode key replaces any entry an earlier timer on this holder left.
                        countDownMap.put(tvTime.hashCode(), helper.countDownTimer)
                    } else {
                        tvTime.text = "00:00:00"
                    }

                } else {
                    tvActualPrice.visibility = View.VISIBLE
                }

                // The expense line is hidden at the start of every bind. Only a points order with
                // a positive delivery fee shows it, so deliveryMoney 6.0 shows a freight line
                // while 0.0 keeps it hidden. Cash orders never show it.
                tvExpense.visibility = View.GONE
                when (item.orderListBean.payType) {
                    0 -> {
                        tvTotalPrice.text =
                            "总积分:" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.productTotalMoney.toDouble(), 0)
                        tvActualPrice.text =
                            "实付积分:" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.realTotalMoney.toDouble(), 0)
                        if (item.orderListBean.deliveryMoney > 0) {
                            tvExpense.visibility = View.VISIBLE
                            tvExpense.text =
                                "运费:¥" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.deliveryMoney, 2)
                        }
                    }
                    1 -> {
                        tvTotalPrice.text = "总价:¥" + item.orderListBean.productTotalMoney
                        tvActualPrice.text = "实付款:¥" + item.orderListBean.realTotalMoney
                    }
                }

            }
            // Uses the same price and freight logic as FOOTER but without the countdown, and
            // registers only the confirm-goods button. The actual-paid line is hidden only for
            // status 0.
            FOOTER_BLIND -> {
                val tvTotalPrice = helper.getView<TextView>(R.id.tvTotalPrice)
                val tvActualPrice = helper.getView<TextView>(R.id.tvActualPrice)
                val tvExpense = helper.getView<TextView>(R.id.tvExpense)
                helper.addOnClickListener(R.id.tvConfirmGoods)
                if (item.orderListBean.orderStatus == 0) {
                    tvActualPrice.visibility = View.GONE
                } else {
                    tvActualPrice.visibility = View.VISIBLE
                }
                tvExpense.visibility = View.GONE
                when (item.orderListBean.payType) {
                    0 -> {
                        tvTotalPrice.text =
                            "总积分:" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.productTotalMoney.toDouble(), 0)
                        tvActualPrice.text =
                            "实付积分:" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.realTotalMoney.toDouble(), 0)
                        if (item.orderListBean.deliveryMoney > 0) {
                            tvExpense.visibility = View.VISIBLE
                            tvExpense.text =
                                "运费:¥" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.deliveryMoney, 2)
                        }
                    }
                    1 -> {
                        tvTotalPrice.text = "总价:¥" + item.orderListBean.productTotalMoney
                        tvActualPrice.text = "实付款:¥" + item.orderListBean.realTotalMoney
                    }
                }
            }
            // Uses the same price logic as FOOTER_BLIND; only the registered button differs, here
            // the delete-order button.
            FOOTER_NORMAL -> {
                val tvTotalPrice = helper.getView<TextView>(R.id.tvTotalPrice)
                val tvActualPrice = helper.getView<TextView>(R.id.tvActualPrice)
                val tvExpense = helper.getView<TextView>(R.id.tvExpense)
                helper.addOnClickListener(R.id.tvDeleteOrder)
                if (item.orderListBean.orderStatus == 0) {
                    tvActualPrice.visibility = View.GONE
                } else {
                    tvActualPrice.visibility = View.VISIBLE
                }
                tvExpense.visibility = View.GONE
                when (item.orderListBean.payType) {
                    0 -> {
                        tvTotalPrice.text =
                            "总积分:" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.productTotalMoney.toDouble(), 0)
                        tvActualPrice.text =
                            "实付积分:" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.realTotalMoney.toDouble(), 0)
                        if (item.orderListBean.deliveryMoney > 0) {
                            tvExpense.visibility = View.VISIBLE
                            tvExpense.text =
                                "运费:¥" + com.lorsalin.blindBox.Utils.AppUtils.limitDouble(item.orderListBean.deliveryMoney, 2)
                        }
                    }
                    1 -> {
                        tvTotalPrice.text = "总价:¥" + item.orderListBean.productTotalMoney
                        tvActualPrice.text = "实付款:¥" + item.orderListBean.realTotalMoney
                    }
                }
            }
        }
    }

}
