/*
 * Feeds a banner carousel of product cards built from HomeListBean. Each page inflates
 * home_box_banner, and BannerViewHolder looks up its image, name and price views once. onBindView
 * then fills those views with mainImg, productName and a price string.
 */
package com.lorsalin.blindBox.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorsalin.blindBox.Bean.HomeListBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil
import com.youth.banner.adapter.BannerAdapter

class HomeBoxBannerAdapter (private var mContext: Context,homeListBean:List<HomeListBean>) :
        BannerAdapter<HomeListBean, HomeBoxBannerAdapter.BannerViewHolder>(homeListBean) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_box_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder, data: HomeListBean, position: Int, size: Int) {
        ImageUtil.imageLoad(mContext,data.mainImg,holder.ivMainPic)
        holder.tvName.text = data.productName
        val cnUnitPrice = data.cnUnitPrice
        // An exact 0.00 price shows "--" instead of an amount. Any other value prints as "¥ " plus
        // the Double, so 12.5 shows "¥ 12.5".
        if (cnUnitPrice == 0.00) {
            holder.tvMoney.text = "--"
        } else {
            holder.tvMoney.text = "¥ $cnUnitPrice"
        }
    }


    /**
     * Caches the three child views in init, so binding a page needs no further findViewById
     * lookups.
     */
    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivMainPic: ImageView
        var tvName: TextView
        var tvMoney: TextView

        init {
            ivMainPic = view.findViewById(R.id.ivMainPic)
            tvName = view.findViewById(R.id.tvName)
            tvMoney = view.findViewById(R.id.tvMoney)
        }
    }
}
