/*
 * Confirms a completed recycle or delivery request. The recoverSubType extra picks the title and
 * message for case "0", "1" or "2", and the button returns to the main activity and posts
 * FragmentEvent(1).
 */
package com.lorsalin.blindBox.LuckyBox

import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.sendEvent
import kotlinx.android.synthetic.main.activity_recycle_order_ok.*

class RecycleOrderOkActivity : BaseActivity() {

    var recoverSubType = ""

    override fun getContentView(): Int {
        return R.layout.activity_recycle_order_ok
    }

    override fun initView() {
        // If the extra is missing, the !! throws. Values other than "0", "1" or "2" leave the
        // layout's default texts.
        recoverSubType = intent.getStringExtra("recoverSubType")!!
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        tvRecur.setOnClickListener {
            // Activities above the main one are cleared first, and then the event is sent.
            ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
            sendEvent(FragmentEvent(1))
        }
        when (recoverSubType) {
            "0" -> {
                tvContent.text = "兑换成功 请在【我的】-【LUCKY盒】-【已回收】 中查看"
                tvTitle.text = "已完成"
            }
            "1" -> {
                tvContent.text = "平台会在1-3个工作日内打款至原账户 请在【我的】-【LUCKY盒】-【已回收】 中查看"
                tvTitle.text = "已完成"
            }
            "2" -> {
                tvTitle.text = "提交商品发货成功"
                tvContent.text = "请在【我的】-【LUCKY盒】-【待收货】 中查看进度"
            }
        }
    }
}
