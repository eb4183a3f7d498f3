/*
 * Shows a paged list of orders filtered by a status tab, and lets each order be cancelled,
 * deleted, marked received, paid again or opened in detail. Every tab change, pull-to-refresh,
 * return to the screen and successful action resets pageNum to 1, clears orderList and the
 * adapter, and calls initDataList. On success, initDataList appends the page to orderList and
 * rebuilds every adapter row from the whole list into a new MultipleTypeDataHelper. Row button
 * clicks find their order through typeDataHelper by adapter position, so that helper must stay in
 * step with what the adapter shows. Order actions pass through a confirm dialog before their
 * request, and payment goes from payAgain to aliPay through EasyPay.
 */
package com.lorsalin.blindBox.Mine

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.OrderAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.MineOrderListBean
import com.lorsalin.blindBox.Bean.MultipleTypeDataHelper
import com.lorsalin.blindBox.Bean.SubmitOrderGoPayBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Home.OrderPayAnimationActivity
import com.lorsalin.blindBox.Pay.AliPay
import com.lorsalin.blindBox.Pay.AlipayInfoImpli
import com.lorsalin.blindBox.Pay.EasyPay
import com.lorsalin.blindBox.Pay.IPayCallback
import com.lorsalin.blindBox.Pay.IPayStrategy
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_mine_order.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

//我的订单
class MineOrderActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filter sent as orderStatus in the list request. The literal "orderStatus" (from the intent)
     * and "" (from the all tab) both mean no filter; "0", "10", "20" and "30" are sent as they
     * are.
     */
    private var orderStatus = ""//订单状态

    /**
     * Page that initDataList requests next; 1 means a fresh load, which also bumps loadCount.
     */
    private var pageNum = 1

    /**
     * Holds the total field of the last list response; load-more compares it with the page size of
     * 20 to decide whether to fetch another page.
     */
    private var totalPage = 1

    /**
     * Generation counter: each page-1 request increments it and its callback captures the value,
     * so only the latest generation's response is applied. Load-more requests don't increment it,
     * so they are also dropped once a newer page-1 load has started.
     */
    private var loadCount = 0

    /**
     * 页面接收返回值集合
     */
    private var orderList: MutableList<MineOrderListBean> = ArrayList()

    /**
     * Set in initView; every other use goes through !!, so onStart, the reset paths and the
     * request callbacks rely on initView having run first.
     */
    private var mAdapter: OrderAdapter? =
        null //订单适配器

    /**
     * Flat list of rows the adapter shows. initDataList replaces it with a new instance on each
     * successful response, and the click handlers index into it by adapter position.
     */
    private var typeDataHelper = MultipleTypeDataHelper() //多布局添加适配器



    /**
     * Reads the starting filter from the intent, highlights its tab, and wires tab clicks,
     * pull-to-refresh, load-more and row button clicks. No data is requested here; the first load
     * comes from onStart.
     */
    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }
        // !! throws if the intent has no orderStatus extra. A value outside the five cases below
        // leaves the tab styles as the layout sets them, but it is still sent as the filter.
        orderStatus = intent.getStringExtra("orderStatus")!!
        when (orderStatus) {
            "orderStatus" -> {
                // The selected tab gets the gold colour at 14sp and the other four go white at
                // 12sp, the same styling onClick applies.
                tvAll.setTextColor(Color.parseColor("#E0AA5B"))
                tvAll.setTextSize(14f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
            }
            "0" -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#E0AA5B"))
                tvFuKuan.setTextSize(14f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
            }
            "10" -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvFahuo.setTextSize(14f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
            }
            "20" -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvShouhuo.setTextSize(14f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
            }
            "30" -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#E0AA5B"))
                tvWancheng.setTextSize(14f)
            }
        }
        tvAll.setOnClickListener(this)
        tvFuKuan.setOnClickListener(this)
        tvFahuo.setOnClickListener(this)
        tvShouhuo.setOnClickListener(this)
        tvWancheng.setOnClickListener(this)
        // Pull-up paging is left to the adapter's own load-more, not to the refresh layout.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        mAdapter = OrderAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter!!.setHasStableIds(true)

        //单Recyclerview 刷新某Item 解决闪烁问题
        (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecyclerView.itemAnimator!!.changeDuration = 0
        mAdapter!!.setEnableLoadMore(true)
        mAdapter!!.setLoadMoreView(CustomLoadMoreView())
        // Shown while the adapter has no rows, for example after setNewData(null) before a reply
        // arrives, or when a filter returns no rows.
        mAdapter!!.setEmptyView(layoutInflater.inflate(R.layout.load_more_foot_layout, null))
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        // finishRefresh runs right away, so the header closes before the request returns rather
        // than when it does.
        mSmartRefreshLayout.setOnRefreshListener { refreshLayout: RefreshLayout ->
            pageNum = 1
            mAdapter!!.setNewData(null)
            // Needed because onSuccess appends to orderList and rebuilds all rows from it; without
            // the clear, the old orders would appear twice.
            orderList.clear()
            initDataList()
            refreshLayout.finishRefresh()
        }

        // The decision runs in a message posted to the main thread rather than inside the
        // adapter's callback.
        mAdapter!!.setOnLoadMoreListener({
            Handler().post {
                // A total below 20 means everything fit in one page of 20, so loading stops at
                // once; for example, total 15 ends after page 1. Otherwise the next page is
                // fetched, and loading stops only when a page comes back with no rows.
                if (totalPage < 20) {
                    mAdapter!!.loadMoreEnd()
                    mAdapter!!.notifyDataSetChanged()
                } else {
                    pageNum++
                    initDataList()
                }
            }
        }, mRecyclerView)
        // Every row kind (header, goods cell, footer) carries its order in orderListBean, so the
        // position leads to the clicked order whichever row holds the button.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {

                //取消订单
                R.id.tvCancelOrder -> {
                    // The first argument is a tag that dialog matches to choose both the prompt
                    // and the request, so it must equal one of the dialog's cases.
                    dialog("deal", typeDataHelper.getDatas()[position].orderListBean.id)
                }

                //删除订单
                R.id.tvDeleteOrder -> {
                    dialog(
                        "tvDeleteOrder", typeDataHelper.getDatas()[position].orderListBean.id
                    )
                }

                //确认收货
                R.id.tvConfirmGoods -> {
                    dialog(
                        "tvConfirmGoods", typeDataHelper.getDatas()[position].orderListBean.id
                    )
                }

                //付款
                R.id.tvPayAmount -> {
                    // productType is passed along so that, after a successful payment, aliPay
                    // knows whether to reload the list or open the animation screen.
                    payAgain(
                        typeDataHelper.getDatas()[position].orderListBean.id,
                        typeDataHelper.getDatas()[position].orderListBean.productType,
                    )
                }

                //点击进去详情
                R.id.onclickContent -> {
                    // Both values go to the details screen as strings.
                    val bundle = Bundle()
                    bundle.putString(
                        "id",
                        typeDataHelper.getDatas()[position].orderListBean.id.toString()
                    )
                    bundle.putString(
                        "productType",
                        typeDataHelper.getDatas()[position].orderListBean.productType.toString()
                    )
                    openActivity(MineOrderDetailsActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * name picks both the prompt and the request sent on confirm. orderId is that of the clicked
     * row. An unknown name shows no prompt text, and confirming only dismisses.
     */
    private fun dialog(name: String, orderId: Int) {
        // The view and dialog are built fresh on each call; the same view is given to MyDialog and
        // searched for its text and buttons.
        val dialogView: View = layoutInflater.inflate(R.layout.universal_dialog, null)
        val dialog = MyDialog(this, 0, 0, dialogView, R.style.DialogTheme)
        val tvMsg: TextView = dialogView.findViewById(R.id.tvMsg)
        when (name) {
            "deal" -> {
                tvMsg.text = "您确定取消订单么？"
            }
            "tvDeleteOrder" -> {
                tvMsg.text = "您确定要删除订单么？"
            }
            "tvConfirmGoods" -> {
                tvMsg.text = "您确定要收货么？"
            }
        }
        val btn_neg =
            dialogView.findViewById<TextView>(R.id.btn_neg)
        val btn_pos =
            dialogView.findViewById<TextView>(R.id.btn_pos)
        // The negative button only dismisses and sends no request.
        btn_neg.setOnClickListener {
            dialog.dismiss()
        }
        // The request is sent and the dialog closes at once; the list reloads later, in that
        // request's onSuccess.
        btn_pos.setOnClickListener {
            when (name) {
                "deal" -> {
                    cancelOrder(orderId)
                }
                "tvDeleteOrder" -> {
                    orderRemove(orderId)
                }
                "tvConfirmGoods" -> {
                    orderReceive(orderId)
                }
            }
            dialog.dismiss()
        }
        // The back key closes the dialog without sending anything.
        dialog.setCancelable(true)
        dialog.show()
    }

    // 重新支付订单
    private fun payAgain(id: Int, productType: Int) {

        // The values are strings, so Gson writes every field, the id included, as a JSON string.
        val params: MutableMap<String, String> =
            HashMap()
        params["id"] = id.toString()
        params["payPlatform"] = "1"
        params["payWay"] = "1"

        val json = Gson().toJson(params)
        // Only success is handled here: the returned data goes straight to aliPay together with
        // the order id as a string.
        OkUtil.postRequestJson("https://shop-api.example/order/payAgain", null,"token", json, object :
            JsonCallback<ResponseBean<SubmitOrderGoPayBean>>(mActivity) {
            override fun onSuccess(
                response: Response<ResponseBean<SubmitOrderGoPayBean>>
            ) {
                // body().data is passed on without a null check; aliPay reads payInfo from it.
                aliPay(response.body().data, id.toString(), productType)
            }

        })
    }

    /**
     * 支付宝支付
     * **/
    private fun aliPay(result: SubmitOrderGoPayBean, orderId: String, productType: Int) {
        // Builds the strategy and order info for EasyPay; only payInfo from the server reply is
        // used.
        val aliPay: IPayStrategy = AliPay()
        val aliPayInfo = AlipayInfoImpli()
        aliPayInfo.orderInfo = result.payInfo

        EasyPay.pay(aliPay, this@MineOrderActivity, aliPayInfo, object : IPayCallback {
            override fun success() {
                showToast("支付成功")
                // productType 0 reloads page 1 so the paid order shows its new status, 1 opens the
                // animation screen with the order id, and any other value only shows the toast.
                if (productType == 0) { //普通商品
                    pageNum = 1
                    orderList.clear()
                    mAdapter!!.setNewData(null)
                    initDataList()
                } else if (productType == 1) { //盲盒商品
                    val bundle = Bundle()
                    bundle.putString("id", orderId)
                    openActivity(OrderPayAnimationActivity::class.java, bundle)
                }
            }

            override fun failed(code: Int, msg: String) {
                // The toast carries the payment code and message that the callback reports.
                showToast("支付失败" + code + "：" + msg)
            }

            override fun cancel() {
                showToast("支付取消")
            }

        })
    }

    /**
     * Reloads from page 1 each time the activity becomes visible, including the first start and
     * every return from the details or payment screens.
     */
    override fun onStart() {
        super.onStart()

        pageNum = 1
        orderList.clear()
        mAdapter!!.setNewData(null)
        initDataList()
    }

    /**
     * 删除订单
     */
    private fun orderRemove(id: Int) {
        // Same pattern as cancelOrder and orderReceive: post the id, then on success show the
        // server's message and reload from page 1.
        val params = HashMap<String, String>()
        params["id"] = id.toString()

        val json = Gson().toJson(params).toString()
        OkUtil.postRequestJson(
            "https://shop-api.example/order/remove", null,"token", json, object :JsonCallback<ResponseBean<Any>>(mActivity){
                override fun onSuccess(response: Response<ResponseBean<Any>>) {
                    showToast(response.body().msg)
                    pageNum = 1
                    orderList.clear()
                    mAdapter!!.setNewData(null)
                    initDataList()
                }

            })
    }

    /**
     * 确认收货
     */
    private fun orderReceive(id: Int) {
        // Differs from orderRemove only in the endpoint it posts to.
        val params = HashMap<String, String>()
        params["id"] = id.toString()

        val json = Gson().toJson(params).toString()
        OkUtil.postRequestJson(
            "https://shop-api.example/order/receive", null,"token", json, object :JsonCallback<ResponseBean<Any>>(mActivity){
                override fun onSuccess(response: Response<ResponseBean<Any>>) {
                    showToast(response.body().msg)
                    pageNum = 1
                    orderList.clear()
                    mAdapter!!.setNewData(null)
                    initDataList()
                }

            })
    }

    /**
     * 取消订单
     */
    private fun cancelOrder(id: Int) {
        val params: MutableMap<String, String> =
            HashMap()
        params["id"] = id.toString()

        val json = Gson().toJson(params).toString()
        OkUtil.postRequestJson("https://shop-api.example/order/cancel", null,"token", json, object :JsonCallback<ResponseBean<Any>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                showToast(response.body().msg)
                pageNum = 1
                orderList.clear()
                mAdapter!!.setNewData(null)
                initDataList()
            }

        })
    }

    /**
     * Requests page pageNum with 20 rows, filtered by orderStatus unless it is empty or the
     * literal "orderStatus". Because onSuccess appends, callers that start over must first reset
     * pageNum, orderList and the adapter.
     */
    private fun initDataList() {

        val params: MutableMap<String, String> = HashMap()
        params["pageNum"] = pageNum.toString()
        params["pageSize"] = "20"
        if (AppUtils.stringIsNotEmpty(orderStatus)) {
            if (orderStatus != "orderStatus") {
                params["orderStatus"] = orderStatus
            }
        }

        val json = Gson().toJson(params).toString()
        // Only page-1 loads open a new generation; load keeps this request's value for its
        // callback.
        if (pageNum == 1) loadCount++
        val load = loadCount
        OkUtil.postRequestJson("https://shop-api.example/order/list", null,"token", json, object :JsonCallback<ResponseBean<List<MineOrderListBean>>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<List<MineOrderListBean>>>) {
                // Drops a reply that belongs to an older generation, such as the reply for tab A
                // arriving after tab B was tapped.
                if (load != loadCount) return

                // A fresh helper each time, because all rows are rebuilt from the whole orderList,
                // earlier pages included.
                typeDataHelper = MultipleTypeDataHelper()

                // This is total from the body, not a page count; load-more compares it with 20.
                totalPage = response.body().total
                // Null or empty rows end load-more and leave the adapter as it was; after a reset,
                // that means the empty view shows.
                if (response.body().rows != null && response.body().rows.size != 0) {
                    orderList.addAll(response.body().rows)
                    // An unpaid order must be paid within expireMinute minutes of its createTime.
                    // With expireMinute 15 the end time is createTime plus 15 × 60,000 ms.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    for (m in orderList.indices) {
                        if (orderList[m].orderStatus == 0) {
                            // parse uses the device's default time zone, and a createTime that
                            // doesn't match the pattern makes it throw. Orders from earlier pages
                            // get the same endTime recomputed on each pass.
                            orderList[m].endTime = format.parse(orderList[m].createTime)!!.time + orderList[m].expireMinute * 60 * 1000
                        }
                    }
                    // Row layout per order: one HEADER, one CELL per orderDetailList entry, then a
                    // footer chosen by status. For example, status 20 with two items gives HEADER,
                    // CELL, CELL, FOOTER_BLIND.
                    val orderCount = orderList.size
                    if (orderCount > 0) {
                        for (i in 0 until orderCount) {
                            val mineOrderBean = orderList[i]
                            //订单头部
                            typeDataHelper.addOrderListBean(
                                OrderAdapter.HEADER,
                                mineOrderBean
                            )
                            val detailCount = mineOrderBean.orderDetailList.size
                            if (detailCount > 0) {
                                for (j in 0 until detailCount) {
                                    //订单商品
                                    typeDataHelper.addOrderDetail(
                                        OrderAdapter.CELL,
                                        mineOrderBean,
                                        mineOrderBean.orderDetailList[j]
                                    )
                                }
                            }
                            // Status 10 and any status not listed get no footer row.
                            when (mineOrderBean.orderStatus) {
                                0 -> {
                                    //待支付订单
                                    typeDataHelper.addOrderListBean(
                                        OrderAdapter.FOOTER,
                                        mineOrderBean
                                    )
                                }
                                10 -> {
                                    //待发货 订单 物流信息
                                }
                                20 -> {
                                    //待收货 订单
                                    typeDataHelper.addOrderListBean(
                                        OrderAdapter.FOOTER_BLIND,
                                        mineOrderBean
                                    )
                                }
                                30, 50, 100 -> {
                                    //已完成 已驳回 已关闭订单
                                    typeDataHelper.addOrderListBean(
                                        OrderAdapter.FOOTER_NORMAL,
                                        mineOrderBean
                                    )
                                }
                            }
                        }
                    }
                    // Replaces the adapter data with all rows so far, then marks this load-more as
                    // done so the next one can fire.
                    mAdapter!!.setNewData(typeDataHelper.getDatas())
                    mAdapter!!.loadMoreComplete()
                } else {
                    mAdapter!!.loadMoreEnd()
                }
            }

        })
    }

    /**
     * Each tab restyles itself as selected, sets the filter ("" for all, or 0, 10, 20 or 30) and
     * restarts from page 1. pageNum must be 1 before initDataList, because only then does
     * loadCount advance and discard replies from the previous tab.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvAll -> {
                tvAll.setTextColor(Color.parseColor("#E0AA5B"))
                tvAll.setTextSize(14f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
                // An empty string rather than "orderStatus"; initDataList treats both as no
                // filter.
                orderStatus = ""
                pageNum = 1
                orderList.clear()
                mAdapter!!.setNewData(null)
                initDataList()
            }
            R.id.tvFuKuan -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#E0AA5B"))
                tvFuKuan.setTextSize(14f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
                orderStatus = "0"
                pageNum = 1
                orderList.clear()
                mAdapter!!.setNewData(null)
                initDataList()
            }
            R.id.tvFahuo -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvFahuo.setTextSize(14f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
                orderStatus = "10"
                pageNum = 1
                orderList.clear()
                mAdapter!!.setNewData(null)
                initDataList()
            }
            R.id.tvShouhuo -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvShouhuo.setTextSize(14f)
                tvWancheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWancheng.setTextSize(12f)
                orderStatus = "20"
                pageNum = 1
                orderList.clear()
                mAdapter!!.setNewData(null)
                initDataList()
            }
            R.id.tvWancheng -> {
                tvAll.setTextColor(Color.parseColor("#FFFFFF"))
                tvAll.setTextSize(12f)
                tvFuKuan.setTextColor(Color.parseColor("#FFFFFF"))
                tvFuKuan.setTextSize(12f)
                tvFahuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFahuo.setTextSize(12f)
                tvShouhuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouhuo.setTextSize(12f)
                tvWancheng.setTextColor(Color.parseColor("#E0AA5B"))
                tvWancheng.setTextSize(14f)
                orderStatus = "30"
                pageNum = 1
                orderList.clear()
                mAdapter!!.setNewData(null)
                initDataList()
            }
        }
    }

    /**
     * Stops the adapter's timers when the screen is destroyed; the null check covers a destroy
     * that happens before initView set the adapter.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mAdapter != null) {
            mAdapter!!.cancelAllTimers()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_mine_order
    }
}
