/*
 * Shows a paged list of point records fetched from the user point record endpoint, with
 * pull-to-refresh and scroll-to-load-more. initView sets up the toolbar, refresh header and
 * adapter, then loads page 1 through initDataList. A refresh resets pageNum and empties the list,
 * and load-more increments pageNum and fetches again. The listeners and the network callback share
 * pageNum, totalPage and loadCount, and the callback appends each returned page of rows to the
 * adapter.
 */
package com.lorsalin.blindBox.Mine

import android.os.Handler

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.IntegralDetailsAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.IntegralDetailsBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_integral_details.*

import java.util.HashMap

/**
 *积分明细
 */
class IntegralDetailsActivity : BaseActivity() {

    var mAdapter: IntegralDetailsAdapter? = null
    var pageNum = 1
    var totalPage = 1
    /**
     * Bumped on every page-1 request so that callbacks from superseded refreshes can recognise
     * themselves and return early.
     */
    private var loadCount = 0
    override fun getContentView(): Int {
        return R.layout.activity_integral_details
    }

    override fun initView() {
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        // Disabled here because the adapter's own load-more listener handles paging.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        mAdapter = IntegralDetailsAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter!!.setEnableLoadMore(true)
        mAdapter!!.openLoadAnimation()
        mAdapter!!.setLoadMoreView(CustomLoadMoreView())
        mAdapter!!.setEmptyView(layoutInflater.inflate(R.layout.load_more_foot_layout, null))
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        mSmartRefreshLayout.setOnRefreshListener { refreshLayout ->
            pageNum = 1
            mAdapter!!.setNewData(null)
            initDataList()
            // Called straight away, so the refresh header closes before the new data has arrived.
            refreshLayout.finishRefresh()
        }
        //监听上滑加载更多
        mAdapter!!.setOnLoadMoreListener({
            Handler().post {
                // Compares the last reported total with the page size of 20; a total of 15, for
                // example, ends load-more without another request.
                if (totalPage < 20) {
                    mAdapter!!.loadMoreEnd()
                    mAdapter!!.notifyDataSetChanged()
                } else {
                    pageNum++
                    initDataList()
                }
            }
        }, mRecyclerView)
        initDataList()
    }

    /**
     *积分明细
     */
    private fun initDataList() {
        var paramsMap: MutableMap<String,String> = HashMap()
        paramsMap["pageNum"] = pageNum.toString()
        paramsMap["pageSize"] = "20"
        var dataJson = Gson().toJson(paramsMap).toString()
        // Only page-1 loads bump the counter, so later pages of one refresh share its value; after
        // two refreshes the count is 2 and any reply tagged 1 is ignored.
        if (pageNum == 1) loadCount++
        val load = loadCount
        OkUtil.postRequestJson("https://api.example/user/pointRecordList",null,"token",dataJson,object : JsonCallback<ResponseBean<List<IntegralDetailsBean>>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<List<IntegralDetailsBean>>>) {
                if (load != loadCount) return
                totalPage = response.body().total
                // A null or empty rows list means nothing more to show, so load-more is ended
                // rather than completed.
                if (response.body().rows == null || response.body().rows.size == 0) {
                    mAdapter!!.loadMoreEnd()
                } else {
                    mAdapter!!.addData(response.body().rows)
                    mAdapter!!.loadMoreComplete()
                }
            }
        })
    }
}
