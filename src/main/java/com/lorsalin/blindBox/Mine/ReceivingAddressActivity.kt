/*
 * Lists the user's saved receiving addresses in pages of two. The user can delete or edit an
 * entry, and when the screen is opened with type "payment", tapping an entry sends it back as a
 * PaymentEvent. receivingAddressBeans is the backing list that every callback shares. Click
 * handlers index into it by adapter position, and each successful page response appends to it and
 * then hands the whole list to the adapter. onStart, pull-to-refresh and a successful delete all
 * reset pageNum to 1, clear the list and reload. Load-more asks for the next page only while the
 * last page came back full.
 */
package com.lorsalin.blindBox.Mine

import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.ReceivingAddressAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.ReceivingAddressBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Event.PaymentEvent
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.sendEvent
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

class ReceivingAddressActivity : BaseActivity() {

    private val mToolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.mToolbar)
    }
    private val mRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.mRecyclerView)
    }
    private val mSmartRefreshLayout: SmartRefreshLayout by lazy {
        findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
    }
    private val tvAddAddress: TextView by lazy { findViewById(R.id.tvAddAddress) }
    var mAdapter: ReceivingAddressAdapter? = null
    /**
     * 1-based page number sent to the server. It rises by one per load-more and goes back to 1 on
     * every reset.
     */
    var pageNum = 1
    /**
     * Holds the row count of the most recent page, not an overall total. The load-more listener
     * compares it with the page size of 2.
     */
    var total = 1
    /**
     * Accumulates rows across pages. Item click positions index into it, so it must stay in step
     * with the adapter's data.
     */
    var receivingAddressBeans: MutableList<ReceivingAddressBean> = ArrayList()

    override fun getContentView(): Int = R.layout.activity_receiving_address

    override fun initView() {
        // Read once here. Only the value "payment" changes what tapping an address row does.
        val type = intent.getStringExtra("type")
        mToolbar.setNavigationOnClickListener { finish() }
        tvAddAddress.setOnClickListener {
            val bundle = Bundle()
            // Adding passes type "1". The edit branch below passes "2" together with the address
            // fields.
            bundle.putString("type", "1")
            openActivity(NewAddressActivity::class.java, bundle)
        }

        // The refresh layout's own load-more is turned off. Paging is driven by the adapter's
        // load-more listener instead.
        mSmartRefreshLayout.setEnableLoadMore(false)

        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))

        mAdapter = ReceivingAddressAdapter()

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter!!.setEnableLoadMore(true)
        mAdapter!!.setLoadMoreView(CustomLoadMoreView())
        // A zero change duration makes changed rows redraw without the default change animation.
        mRecyclerView.itemAnimator!!.changeDuration = 0
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        mSmartRefreshLayout.setOnRefreshListener { refreshLayout ->
            pageNum = 1
            // Hides the empty view while the list is cleared. Only an empty first-page response
            // turns it back on.
            mAdapter!!.isUseEmpty(false)
            receivingAddressBeans.clear()
            mAdapter!!.setNewData(null)
            initDataList()
            // The refresh header is closed right after the request is sent, not when the response
            // arrives.
            refreshLayout.finishRefresh()
        }

        mAdapter!!.setOnLoadMoreListener({
            // The check runs in a message posted to the current thread's looper, not inside the
            // listener call itself.
            Handler().post {
                // Example: page 3 returns 1 row, so total is 1 and loading ends. A full page of 2
                // asks for page 4; if that page is empty, total becomes 0 and the next trigger
                // ends loading.
                if (total < 2) {
                    mAdapter!!.loadMoreEnd()
                } else {
                    pageNum++
                    initDataList()
                }
            }
        }, mRecyclerView)

        // position indexes receivingAddressBeans, which matches the adapter because replaceData is
        // always given that same list.
        mAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_all_address -> {
                    if (type == "payment") {
                        // The event carries the name, the phone, a single address line (province,
                        // city, district and detail joined by spaces) and the id. The screen then
                        // closes.
                        sendEvent(
                            PaymentEvent(
                                receivingAddressBeans[position].receiveUserName,
                                receivingAddressBeans[position].receiveUserPhone,
                                receivingAddressBeans[position].provinceName + " "
                                        + receivingAddressBeans[position].cityName + " "
                                        + receivingAddressBeans[position].districtName + " "
                                        + receivingAddressBeans[position].addressDetail,
                                receivingAddressBeans[position].id
                            )
                        )
                        finish()
                    }
                }

                R.id.rlDeleteAddress -> {
                    // On success, deleteAddress clears the list and reloads from page 1.
                    deleteAddress(receivingAddressBeans[position].id)
                }
                R.id.rlAddressEditing -> {
                    // Every editable field plus the id and default flag is copied into the bundle,
                    // so the edit screen can prefill from it without a request.
                    val bundle = Bundle()
                    bundle.putString("id", receivingAddressBeans[position].id)
                    bundle.putString("isDefault", receivingAddressBeans[position].isDefault)
                    bundle.putString(
                        "receiveUserName",
                        receivingAddressBeans[position].receiveUserName
                    )
                    bundle.putString(
                        "receiveUserPhone",
                        receivingAddressBeans[position].receiveUserPhone
                    )
                    bundle.putString("provinceName", receivingAddressBeans[position].provinceName)
                    bundle.putString("provinceCode", receivingAddressBeans[position].provinceCode)
                    bundle.putString("cityName", receivingAddressBeans[position].cityName)
                    bundle.putString("cityCode", receivingAddressBeans[position].cityCode)
                    bundle.putString("districtName", receivingAddressBeans[position].districtName)
                    bundle.putString("districtCode", receivingAddressBeans[position].districtCode)
                    bundle.putString("addressDetail", receivingAddressBeans[position].addressDetail)
                    bundle.putString("type", "2")
                    openActivity(NewAddressActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * Runs on each return to this screen, including after NewAddressActivity closes, so changes
     * show up. It relies on initView having set mAdapter before the first onStart.
     */
    override fun onStart() {
        super.onStart()
        pageNum = 1
        receivingAddressBeans.clear()
        mAdapter!!.setNewData(null)
        initDataList()
    }

    //请求地址接口
    private fun initDataList() {
        val map = HashMap<String, String>()
        map["pageNum"] = pageNum.toString()
        // Must match the 2 in the load-more check, or that check will end or continue paging at
        // the wrong point.
        map["pageSize"] = "2"
        // The body is a JSON object whose pageNum and pageSize values are strings, for example "1"
        // and "2".
        val strEntity = Gson().toJson(map).toString()

        OkUtil.postRequestJson<Any>(
            "https://api.shop.example/address/list",
            null,
                "token",
            strEntity,
            object : JsonCallback<ResponseBean<List<ReceivingAddressBean>>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<List<ReceivingAddressBean>>>) {
                    val body = response.body()
                    // A null rows list counts as 0.
                    total = body.rows?.size ?: 0
                    // && binds tighter than ||. Only an empty first page shows the empty view. An
                    // empty or null later page falls through and adds nothing.
                    if (pageNum == 1 && body.rows == null || pageNum == 1 && body.rows.size == 0) {
                        mAdapter!!.setEmptyView(layoutInflater.inflate(R.layout.load_more_foot_layout, null))
                        mAdapter!!.isUseEmpty(true)
                    } else {
                        // Appends the new page and then passes the whole list. Example: page 1
                        // gives A, B and page 2 gives C, so the adapter receives A, B, C.
                        receivingAddressBeans.addAll(body.rows ?: emptyList())
                        mAdapter!!.replaceData(receivingAddressBeans)
                        // Marks this load as finished so the adapter can fire the load-more
                        // listener again.
                        mAdapter!!.loadMoreComplete()
                    }
                }
            })
    }

    /**
     * @param id 地址id
     * 删除地址
     */
    private fun deleteAddress(id: String) {
        // Sends the address id as a JSON body. Deletion reuses the same reset-and-reload path as
        // refresh.
        val map = HashMap<String, String>()
        map["id"] = id
        val strEntity = Gson().toJson(map).toString()
        OkUtil.postRequestJson<Any>(
            "https://api.shop.example/address/remove",
            null,
            "token",
            strEntity,
            object : JsonCallback<ResponseBean<Any>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<Any>>) {
                    // Shows the server's message, then resets paging and reloads from page 1.
                    showToast(response.body().msg)
                    receivingAddressBeans.clear()
                    pageNum = 1
                    mAdapter!!.setNewData(null)
                    initDataList()
                }
            })
    }
}
