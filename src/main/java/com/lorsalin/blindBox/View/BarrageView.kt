/*
 * Shows scrolling comment views over a frame. A runnable that reposts itself takes the next data
 * item in a loop, asks the caller's creator for its View, and places it on the next of
 * displayLines rows, sliding it from the right edge to one width past the left and removing it
 * when the slide ends. The pause between items is random between the minimum and maximum interval.
 * start has to come after setData: with no data the first run returns without reposting, and
 * detaching from the window stops the loop.
 */
package com.lorsalin.blindBox.View

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import kotlin.random.Random

/**
 * 弹幕：按间隔依次取数据生成View，分行从右向左飘过，数据循环播放
 */
class BarrageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var displayLines = 1
    private var minIntervalTime = 1000L
    private var maxIntervalTime = 2000L
    private var animationTime = 6000L
    private var data: List<Any> = ArrayList()
    private var creator: ((Context, Any, Int) -> View)? = null
    private var index = 0
    private var line = 0

    private val next = object : Runnable {
        override fun run() {
            if (data.isEmpty()) return
            val position = index % data.size
            show(creator!!.invoke(context, data[position], position))
            index++
            val gap = maxIntervalTime - minIntervalTime
            // nextLong needs a positive bound, so with a gap of 0 or less the pause is just
            // minIntervalTime; with 1000 and 2000 the pause falls between 1000 and 1999 ms.
            postDelayed(this, minIntervalTime + if (gap > 0) Random.nextLong(gap) else 0)
        }
    }

    fun setDisplayLines(lines: Int) {
        displayLines = maxOf(1, lines)
    }

    fun setMinIntervalTime(ms: Long) {
        minIntervalTime = ms
    }

    fun setMaxIntervalTime(ms: Long) {
        maxIntervalTime = ms
    }

    fun setAnimationTime(ms: Long) {
        animationTime = ms
    }

    /**
     * creator(context, 数据项, 位置) 生成每条弹幕的View
     */
    fun setData(items: List<Any>, creator: (Context, Any, Int) -> View) {
        data = items
        this.creator = creator
        // Resetting index makes the new list play from its first item on the next tick; a loop
        // that is already running keeps going, and line is not reset.
        index = 0
    }

    /**
     * Removing the pending run first keeps a second start from running two loops at once.
     */
    fun start() {
        removeCallbacks(next)
        post(next)
    }

    private fun show(item: View) {
        // Rows share the view's current height; e.g. 300 px over 3 lines places items at top
        // margins 0, 100 and 200, then back to 0.
        val lineHeight = height / displayLines
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = lineHeight * line
        line = (line + 1) % displayLines
        addView(item, params)
        item.translationX = width.toFloat()
        // The item travels twice the view's width in animationTime, so a 1000 px wide view over
        // 6000 ms moves every item 2000 px in 6 s, whatever the item's own width.
        item.animate().translationX(-width.toFloat()).setDuration(animationTime)
            .setInterpolator(LinearInterpolator())
            .withEndAction { removeView(item) }
            .start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(next)
    }
}
