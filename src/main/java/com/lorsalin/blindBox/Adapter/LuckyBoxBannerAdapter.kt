/*
 * Binds Product records into the pages of a banner carousel, each page showing a main image, a
 * name, a price and a level badge. BannerAdapter calls onCreateHolder to inflate a page and
 * onBindView to fill it, and it reuses holders as the banner scrolls. The same zero-price rule is
 * applied by LuckyBoxFragmentAdapter to its list rows.
 */
package com.lorsalin.blindBox.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorsalin.blindBox.Bean.Product
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil
import com.youth.banner.adapter.BannerAdapter

/**
 * mContext is used only for image loading, and the product list is passed straight to the
 * BannerAdapter constructor rather than kept here.
 */
class LuckyBoxBannerAdapter(private val mContext: Context, product: List<Product>) :
    BannerAdapter<Product, LuckyBoxBannerAdapter.BannerViewHolder>(product) {
    /**
     * Looks up the five page views once when the holder is built, so binding only assigns values.
     * Every id must exist in frag_lucky_banner, or construction throws because the fields are
     * non-null.
     */
    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivLevel: ImageView = view.findViewById(R.id.ivLevel) // 等级图片
        var ivContent: ImageView = view.findViewById(R.id.ivContent) // 商品图片
        var tvName: TextView = view.findViewById(R.id.tvName) // 名字
        var tvMoney: TextView = view.findViewById(R.id.tvMoney)
        var tvYuGu: TextView = view.findViewById(R.id.tvYuGu)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): LuckyBoxBannerAdapter.BannerViewHolder {
        // attachToRoot is false, so the parent supplies the layout params while the banner adds
        // the view to its pages itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.frag_lucky_banner, parent, false)
        return BannerViewHolder(view)
    }

    /**
     * Every view is set on each call, and the badge is cleared for any tag outside A to Z. A
     * reused holder would otherwise keep the previous page's price visibility or badge.
     */
    override fun onBindView(
        holder: BannerViewHolder,
        data: Product,
        position: Int,
        size: Int
    ) {
        ImageUtil.imageLoad(mContext, data.product.mainImg, holder.ivContent) // 商品主图
        holder.tvName.text = data.product.productName // 名字
        val marketPrice: Double = data.product.marketPrice
        // Zero means no estimate. For 0.0, tvYuGu is hidden and the price shows "--". For 59.9,
        // tvYuGu shows and the price reads "59.9". A whole price such as 100.0 still reads
        // "100.0".
        if (marketPrice == 0.0) {
            holder.tvYuGu.visibility = View.GONE
            holder.tvMoney.text = "--"
        } else {
            holder.tvYuGu.visibility = View.VISIBLE
            holder.tvMoney.text = marketPrice.toString()
        }
        // 按奖项等级标签显示等级图片
        when (data.tag) {
            "A" -> holder.ivLevel.setImageResource(R.mipmap.a_jiang)
            "B" -> holder.ivLevel.setImageResource(R.mipmap.b_jiang)
            "C" -> holder.ivLevel.setImageResource(R.mipmap.c_jiang)
            "D" -> holder.ivLevel.setImageResource(R.mipmap.d_jiang)
            "E" -> holder.ivLevel.setImageResource(R.mipmap.e_jiang)
            "F" -> holder.ivLevel.setImageResource(R.mipmap.f_jiang)
            "G" -> holder.ivLevel.setImageResource(R.mipmap.g_jiang)
            "H" -> holder.ivLevel.setImageResource(R.mipmap.h_jiang)
            "I" -> holder.ivLevel.setImageResource(R.mipmap.i_jiang)
            "J" -> holder.ivLevel.setImageResource(R.mipmap.j_jiang)
            "K" -> holder.ivLevel.setImageResource(R.mipmap.k_jiang)
            "L" -> holder.ivLevel.setImageResource(R.mipmap.l_jiang)
            "M" -> holder.ivLevel.setImageResource(R.mipmap.m_jiang)
            "N" -> holder.ivLevel.setImageResource(R.mipmap.n_jiang)
            "O" -> holder.ivLevel.setImageResource(R.mipmap.o_jiang)
            "P" -> holder.ivLevel.setImageResource(R.mipmap.p_jiang)
            "Q" -> holder.ivLevel.setImageResource(R.mipmap.q_jiang)
            "R" -> holder.ivLevel.setImageResource(R.mipmap.r_jiang)
            "S" -> holder.ivLevel.setImageResource(R.mipmap.s_jiang)
            "T" -> holder.ivLevel.setImageResource(R.mipmap.t_jiang)
            "U" -> holder.ivLevel.setImageResource(R.mipmap.u_jiang)
            "V" -> holder.ivLevel.setImageResource(R.mipmap.v_jiang)
            "W" -> holder.ivLevel.setImageResource(R.mipmap.w_jiang)
            "X" -> holder.ivLevel.setImageResource(R.mipmap.x_jiang)
            "Y" -> holder.ivLevel.setImageResource(R.mipmap.y_jiang)
            "Z" -> holder.ivLevel.setImageResource(R.mipmap.z_jiang)
            else -> holder.ivLevel.setImageDrawable(null)
        }
    }
}
