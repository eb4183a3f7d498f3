/*
 * Binds a mixed list of lottery orders and product tiles to RecyclerView rows through a multi-item
 * quick adapter that starts with a null data list. Each LuckyOrderTypeBean's item type picks a
 * layout registered in init, and convert fills the row. Type 1 shows an order's first detail, its
 * recovery line, a status label and which action rows are visible. Type 3 shows a product tile
 * priced in cash or points. Clicks are not handled here; they go out through the adapter's
 * child-click callback, so the owning screen must set that listener. Rows are recycled, so any
 * view a branch leaves untouched keeps what an earlier bind gave it.
 */
package com.lorsalin.blindBox.Adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.LuckyOrderTypeBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.DensityUtil
import com.lorsalin.blindBox.Utils.ImageUtil

/**
 * 藏品列表
 */
class LuckyOrderAdapter : BaseMultiItemQuickAdapter<LuckyOrderTypeBean, BaseViewHolder>(null) {

    /**
     * Maps item type values to layouts; convert binds only types 1 and 3, so rows of type 2 or 4
     * show just their layout's static content.
     */
    init {
        addItemType(1, R.layout.item_lucky_order)
        addItemType(2, R.layout.item_lucky_order_foot_view1)
        addItemType(3, R.layout.item_home)
        addItemType(4, R.layout.load_more_foot_layout1)
    }

    /**
     * Texts are built by string concatenation and templates, which this lint check would otherwise
     * flag.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: LuckyOrderTypeBean) {
        // itemViewType is the item type registered in init, so each branch may assume the matching
        // layout's view ids exist.
        when (helper.itemViewType) {
            1 -> {
                // Order row: orderDetailList must be non-null and hold at least one entry, or the
                // !! or [0] below throws; only the first detail is ever shown.
                val tvShopName = helper.getView<TextView>(R.id.tvShopName)
                val tvRecoverTitle = helper.getView<TextView>(R.id.tvRecoverTitle)
                val ivMainImg = helper.getView<ImageView>(R.id.ivMainImg)
                val ivCk = helper.getView<ImageView>(R.id.ivCk)
                val tvTitle = helper.getView<TextView>(R.id.tvName)
                val tvContent1 = helper.getView<TextView>(R.id.tvContent1)
                val tvPrice = helper.getView<TextView>(R.id.tvPrice)
                val llRecover = helper.getView<LinearLayout>(R.id.llRecover)
                val tvRecover = helper.getView<TextView>(R.id.tvRecover)
                val llConfirmGoods = helper.getView<LinearLayout>(R.id.llConfirmGoods)
                val llAbandonOrder = helper.getView<LinearLayout>(R.id.llAbandonOrder)
                val llDeleteOrder = helper.getView<LinearLayout>(R.id.llDeleteOrder)


                //店铺名称
                tvShopName.text = item.shopName
                //产品名称
                tvTitle.text = item.orderDetailList!![0].productName
                //商品名称
                tvContent1.text = item.orderDetailList!![0].lotteryName
                //原价
                tvPrice.text = "¥" + item.orderDetailList!![0].marketPrice
                ImageUtil.imageLoadFillet(mContext, item.orderDetailList!![0].mainImg, ivMainImg, 5)

                // The recovery row is first set from isRecover alone; the orderStatus branch below
                // may then hide the row or replace the title. Value "1" shows the row but leaves
                // the title to that later branch.
                when (item.isRecover) {
                    "0" -> {
                        llRecover.visibility = View.VISIBLE
                        tvRecoverTitle.text = "不可回收"
                    }
                    "1" -> {
                        llRecover.visibility = View.VISIBLE
                    }
                }
                // Statuses 40, 30, 20 and 10 each set all four action rows; status 5 sets three
                // and shows llRecover only in some sub-cases; any other status changes none of
                // them.
                when (item.orderStatus) {
                    "40" -> { //已回收
                        //根据回收类型显示
                        tvRecover.text = "已回收"
                        llRecover.visibility = View.VISIBLE
                        llConfirmGoods.visibility = View.GONE
                        llDeleteOrder.visibility = View.VISIBLE
                        llAbandonOrder.visibility = View.GONE

                        //回收类型(分为现金回收和积分回收)
                        when (item.recoverSubType) {
                            "0" -> {
                                // recoverSubType "0" means points and "1" means cash, so
                                // recoverMoney 12 reads "已回收:12积分" or "已回收:¥12"; other values
                                // leave the title as set above.
                                tvRecoverTitle.text = "已回收:${item.recoverMoney}积分"
                            }
                            "1" -> {
                                tvRecoverTitle.text = "已回收:¥${item.recoverMoney}"
                            }
                        }
                    }

                    "5" -> {
                        // Pending status: only the abandon row is offered, while the recovery line
                        // describes what could be reclaimed.
                        llAbandonOrder.visibility = View.VISIBLE
                        llConfirmGoods.visibility = View.GONE
                        llDeleteOrder.visibility = View.GONE

                        tvRecover.text = "待处理"

                        // isRecover is read again here because this status rewrites the title by
                        // recoverType instead of keeping the earlier text.
                        when (item.isRecover) {
                            "0" -> {
                                llRecover.visibility = View.VISIBLE

                                tvRecoverTitle.text = "不可回收"
                            }
                            "1" -> {

                                //根据回收类型显示
                                when (item.orderDetailList!![0].recoverType) {
                                    "0" -> {
                                        llRecover.visibility = View.VISIBLE
                                        tvRecoverTitle.text = "不可回收"
                                    }

                                    //按折扣显示
                                    "1" -> {
                                        // Discount mode: the first detail's cash and point flags
                                        // select the text; with both set, recoverPrice 8 gives
                                        // "可回收:¥8折/" followed by the limitDouble form of
                                        // recoverPoint and "折积分".
                                        llRecover.visibility = View.VISIBLE
                                        // If both isCashRecover and isPointRecover are 0, the
                                        // title is left empty.
                                        if (item.orderDetailList!![0].isCashRecover == 1 && item.orderDetailList!![0].isPointRecover == 1) {
                                            tvRecoverTitle.text =
                                                "可回收:¥" + item.orderDetailList!![0].recoverPrice + "折/" + AppUtils.limitDouble(item.orderDetailList!![0].recoverPoint.toDouble(), 0) + "折积分"
                                        } else if (item.orderDetailList!![0].isCashRecover == 1 && item.orderDetailList!![0].isPointRecover == 0) {
                                            tvRecoverTitle.text =
                                                "可回收:¥" + item.orderDetailList!![0].recoverPrice + "折"
                                        } else if (item.orderDetailList!![0].isCashRecover == 0 && item.orderDetailList!![0].isPointRecover == 1) {
                                            // The points-only text carries no "可回收:" prefix,
                                            // unlike the two cash cases.
                                            tvRecoverTitle.text = AppUtils.limitDouble(item.orderDetailList!![0].recoverPoint.toDouble(), 0) + "折积分"
                                        } else {
                                            tvRecoverTitle.text = ""
                                        }
                                    }

                                    //按金额显示
                                    "2" -> {
                                        // Amount mode uses the same four flag combinations as
                                        // discount mode but without the 折 suffix; cash only with
                                        // recoverPrice 20 gives "可回收:¥20".
                                        llRecover.visibility = View.VISIBLE
                                        if (item.orderDetailList!![0].isCashRecover == 1 && item.orderDetailList!![0].isPointRecover == 1) {
                                            tvRecoverTitle.text =
                                                "可回收:¥" + item.orderDetailList!![0].recoverPrice + "/" + AppUtils.limitDouble(item.orderDetailList!![0].recoverPoint.toDouble(), 0) + "积分"
                                        } else if (item.orderDetailList!![0].isCashRecover == 1 && item.orderDetailList!![0].isPointRecover == 0) {
                                            tvRecoverTitle.text =
                                                "可回收:¥" + item.orderDetailList!![0].recoverPrice
                                        } else if (item.orderDetailList!![0].isCashRecover == 0 && item.orderDetailList!![0].isPointRecover == 1) {
                                            tvRecoverTitle.text = AppUtils.limitDouble(item.orderDetailList!![0].recoverPoint.toDouble(), 0) + "积分"
                                        } else {
                                            tvRecoverTitle.text = ""
                                        }
                                    }
                                }
                            }
                        }
                    }
                    "30" -> {
                        // Completed orders hide recovery and offer only deletion.
                        llRecover.visibility = View.GONE
                        llConfirmGoods.visibility = View.GONE
                        llDeleteOrder.visibility = View.VISIBLE
                        llAbandonOrder.visibility = View.GONE

                        tvRecover.text = "已完成"

                        // The label changes to abandoned only when isAbandon is non-empty and
                        // equals "1"; otherwise it stays "已完成".
                        if (AppUtils.stringIsNotEmpty(item.isAbandon)) {
                            if (item.isAbandon == "1") {
                                tvRecover.text = "已放弃"
                            }
                        }
                    }
                    "20" -> { //待收货
                        // Awaiting receipt: confirm-goods is the only visible action.
                        tvRecover.text = "待收货"
                        llRecover.visibility = View.GONE
                        llConfirmGoods.visibility = View.VISIBLE
                        llDeleteOrder.visibility = View.GONE
                        llAbandonOrder.visibility = View.GONE
                    }
                    "10" -> { //待发货
                        // Awaiting shipment: every action row and the recovery line are hidden,
                        // leaving only the status label.
                        tvRecover.text = "待发货"
                        llRecover.visibility = View.GONE
                        llConfirmGoods.visibility = View.GONE
                        llDeleteOrder.visibility = View.GONE
                        llAbandonOrder.visibility = View.GONE
                    }
                }

                // Only tags "A" to "Z" have a badge. Any other tag clears the image.
                when (item.orderDetailList!![0].lotteryTag) {
                    "A" -> ivCk.setImageResource(R.mipmap.a_jiang)
                    "B" -> ivCk.setImageResource(R.mipmap.b_jiang)
                    "C" -> ivCk.setImageResource(R.mipmap.c_jiang)
                    "D" -> ivCk.setImageResource(R.mipmap.d_jiang)
                    "E" -> ivCk.setImageResource(R.mipmap.e_jiang)
                    "F" -> ivCk.setImageResource(R.mipmap.f_jiang)
                    "G" -> ivCk.setImageResource(R.mipmap.g_jiang)
                    "H" -> ivCk.setImageResource(R.mipmap.h_jiang)
                    "I" -> ivCk.setImageResource(R.mipmap.i_jiang)
                    "J" -> ivCk.setImageResource(R.mipmap.j_jiang)
                    "K" -> ivCk.setImageResource(R.mipmap.k_jiang)
                    "L" -> ivCk.setImageResource(R.mipmap.l_jiang)
                    "M" -> ivCk.setImageResource(R.mipmap.m_jiang)
                    "N" -> ivCk.setImageResource(R.mipmap.n_jiang)
                    "O" -> ivCk.setImageResource(R.mipmap.o_jiang)
                    "P" -> ivCk.setImageResource(R.mipmap.p_jiang)
                    "Q" -> ivCk.setImageResource(R.mipmap.q_jiang)
                    "R" -> ivCk.setImageResource(R.mipmap.r_jiang)
                    "S" -> ivCk.setImageResource(R.mipmap.s_jiang)
                    "T" -> ivCk.setImageResource(R.mipmap.t_jiang)
                    "U" -> ivCk.setImageResource(R.mipmap.u_jiang)
                    "V" -> ivCk.setImageResource(R.mipmap.v_jiang)
                    "W" -> ivCk.setImageResource(R.mipmap.w_jiang)
                    "X" -> ivCk.setImageResource(R.mipmap.x_jiang)
                    "Y" -> ivCk.setImageResource(R.mipmap.y_jiang)
                    "Z" -> ivCk.setImageResource(R.mipmap.z_jiang)
                    else -> ivCk.setImageDrawable(null)
                }

                // Registering child clicks routes taps on these ids to the adapter's
                // item-child-click listener, which must tell the actions apart by view id.
                helper.addOnClickListener(R.id.llConfirmGoods)
                    .addOnClickListener(R.id.llDeleteOrder)
                    .addOnClickListener(R.id.onclickContent)
                    .addOnClickListener(R.id.llAbandonOrder)
            }
            // Product tile row, sized from the screen width.
            3 -> {

                val rlBackground = helper.getView<RelativeLayout>(R.id.rlBackground)
                val params = rlBackground.layoutParams as ConstraintLayout.LayoutParams
                // Half the screen width minus 30; a width of 1080 gives a height of 510. The cast
                // needs rlBackground's parent to be a ConstraintLayout.
                params.height = DensityUtil.getScreenWidth(mContext)/2 - 30
                rlBackground.layoutParams = params

                val ivMainPic = helper.getView<ImageView>(R.id.ivMainPic)
                // mainImg must be non-null for this row type, or the !! throws.
                ImageUtil.imageLoad(mContext, item.mainImg!!, ivMainPic)
                val tvGoodsName = helper.getView<TextView>(R.id.tvGoodsName)
                val tvMoney = helper.getView<TextView>(R.id.tvMoney)
                val tvJiFen = helper.getView<TextView>(R.id.tvJiFen)

                tvGoodsName.text = item.productName

                when (item.homePayType) {
                    "0" -> {
                        tvMoney.text = "${AppUtils.limitDouble(item.cnUnitPrice!!.toDouble(), 0)}积分/套"
                        tvJiFen.visibility = View.VISIBLE
                    }
                    "1" -> {
                        tvMoney.text = "¥ ${item.cnUnitPrice}"
                        tvJiFen.visibility = View.GONE
                    }
                }

                helper.addOnClickListener(R.id.llOnclick)
            }
        }
    }
}
