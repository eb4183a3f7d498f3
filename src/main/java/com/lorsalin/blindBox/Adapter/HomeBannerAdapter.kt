/*
 * Supplies the home banner carousel with one full-size image page per HomeBannerBean.
 * onCreateHolder builds a bare ImageView in code instead of inflating a layout. onBindView loads
 * imgUrl into that view, using the context passed to the constructor.
 */
package com.lorsalin.blindBox.Adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.lorsalin.blindBox.Bean.HomeBannerBean
import com.lorsalin.blindBox.Utils.ImageUtil
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(private var mContext: Context, imageUrls: List<HomeBannerBean>) :
        BannerAdapter<HomeBannerBean, HomeBannerAdapter.BannerViewHolder>(imageUrls) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = params
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: HomeBannerBean, position: Int, size: Int) {
        // The cast holds because onCreateHolder always makes itemView an ImageView.
        ImageUtil.imageLoad(mContext,data.imgUrl,holder.itemView as ImageView)
    }

    /**
     * Wraps the ImageView alone and keeps no child view references of its own.
     */
    inner class BannerViewHolder(imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
