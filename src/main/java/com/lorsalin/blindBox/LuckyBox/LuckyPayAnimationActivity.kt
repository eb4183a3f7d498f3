/*
 * Shows a progress animation, then reveals the result list fetched from the server for the payCode
 * passed in the intent. The intent extras payCode, payState and repeatCount drive the recycle
 * button's label and where it and the back arrow lead. repeatCount "-1" offers recycle or delivery
 * screens, and "1" offers the order list. The network request is started at the end of initView,
 * alongside the animation, so the list can fill in while it is still hidden.
 */
package com.lorsalin.blindBox.LuckyBox

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lorsalin.blindBox.Adapter.LuckyPayListAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.LuckyBoxPayResultListBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_lucky_pay_result.*

class LuckyPayAnimationActivity : BaseActivity() {

    var mAdapter: LuckyPayListAdapter? = null
    var payCode = ""
    var payState = ""
    var repeatCount = ""
    // Kept so onDestroy can cancel the animation that is still running.
    private var animator: ValueAnimator? = null
    override fun getContentView(): Int {
        return R.layout.activity_lucky_pay_result
    }

    override fun initView() {
        ImageUtil.imageLoadGif(mContext, R.mipmap.gif_lucky, mImageView, 1)
        mToolbar.setNavigationOnClickListener {
            // Any repeatCount other than "-1" or "1" leaves the back arrow doing nothing.
            if (repeatCount == "-1"){
                finish()
            }else if (repeatCount == "1"){
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                finish()
            }
        }
        // A missing extra makes the !! throw a NullPointerException at startup. All three extras
        // must be read before the label choice below uses them.
        payCode = intent.getStringExtra("payCode")!!
        payState = intent.getStringExtra("payState")!!
        repeatCount = intent.getStringExtra("repeatCount")!!
       // These branches mirror the click handling on tvRecycle below. Any other combination keeps
       // the layout's default label.
       if (repeatCount == "-1"){
           if (payState == "1"){
               tvRecycle.text = "不喜欢/去回收"
           }else {
               tvRecycle.text = "去发货"
           }
       }else if (repeatCount == "1"){
           tvRecycle.text = "去订单查看"
       }

        // Counts 0 to 100 over 3400 ms, and each frame copies the value into the bar and the
        // percent text.
        val valueAnimator = ValueAnimator.ofInt(0, 100)
        valueAnimator.duration = 3400
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            stripe_progress_bar.setProgress(value)
            tvProgress.text = "${stripe_progress_bar.progress} %"
            // On reaching 100, the list panel replaces the animation panel one second later, about
            // 4.4 s after start.
            if (stripe_progress_bar.progress == 100) {
                Handler().postDelayed({
                    clAnimation.visibility = View.GONE
                    clLuckyPayList.visibility = View.VISIBLE
                }, 1000)
            }
        }
        valueAnimator.start()
        animator = valueAnimator
        // The adapter starts empty, and getLotteryResult fills it.
        mAdapter = LuckyPayListAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter!!.setEnableLoadMore(false)
        mAdapter!!.openLoadAnimation()
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        tvDriveAgain.setOnClickListener {
            finish()
        }
        tvRecycle.setOnClickListener {
            // Used only by the repeatCount "-1" branch. It carries orderStatus "5" and the
            // payCode.
            val bundle = Bundle()
            bundle.putString("orderStatus","5")
            bundle.putString("payCode",payCode)
            if (repeatCount == "-1"){
                if (payState == "1"){
                    openActivity(RecycleOrderActivity::class.java,bundle)
                    finish()
                }else {
                    openActivity(DeliverOrderActivity::class.java,bundle)
                    finish()
                }
            }else if (repeatCount == "1"){
                // This branch clears the stack down to the main activity, then opens the order
                // list with orderStatus only and no payCode.
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                val bundle1 = Bundle()
                bundle1.putString("orderStatus","5")
                openActivity(LuckyOrderActivity::class.java,bundle1)
            }
        }
        getLotteryResult()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled here so the progress listener doesn't run on after the activity is gone.
        animator?.cancel()
    }

    private fun getLotteryResult() {
        val map = HashMap<String, String>()
        map["payCode"] = payCode
        OkUtil.getRequestToken("https://api.example/lotteryOrder/getLotteryResult", null, "token", map, object : JsonCallback<ResponseBean<List<LuckyBoxPayResultListBean>>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<List<LuckyBoxPayResultListBean>>>) {
                // Replaces the whole list with the server's data for this payCode.
                mAdapter!!.setNewData(response.body().data)

                mAdapter!!.notifyDataSetChanged()
            }
        })
    }
}
