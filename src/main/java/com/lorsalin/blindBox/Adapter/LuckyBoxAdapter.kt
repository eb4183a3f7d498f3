/*
 * Binds LuckyBoxBean draws into item_lucky_box cards, each holding a nested four-column grid. A
 * bind sets the shop name, main image and lottery name. repeatCount then decides between a single
 * price line and the mRelativeLayout block. Finally a fresh LuckyBoxGridViewAdapter is attached to
 * the inner RecyclerView and filled with lotteryDetailList.
 */
package com.lorsalin.blindBox.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.LuckyBoxBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil

class LuckyBoxAdapter : BaseQuickAdapter<LuckyBoxBean, BaseViewHolder>(R.layout.item_lucky_box, null) {

    override fun convert(helper: BaseViewHolder, item: LuckyBoxBean) {
        val recyclerView: RecyclerView = helper.getView(R.id.mGridRecyclerView)
        val ivMainPic: ImageView = helper.getView(R.id.ivMainPic)
        val relativeLayout: RelativeLayout = helper.getView(R.id.mRelativeLayout)
        val tvName: TextView = helper.getView(R.id.tvName)
        val tvPrice: TextView = helper.getView(R.id.tvPrice)
        val tvShopName: TextView = helper.getView(R.id.tvShopName)
        tvShopName.text = item.shopName
        ImageUtil.imageLoad(mContext, item.mainImg, ivMainPic)
        tvName.text = item.lotteryName
        // repeatCount -1 hides mRelativeLayout and shows the per-draw price, formatted by
        // AppUtils.limitDouble. payType 0 shows points with 0 decimals, and 1 shows a ¥ amount
        // with 2 decimals. Any other count shows mRelativeLayout and hides the price.
        if (item.repeatCount == -1) {
            relativeLayout.visibility = View.GONE
            tvPrice.visibility = View.VISIBLE
            when (item.payType) {
                0 -> tvPrice.text = "${AppUtils.limitDouble(item.price, 0)}积分 /次"
                1 -> tvPrice.text = "\u00A5${AppUtils.limitDouble(item.price, 2)} /次"
            }
        } else {
            relativeLayout.visibility = View.VISIBLE
            tvPrice.visibility = View.GONE
        }
        val luckyBoxGridViewAdapter = LuckyBoxGridViewAdapter()
        // 初始化
        val layoutManager: GridLayoutManager = object : GridLayoutManager(mContext, 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // 关闭item变更动画
        recyclerView.itemAnimator!!.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = luckyBoxGridViewAdapter
        luckyBoxGridViewAdapter.replaceData(item.lotteryDetailList)
    }
}
