/*
 * Pages through a list of image paths in a ViewPager, showing each one in a zoomable PhotoView.
 * instantiateItem inflates a page, loads the path at that position, adds the page to the container
 * and returns the page itself as its key. isViewFromObject matches that key by identity, and
 * destroyItem removes it from the container.
 */
package com.lorsalin.blindBox.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.NonNull
import androidx.viewpager.widget.PagerAdapter

import com.github.chrisbanes.photoview.PhotoView
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

class ImageViewPagerAdapter(var mContext: Context,imgPath:List<String>) : PagerAdapter() {
    var imgPath :List<String> = arrayListOf()
    init {
        // The constructor's list replaces the empty default, so getCount is that list's size.
        this.imgPath=imgPath
    }

    @NonNull
    override fun instantiateItem(@NonNull container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(this.mContext).inflate(R.layout.zoom_image_layout, null)
        val imageView = view.findViewById<PhotoView>(R.id.zoom_image_view)
        ImageUtil.imageLoad(mContext,imgPath[position],imageView)
        container.addView(view)
        return view
    }


    override fun getCount(): Int {
        return imgPath.size
    }


    override fun destroyItem(@NonNull container: ViewGroup, position: Int, @NonNull `object`: Any) {
        container.removeView(`object` as View)
    }


    override fun isViewFromObject(@NonNull view: View, @NonNull `object`: Any): Boolean {
        return view === `object`
    }
}
