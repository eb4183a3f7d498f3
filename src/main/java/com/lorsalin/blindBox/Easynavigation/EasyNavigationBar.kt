package com.lorsalin.blindBox.Easynavigation

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * 底部导航栏：一排图标+文字的tab（可带消息数角标）。
 * 给了fragmentList和fragmentManager时，上方放这些页面，点tab切换页面。
 */
class EasyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * tab点击回调，返回true表示已处理（不切换tab）
     */
    interface OnTabClickListener {
        fun onTabSelectEvent(view: View, position: Int): Boolean
        fun onTabReSelectEvent(view: View, position: Int): Boolean
    }

    private var titles: Array<String> = arrayOf()
    private var normalIcons = IntArray(0)
    private var selectIcons = IntArray(0)
    private var fragments: List<Fragment> = ArrayList()
    private var manager: FragmentManager? = null
    private var scroll = false
    private var iconSize = 20
    private var textSize = 12
    private var textTop = 2
    private var normalColor = Color.GRAY
    private var selectColor = Color.BLACK
    private var scaleType = ImageView.ScaleType.CENTER_INSIDE
    private var bgColor = Color.WHITE
    private var lineHeight = 1
    private var lineColor = Color.LTGRAY
    private var listener: OnTabClickListener? = null

    private val icons = ArrayList<ImageView>()
    private val texts = ArrayList<TextView>()
    private val points = ArrayList<TextView>()
    private var pager: Pager? = null
    private var current = -1 //没有页面时不选中任何tab

    fun titleItems(titles: Array<String>) = apply { this.titles = titles }
    fun normalIconItems(icons: IntArray) = apply { normalIcons = icons }
    fun selectIconItems(icons: IntArray) = apply { selectIcons = icons }
    fun fragmentList(fragments: List<Fragment>) = apply { this.fragments = fragments }
    fun fragmentManager(fm: FragmentManager) = apply { manager = fm }
    fun canScroll(enabled: Boolean) = apply { scroll = enabled }
    fun iconSize(dp: Int) = apply { iconSize = dp }
    fun tabTextSize(sp: Int) = apply { textSize = sp }
    fun tabTextTop(dp: Int) = apply { textTop = dp }
    fun normalTextColor(color: Int) = apply { normalColor = color }
    fun selectTextColor(color: Int) = apply { selectColor = color }
    fun scaleType(type: ImageView.ScaleType) = apply { scaleType = type }
    fun navigationBackground(color: Int) = apply { bgColor = color }
    fun lineHeight(dp: Int) = apply { lineHeight = dp }
    fun lineColor(color: Int) = apply { lineColor = color }
    fun setOnTabClickListener(listener: OnTabClickListener) = apply { this.listener = listener }

    private fun dp(value: Int) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    /**
     * 按上面的设置生成页面和tab
     */
    fun build() {
        removeAllViews()
        icons.clear()
        texts.clear()
        points.clear()
        orientation = VERTICAL
        val fm = manager
        if (fragments.isNotEmpty() && fm != null) {
            val pager = Pager(context)
            pager.id = View.generateViewId()
            pager.canScroll = scroll
            pager.offscreenPageLimit = fragments.size
            pager.adapter = object : FragmentPagerAdapter(fm) {
                override fun getCount() = fragments.size
                override fun getItem(position: Int) = fragments[position]
            }
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = updateTabs(position)
            })
            addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
            this.pager = pager
            current = 0
        }
        val line = View(context)
        line.setBackgroundColor(lineColor)
        addView(line, LayoutParams(LayoutParams.MATCH_PARENT, dp(lineHeight)))
        val bar = LinearLayout(context)
        bar.setBackgroundColor(bgColor)
        for (i in titles.indices) bar.addView(tab(i), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        updateTabs(current)
    }

    private fun tab(i: Int): View {
        val item = FrameLayout(context)
        val column = LinearLayout(context)
        column.orientation = VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        column.setPadding(0, dp(5), 0, dp(5))
        val icon = ImageView(context)
        icon.scaleType = scaleType
        column.addView(icon, LayoutParams(dp(iconSize), dp(iconSize)))
        val text = TextView(context)
        text.text = titles[i]
        text.textSize = textSize.toFloat()
        val textParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textParams.topMargin = dp(textTop)
        column.addView(text, textParams)
        item.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        // 消息数角标
        val point = TextView(context)
        point.setTextColor(Color.WHITE)
        point.textSize = 10f
        point.gravity = Gravity.CENTER
        point.minWidth = dp(16)
        point.setPadding(dp(4), 0, dp(4), 0)
        point.background = GradientDrawable().apply {
            setColor(Color.RED)
            cornerRadius = dp(8).toFloat()
        }
        point.visibility = View.GONE
        val pointParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16), Gravity.CENTER_HORIZONTAL)
        pointParams.leftMargin = dp(iconSize)
        item.addView(point, pointParams)
        item.setOnClickListener { onTabClick(it, i) }
        icons.add(icon)
        texts.add(text)
        points.add(point)
        return item
    }

    private fun onTabClick(view: View, position: Int) {
        if (position == current) {
            listener?.onTabReSelectEvent(view, position)
            return
        }
        if (listener?.onTabSelectEvent(view, position) == true) return
        if (pager != null) selectTab(position, false)
    }

    private fun updateTabs(selected: Int) {
        current = selected
        for (i in icons.indices) {
            val iconIds = if (i == selected) selectIcons else normalIcons
            if (i < iconIds.size) icons[i].setImageResource(iconIds[i])
            texts[i].setTextColor(if (i == selected) selectColor else normalColor)
        }
    }

    /**
     * 切换到第index个tab（及页面）
     */
    fun selectTab(index: Int, smooth: Boolean) {
        pager?.setCurrentItem(index, smooth)
        updateTabs(index)
    }

    /**
     * 设置第index个tab的消息数，0及以下不显示
     */
    fun setMsgPointCount(index: Int, count: Int) {
        if (index !in points.indices) return
        points[index].text = if (count > 99) "99+" else count.toString()
        points[index].visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    fun clearAllMsgPoint() {
        for (point in points) point.visibility = View.GONE
    }

    /**
     * canScroll为false时不能左右滑动切换页面
     */
    private class Pager(context: Context) : ViewPager(context) {
        var canScroll = false
        override fun onInterceptTouchEvent(ev: MotionEvent) = canScroll && super.onInterceptTouchEvent(ev)
        override fun onTouchEvent(ev: MotionEvent) = canScroll && super.onTouchEvent(ev)
    }
}
