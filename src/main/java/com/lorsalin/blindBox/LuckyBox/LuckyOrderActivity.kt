/*
 * Lists lottery orders for one status tab in a two-column grid, pages them 20 at a time and, once
 * the last page is reached, appends a recommended-products section. orderStatus picks the tab; tab
 * switches, pull-to-refresh, onStart and successful order actions all reset pageNum to 1, clear
 * orderList and call initDataList. initDataList posts to the order list endpoint, turns each row
 * into a LuckyOrderTypeBean of view type 1 (or one type 4 placeholder when page 1 is empty) and
 * hands the accumulated list to the adapter. loadCount tags each page-1 load so answers from a
 * superseded load are ignored, and item buttons open a confirm dialog that posts receive, abandon
 * or remove for one order id.
 */
package com.lorsalin.blindBox.LuckyBox

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.LuckyOrderAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.DeliveryOrderComputeMoneyBean
import com.lorsalin.blindBox.Bean.HomeListBean
import com.lorsalin.blindBox.Bean.LuckyOrderBean
import com.lorsalin.blindBox.Bean.LuckyOrderTypeBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Home.ProductDetailsActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lorsalin.blindBox.View.RecyclerViewSpacesItemDecoration
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_lucky_order.*

class LuckyOrderActivity : BaseActivity(), View.OnClickListener {

    // Row adapter; it is handed orderList on each load, and the child-click handler indexes
    // orderList with adapter positions.
    private lateinit var mAdapter: LuckyOrderAdapter
    // Status code sent as orderStatus in list requests, "5", "10", "20", "30" or "40", each tied
    // to one tab; set from the intent in initView and by tab clicks.
    private var orderStatus = ""
    // Page requested by initDataList, starting at 1; only load-more raises it, every reset puts it
    // back to 1.
    private var pageNum = 1
    // Row count of the last page answer, 0 when rows is null. Below 20 means no further page, so
    // load-more ends and recommendations are fetched; starting at 1 also makes load-more before
    // any answer end.
    private var lastPageSize = 1
    // Every row shown, in append order: order rows (type 1) or the empty placeholder (type 4),
    // then the recommendation header (type 2) and products (type 3).
    private val orderList: MutableList<LuckyOrderTypeBean> = mutableListOf()
    // Counts the loads from page 1; an answer to an earlier load is dropped.
    private var loadCount = 0

    override fun getContentView(): Int {
        return R.layout.activity_lucky_order
    }

    // Sets up tabs, grid, refresh and paging listeners; no data is requested here, the first load
    // comes from onStart.
    override fun initView() {
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        // Requires the orderStatus extra; if it is missing, getStringExtra returns null and the !!
        // throws.
        orderStatus = intent.getStringExtra("orderStatus")!!

        // Highlights the tab for the incoming status: selected label gold #E0AA5B at 14sp, the
        // rest white at 12sp. "5" selects tvChuLi, "10" tvFaHuo, "20" tvShouHuo, "30" tvWanCheng,
        // "40" tvHuiShou; any other value leaves the layout defaults.
        when (orderStatus) {
            "5" -> {
                tvChuLi.setTextColor(Color.parseColor("#E0AA5B"))
                tvChuLi.textSize = 14F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F
            }
            "10" -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvFaHuo.textSize = 14F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F

                // LinearLayout is hidden on every tab except "5"; for "5" initDataList shows or
                // hides it once page 1 arrives.
                LinearLayout.visibility = View.GONE

            }
            "20" -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvShouHuo.textSize = 14F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F

                LinearLayout.visibility = View.GONE

            }
            "30" -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#E0AA5B"))
                tvWanCheng.textSize = 14F

                LinearLayout.visibility = View.GONE

            }
            "40" -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#E0AA5B"))
                tvHuiShou.textSize = 14F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F

                LinearLayout.visibility = View.GONE

            }
        }

        // All five tabs plus tvRecycle and tvDriveAgain route to onClick below.
        tvChuLi.setOnClickListener(this)
        tvFaHuo.setOnClickListener(this)
        tvShouHuo.setOnClickListener(this)
        tvHuiShou.setOnClickListener(this)
        tvWanCheng.setOnClickListener(this)
        tvRecycle.setOnClickListener(this)
        tvDriveAgain.setOnClickListener(this)


        // Pull-up loading in the refresh layout is off; paging comes from the adapter's load-more
        // instead.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))

        mAdapter = LuckyOrderAdapter()
        val gridLayoutManager = GridLayoutManager(this, 2)
        // Type 3 rows (recommended products) take one of the two spans so they pair up side by
        // side; order rows, the header and the placeholder fill the full width.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                //Item显示一列
                if (mRecyclerView.adapter!!.getItemViewType(position) == 3) {
                    return 1
                }
                //Item显示spanCount列
                return gridLayoutManager.spanCount
            }
        }
        mAdapter.setEnableLoadMore(true)
        mAdapter.setLoadMoreView(CustomLoadMoreView())
        //防止item刷新闪烁
        mRecyclerView.itemAnimator!!.changeDuration = 0
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = gridLayoutManager
        mAdapter.notifyDataSetChanged()

        // Spacing per side handed to RecyclerViewSpacesItemDecoration: 10 left and right, 5 top
        // and bottom.
        val map = HashMap<String, Int>()
        map["right_decoration"] = 10
        map["left_decoration"] = 10
        map["top_decoration"] = 5
        map["bottom_decoration"] = 5
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(map))


        // Pull-to-refresh restarts from page 1 with an empty list and an emptied adapter.
        mSmartRefreshLayout.setOnRefreshListener {
            pageNum = 1
            orderList.clear()
            mAdapter.setNewData(null)
            initDataList()
            // finishRefresh runs right after the request is sent, so the header closes without
            // waiting for the answer.
            it.finishRefresh()
        }

        // Load-more is decided by lastPageSize from the previous answer: with 20 rows another page
        // is asked for, with fewer the footer switches to its end state.
        mAdapter.setOnLoadMoreListener({
            Handler().post {
                if (lastPageSize < 20) {
                    mAdapter.loadMoreEnd()
                } else {
                    // Example: page 1 returned 20 rows, so pageNum becomes 2 and initDataList
                    // appends page 2 to orderList without clearing it.
                    pageNum++
                    initDataList()
                }
            }
        }, mRecyclerView)


        // position is used directly as an index into orderList, so orderList must stay in the same
        // order as the adapter's data.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.llOnclick -> {
                    val bundle = Bundle()
                    // homeId is the product id opened in ProductDetailsActivity, while
                    // onclickContent below passes the order id to LuckyOrderDetailsActivity.
                    bundle.putString("id", orderList[position].homeId)//商品ID
                    openActivity(ProductDetailsActivity::class.java, bundle)
                }
                R.id.onclickContent -> {
                    val bundle = Bundle()
                    bundle.putString("id", orderList[position].id)
                    openActivity(LuckyOrderDetailsActivity::class.java, bundle)
                }
                //放弃订单
                R.id.llAbandonOrder -> {
                    // The three action buttons share one confirm dialog; the !! makes a row
                    // without an id throw before the dialog opens.
                    dialog("llAbandonOrder", orderList[position].id!!)
                }
                //确认收货
                R.id.llConfirmGoods -> {
                    dialog("llConfirmGoods", orderList[position].id!!)
                }
                //删除订单
                R.id.llDeleteOrder -> {
                    dialog("llDeleteOrder", orderList[position].id!!)
                }
            }
        }
    }

    // key names the tapped button and picks both the message and the request run on confirm; an
    // unknown key shows the layout's default text and confirm only dismisses.
    private fun dialog(key: String, id: String) {
        val inflate: View = layoutInflater.inflate(R.layout.universal_dialog, null)
        val dialog = MyDialog(this, 0, 0, inflate, R.style.DialogTheme)
        val tvMsg: TextView = inflate.findViewById(R.id.tvMsg)
        when (key) {
            "llConfirmGoods" -> tvMsg.text = "您确定要收货么？"
            "llAbandonOrder" -> tvMsg.text = "放弃后不可恢复，您确定要放弃该商品么？"
            "llDeleteOrder" -> tvMsg.text = "您确定要删除订单么？"
        }
        val btnNeg = inflate.findViewById<TextView>(R.id.btn_neg)
        val btnPos = inflate.findViewById<TextView>(R.id.btn_pos)
        btnNeg.setOnClickListener { dialog.dismiss() }
        // Confirm starts the request and dismisses at once; the list reloads only when the
        // request's onSuccess runs.
        btnPos.setOnClickListener {
            when (key) {
                "llConfirmGoods" -> orderReceive(id)
                "llAbandonOrder" -> abandon(id)
                "llDeleteOrder" -> orderRemove(id)
            }
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.show()
    }

    // Abandons a single order; the bean carries the id inside its orderIdList list field rather
    // than as a plain id.
    private fun abandon(orderId: String) {
        val idList: MutableList<String> = mutableListOf()
        idList.add(orderId)
        val bean = DeliveryOrderComputeMoneyBean()
        bean.orderIdList = idList
        val json = Gson().toJson(bean)
        // Posts with the "token" argument; on success it toasts the server msg and reloads from
        // page 1 so the list reflects the abandoned order.
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/abandon", null, "token", json, object : JsonCallback<ResponseBean<Any>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                showToast(response.body().msg)

                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()
            }
        })
    }

    // Reloads page 1 every time the screen starts, the first time and after returning from detail
    // or delivery screens; relies on mAdapter already being set in initView.
    override fun onStart() {
        super.onStart()
        pageNum = 1
        orderList.clear()
        mAdapter.setNewData(null)
        initDataList()
    }

    //精品推荐
    private fun initDataHome() {
        // Requests the first 1000 products in one page, with no token argument, so recommendations
        // are never paged.
        val map = HashMap<String, String>()
        map["pageNum"] = "1"
        map["pageSize"] = "1000"
        val json = Gson().toJson(map).toString()
        // Captures the page-1 load this fetch belongs to; if a newer page-1 load starts before the
        // answer, the check below drops it so old recommendations are not appended to the new
        // list.
        val load = loadCount
        OkUtil.postRequestJson("https://api.blindbox.example/product/productList", null, null, json, object : JsonCallback<ResponseBean<List<HomeListBean>>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<List<HomeListBean>>>) {
                if (load != loadCount) return
                // The type 2 header goes first, then one type 3 row per product with price, id,
                // image, pay type and name; order fields stay empty.
                orderList.add(
                        LuckyOrderTypeBean(
                                2,
                                "精品推荐",
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                null,
                                "",
                                "",
                                "",
                                "",
                                "",
                                ""
                        )
                )
                for (bean in response.body().rows) {
                    orderList.add(
                            LuckyOrderTypeBean(
                                    3,
                                    "",
                                    bean.cnUnitPrice.toString(),
                                    bean.id,
                                    bean.mainImg,
                                    bean.payType,
                                    bean.productName,
                                    "",
                                    null,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""
                            )
                    )
                }
                // Pushes the whole list again, orders followed by recommendations.
                mAdapter.setNewData(orderList)
            }
        })
    }


    //我的幸运盒
    private fun initDataList() {
        // Body for the first page of tab "10", for example: pageNum "1", pageSize "20",
        // orderStatus "10", all sent as strings.
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = "20"
        map["orderStatus"] = orderStatus
        val json = Gson().toJson(map).toString()
        // Only page-1 loads bump loadCount; load-more pages reuse the current value, so their
        // answers count until the next reset.
        if (pageNum == 1) loadCount++
        val load = loadCount
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/list", null, "token", json, object : JsonCallback<ResponseBean<List<LuckyOrderBean>>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<List<LuckyOrderBean>>>) {
                // Drops answers from a superseded page-1 load: tab "5" requested with loadCount 1,
                // the user taps tvFaHuo and loadCount becomes 2, so the late "5" answer carries
                // load 1 and is ignored.
                if (load != loadCount) return

                // On page 1 of tab "5" only, LinearLayout is hidden when rows is null or empty and
                // shown when there is at least one row; other pages and tabs leave it as it is.
                if ((pageNum == 1 && orderStatus == "5" && response.body().rows == null) || (pageNum == 1 && orderStatus == "5" && response.body().rows?.size == 0)) {
                    LinearLayout.visibility = View.GONE
                } else if (pageNum == 1 && orderStatus == "5" && response.body().rows != null || (pageNum == 1 && orderStatus == "5" && response.body().rows.size > 0)) {
                    LinearLayout.visibility = View.VISIBLE
                }
                // Null rows count as 0, which ends paging just like a short page.
                lastPageSize = response.body().rows?.size ?: 0

                // An empty or null first page adds a single type 4 placeholder row ahead of any
                // recommendations.
                if ((pageNum == 1 && response.body().rows == null) || (pageNum == 1 && response.body().rows?.size == 0)) {
                    orderList.add(
                            LuckyOrderTypeBean(
                                    4,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    null,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""
                            )
                    )
                }
                // orEmpty makes null rows add nothing; each order becomes a type 1 row carrying
                // id, detail list, status, abandon and recover fields and shop name.
                for (bean in response.body().rows.orEmpty()) {
                    orderList.add(
                            LuckyOrderTypeBean(
                                    1,
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    bean.id,//订单ID
                                    bean.orderDetailList,//信息
                                    bean.orderStatus,
                                    bean.isAbandon,
                                    bean.recoverMoney,
                                    bean.shopName, bean.isRecover.toString(), bean.recoverSubType
                            )
                    )
                }
                // orderList holds every page loaded since the last reset, so the adapter receives
                // the full list, not only this page.
                mAdapter.setNewData(orderList)

                // Fewer than 20 rows means this was the last page, so recommendations follow it;
                // for example 7 rows on page 2 calls initDataHome, and the next load-more reaches
                // loadMoreEnd.
                if (lastPageSize < 20) {
                    initDataHome()
                }
            }
        })
    }

    //确认收货
    private fun orderReceive(id: String) {
        // Confirms receipt of one order, sending a body with just its id, then reloads page 1 on
        // success.
        val map = HashMap<String, String>()
        map["id"] = id
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/receive", null, "token", json, object : JsonCallback<ResponseBean<Any>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                showToast(response.body().msg)

                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()
            }
        })
    }

    //删除订单
    private fun orderRemove(id: String) {
        // Same flow as orderReceive, sent to the remove endpoint.
        val map = HashMap<String, String>()
        map["id"] = id
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/remove", null, "token", json, object : JsonCallback<ResponseBean<Any>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                showToast(response.body().msg)

                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()
            }
        })
    }

    // Tab clicks restyle the labels, set orderStatus and reload from page 1; tvDriveAgain and
    // tvRecycle open other screens and leave the list untouched.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvChuLi -> {
                tvChuLi.setTextColor(Color.parseColor("#E0AA5B"))
                tvChuLi.textSize = 14F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F

                // Unlike the other tabs, tab "5" does not hide LinearLayout here; initDataList
                // sets its visibility once page 1 answers.
                orderStatus = "5"
                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()

            }
            //去发货
            R.id.tvDriveAgain -> {
                // Passes the current status and the literal string "payCode" to
                // DeliverOrderActivity.
                val bundle = Bundle()
                bundle.putString("orderStatus", orderStatus)
                bundle.putString("payCode", "payCode")
                openActivity(DeliverOrderActivity::class.java, bundle)
            }

            R.id.tvFaHuo -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvFaHuo.textSize = 14F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F

                LinearLayout.visibility = View.GONE

                // Each tab sets its own code before reloading: tvFaHuo "10", tvShouHuo "20",
                // tvHuiShou "40", tvWanCheng "30", matching the switch in initView.
                orderStatus = "10"

                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()

            }
            R.id.tvShouHuo -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#E0AA5B"))
                tvShouHuo.textSize = 14F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F

                LinearLayout.visibility = View.GONE

                orderStatus = "20"
                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()

            }
            R.id.tvHuiShou -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#E0AA5B"))
                tvHuiShou.textSize = 14F
                tvWanCheng.setTextColor(Color.parseColor("#FFFFFF"))
                tvWanCheng.textSize = 12F

                LinearLayout.visibility = View.GONE

                // tvHuiShou maps to "40" even though it sits before tvWanCheng, which maps to
                // "30".
                orderStatus = "40"
                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()

            }
            R.id.tvWanCheng -> {
                tvChuLi.setTextColor(Color.parseColor("#FFFFFF"))
                tvChuLi.textSize = 12F
                tvFaHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvFaHuo.textSize = 12F
                tvShouHuo.setTextColor(Color.parseColor("#FFFFFF"))
                tvShouHuo.textSize = 12F
                tvHuiShou.setTextColor(Color.parseColor("#FFFFFF"))
                tvHuiShou.textSize = 12F
                tvWanCheng.setTextColor(Color.parseColor("#E0AA5B"))
                tvWanCheng.textSize = 14F

                LinearLayout.visibility = View.GONE

                orderStatus = "30"
                pageNum = 1
                orderList.clear()
                mAdapter.setNewData(null)
                initDataList()

            }
            R.id.tvRecycle -> {
                // RecycleOrderActivity opens only when AppUtils.stringIsNotEmpty(orderStatus) returns
                // true. Otherwise the click does nothing.
                if (AppUtils.stringIsNotEmpty(orderStatus)) {
                    val bundle = Bundle()
                    bundle.putString("orderStatus", orderStatus)
                    bundle.putString("payCode", "payCode")
                    openActivity(RecycleOrderActivity::class.java, bundle)
                }
            }

        }
    }
}
