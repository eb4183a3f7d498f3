/*
 * Shows a full-screen pager over image paths passed in the intent, opened at the index given as a
 * string extra. A "current/total" label is set once on entry and updated in onPageSelected, so it
 * follows the page the pager settles on.
 */
package com.lorsalin.blindBox.Home

import androidx.viewpager.widget.ViewPager

import com.lorsalin.blindBox.Adapter.ImageViewPagerAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.R
import kotlinx.android.synthetic.main.activity_image_details.*

//查看大图
class ImageDetailsActivity : BaseActivity(), ViewPager.OnPageChangeListener {
    private var imgPath: ArrayList<String> = ArrayList()
    private var position: String? = null
    override fun getContentView(): Int {
        return R.layout.activity_image_details
    }

    override fun initView() {
        // Unchecked cast; a missing or differently typed extra throws here.
        imgPath = intent.getSerializableExtra("imgList") as ArrayList<String>
        position = intent.getStringExtra("position")
        viewPager.adapter = ImageViewPagerAdapter(mContext, imgPath)//为viewpager添加适配器
        // position arrives as a string, e.g. "1" opens the second image; a missing or non-numeric
        // value throws.
        viewPager.currentItem = position!!.toInt()//动态更改正在浏览的图片
        viewPager.setOnPageChangeListener(this)//添加监听事件，page_text提示第几张图片
        viewPager.isEnabled = false //设置viewPage不可以滑动

        // Shown 1-based: position "0" with two images gives "1/2".
        page_text.text =
            "" + (position!!.toInt() + 1).toString() + "/" + imgPath.size//一进来显示浏览的是几张图片

        rl_go_back.setOnClickListener {
            finish()
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        page_text.text = "" + (position + 1).toString() + "/" + imgPath.size
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
