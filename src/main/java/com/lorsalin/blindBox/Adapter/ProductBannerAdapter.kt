/*
 * Feeds a list of image URLs to a Banner. onCreateHolder inflates one banner_image_title_num page
 * per holder, and onBindView loads the URL into it and writes a page counter. The holder looks up
 * its two views once, in its init block, so each bind only assigns content.
 */
package com.lorsalin.blindBox.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil
import com.youth.banner.adapter.BannerAdapter

class ProductBannerAdapter(private val mContext: Context, imageUrls: List<String>) : BannerAdapter<String, ProductBannerAdapter.BannerViewHolder>(
    imageUrls
) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.banner_image_title_num, parent, false))
    }

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        ImageUtil.imageLoad(mContext,data,holder.imageView)
        // The position is zero-based, so it is shifted by one for display: with size 3, the first
        // page reads "1/3" and the last reads "3/3".
        holder.numIndicator.text = "" + (position + 1) + "/" + size
    }
    class BannerViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var imageView:ImageView
        var numIndicator :TextView
        init {
            imageView = view.findViewById(R.id.image)
            numIndicator = view.findViewById(R.id.numIndicator)

        }
    }
}
