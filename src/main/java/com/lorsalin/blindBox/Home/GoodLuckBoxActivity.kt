/*
 * Shows a two-column, paged product list and fetches 20 records per page by POST. The "type"
 * intent extra sets both the title and the request filter. initView sets up the list,
 * pull-to-refresh and load-more, then starts the first fetch. initDataList builds the request from
 * the shared pageNum and type, and on success appends the rows to both homeListBean and the
 * adapter. Refresh clears both and resets pageNum to 1, while load-more either raises pageNum or
 * ends loading based on totalCount from the last response.
 */
package com.lorsalin.blindBox.Home

import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.HomeAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.HomeListBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lorsalin.blindBox.View.RecyclerViewSpacesItemDecoration
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_good_lucky_box.*

/*
福盒列表和新品推荐列表
 */
class GoodLuckBoxActivity : BaseActivity() {//福袋
    var mAdapter: HomeAdapter? = null
    // Mirrors the rows added to the adapter; item clicks look up ids here by position, so it is
    // cleared and appended together with the adapter.
    var homeListBean: MutableList<HomeListBean> = mutableListOf()
    // 1-based page number sent as pageNum; reset to 1 on refresh and increased by load-more.
    private var pageNum: Int = 1
    // Total record count from the last successful response; it starts at 1, so a load-more before
    // any response arrives ends loading.
    private var totalCount: Int = 1
    // Chooses both the title and the request filters; any other value keeps the layout's title and
    // sends no productType.
    private var type = ""

    override fun getContentView(): Int {
        return R.layout.activity_good_lucky_box
    }

    override fun initView() {
        // The !! throws if the activity is started without a "type" extra.
        type = intent.getStringExtra("type")!!
        when (type) {
            "goodsOnSale" -> {//新品推荐
                tvTitle.text = "新品推荐"
            }
            "pointsExchange" -> {//积分兑换
                tvTitle.text = "积分兑换"
            }
            "goodLuckBox" -> {//幸运盒子
                tvTitle.text = "福盒"
            }
        }

        mToolbar.setNavigationOnClickListener {
            finish()
        }

        // Pull-up loading in the refresh layout is off; paging is handled by the adapter's
        // load-more instead.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))//设置刷新样式
        mAdapter = HomeAdapter()
        mRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        mAdapter!!.setEnableLoadMore(true)
        mAdapter!!.setLoadMoreView(CustomLoadMoreView())
        mRecyclerView.itemAnimator!!.changeDuration = 0//点赞防闪烁
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()


        //设置布局间距
        val params: HashMap<String, Int> = HashMap()
        params["right_decoration"] = 10
        params["left_decoration"] = 10
        params["top_decoration"] = 5
        params["bottom_decoration"] = 5
        mRecyclerView.addItemDecoration(
            RecyclerViewSpacesItemDecoration(
                params
            )
        )

        mSmartRefreshLayout.setOnRefreshListener {//刷新
            // Clearing homeListBean and the adapter together before fetching page 1 keeps their
            // positions aligned.
            homeListBean.clear()
            pageNum = 1
            mAdapter!!.setNewData(null)
            initDataList()
            // finishRefresh is called as soon as initDataList returns, not from the response
            // callback.
            it.finishRefresh()//关闭加载和刷新效果
        }

        mAdapter!!.setOnLoadMoreListener({
            //加载更多
            Handler().post {
                // totalCount is the total record count from the last response. Below 20, every
                // record fits on the first page of size 20, so loading ends instead of requesting
                // another page.
                if (totalCount < 20) {//总记录数小于每页大小，证明就一页数据
                    mAdapter!!.loadMoreEnd()
                    mAdapter!!.notifyDataSetChanged()
                } else {
                    // With a total of 45 this requests pages 2, 3, 4 and so on; paging ends only
                    // when a response returns an empty rows list, through loadMoreEnd in
                    // onSuccess.
                    pageNum += 1
                    initDataList()
                }
            }
        }, mRecyclerView)


        mAdapter!!.setOnItemClickListener { _, _, position ->// 点击
            val bundle = Bundle()
            // Position indexes homeListBean, which relies on it holding the same rows in the same
            // order as the adapter.
            bundle.putString("id", homeListBean[position].id)
            openActivity(ProductDetailsActivity::class.java, bundle)
        }

        initDataList()
    }

    // Builds the filter for the current pageNum and type, posts it as JSON and appends the
    // returned rows.
    private fun initDataList() {
        val map: MutableMap<String, String> = mutableMapOf()
        map["pageNum"] = pageNum.toString()
        map["pageSize"] = "20"
        when (type) {
            "goodsOnSale" -> {//新品推荐
                map["productType"] = "0"
                map["payType"] = "1"
            }
            "pointsExchange" -> {//积分兑换
                map["productType"] = "0"
                map["payType"] = "0"
            }
            "goodLuckBox" -> {//福盒
                map["productType"] = "1"
            }
        }

        // Gives a flat object of string values, e.g.
        // {"pageNum":"1","pageSize":"20","productType":"1"} for goodLuckBox.
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson("https://shop-api.example/product/productList",
            null,
            null,
            json,
            object : JsonCallback<ResponseBean<MutableList<HomeListBean>>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<MutableList<HomeListBean>>>) {
                    // A null row list or a total of 0 shows the empty-content view and hides the
                    // refresh layout; this also applies to later pages.
                    if (response.body().rows != null && response.body().total != 0) {
                        clNoContent.visibility = View.GONE
                        mSmartRefreshLayout.visibility = View.VISIBLE
                        homeListBean.addAll(response.body().rows)
                        totalCount = response.body().total
                        // Inside this branch rows is non-null, so only an empty page reaches
                        // loadMoreEnd.
                        if (response.body().rows == null || response.body().rows.size == 0) {
                            mAdapter!!.loadMoreEnd()
                        } else {
                            mAdapter!!.addData(response.body().rows)
                            mAdapter!!.loadMoreComplete()
                        }
                    } else {
                        clNoContent.visibility = View.VISIBLE
                        mSmartRefreshLayout.visibility = View.GONE
                    }
                }
            })
    }
}
