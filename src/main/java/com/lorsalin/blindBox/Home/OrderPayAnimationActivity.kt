/*
 * Plays a 3.4-second progress animation from 0 to 100 over a GIF, then shows the order result
 * list, which is fetched once by order id at start. The animator's update listener drives the
 * progress bar and label. When it reaches 100, it posts a one-second delayed switch from the
 * animation panel to the list. onDestroy cancels the animator and clears the handler so neither
 * keeps running afterwards. getResult replaces both the list field and the adapter data, and child
 * clicks index list to open a row's front and back images in ImageDetailsActivity.
 */
package com.lorsalin.blindBox.Home

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.OrderPayListAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.OrderListBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Mine.MineOrderActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_order_pay_result.*

import java.io.Serializable

/*
订单支付状态
 */
class OrderPayAnimationActivity : BaseActivity() {

    var mAdapter: OrderPayListAdapter? = null
    var list: MutableList<OrderListBean> = mutableListOf()
    /**
     * Order id from the intent, sent as the only field of the result request.
     */
    var id : String=""
    /**
     * Reused for every image click and cleared first, so it holds exactly one row's front and back
     * URL.
     */
    var imgList: MutableList<String> = mutableListOf()
    //动画:速度变化器
    private val valueAnimator = ValueAnimator.ofInt(0, 100)
    /**
     * Holds the delayed panel switch; its pending posts are removed in onDestroy.
     */
    private val handler = Handler()
    override fun getContentView(): Int {
        return R.layout.activity_order_pay_result
    }

    override fun initView() {
        ImageUtil.imageLoadGif(mContext, R.mipmap.gif_lucky, mImageView, 1)
        id = intent.getStringExtra("id")!!
        mToolbar.setNavigationOnClickListener {
            finish()
        }

        valueAnimator.duration = 3400
        valueAnimator.addUpdateListener { animation ->
            stripe_progress_bar.progress = animation.animatedValue as Int
            tvProgress.text = "${stripe_progress_bar.progress} %"
            // Reads back the bar's progress, so the switch is posted only when the final value 100
            // is applied.
            if (stripe_progress_bar.progress == 100){
                handler.postDelayed({
                    clAnimation.visibility = View.GONE
                    clLuckyPayList.visibility = View.VISIBLE
                },1000)
            }
        }
        valueAnimator.start()


        //设置列表
        mAdapter = OrderPayListAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter!!.setEnableLoadMore(false)
        mAdapter!!.openLoadAnimation()
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()


        mAdapter!!.setOnItemChildClickListener { _, view, position ->//设置里面控件的点击事件
            imgList.clear()
            when (view.id) {
                R.id.ivContent//大卡
                -> {
                    // Both branches pass the same two-image list; only the start index differs, 0
                    // for the front image and 1 for the back.
                    imgList.add(list[position].frontUrl)
                    imgList.add(list[position].backUrl)
                    val intent = Intent(mContext, ImageDetailsActivity::class.java)
                    intent.putExtra("imgList", imgList as Serializable)
                    intent.putExtra("position", "0")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mContext.startActivity(intent)
                }
                R.id.ivContent1//小卡
                -> {
                    imgList.add(list[position].frontUrl)
                    imgList.add(list[position].backUrl)
                    val intent = Intent(mContext, ImageDetailsActivity::class.java)
                    intent.putExtra("imgList", imgList as Serializable)
                    intent.putExtra("position", "1")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mContext.startActivity(intent)
                }
            }
        }

        tvRecycle.setOnClickListener {
            val bundle = Bundle()
            // Opens the order list with an "orderStatus" extra, then finishes so Back does not
            // return here.
            bundle.putString("orderStatus", "orderStatus")
            openActivity(MineOrderActivity::class.java, bundle)
            finish()
        }

        getResult()
    }

    private fun getResult() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["id"] = id
        // A single-field JSON object holding the order id.
        val json = Gson().toJson(map)//要传递的内容
        OkUtil.postRequestJson("https://shop-api.example/order/getResult",
            null,
            "token",
            json,
            object : JsonCallback<ResponseBean<MutableList<OrderListBean>>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<MutableList<OrderListBean>>>) {
                    // Replaces list with the response data, so child-click positions index the
                    // same rows the adapter shows.
                    list = response.body().data
                    mAdapter!!.setNewData(list)
                    mAdapter!!.notifyDataSetChanged()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further updates so no new switch is posted;
        // removeCallbacksAndMessages(null) drops any switch still pending.
        valueAnimator.cancel()
        handler.removeCallbacksAndMessages(null)
    }
}
