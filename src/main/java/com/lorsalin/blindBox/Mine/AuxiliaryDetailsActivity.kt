/*
 * Shows a paged list of auxiliary detail records fetched from the invite record endpoint, with
 * pull-to-refresh and scroll-to-load-more. initView wires the toolbar, refresh header and adapter,
 * then calls initDataList for page 1. A refresh resets pageNum and clears the list, while
 * load-more bumps pageNum before calling initDataList again. pageNum, totalPage and loadCount are
 * shared between these listeners and the network callback, which appends each returned page of
 * rows to the adapter.
 */
package com.lorsalin.blindBox.Mine

import android.os.Handler

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.AuxiliaryDetailsAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.AuxiliaryDetailsBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_auxiliary_details.*

import java.util.HashMap

/**
 *辅助明细
 */
class AuxiliaryDetailsActivity: BaseActivity() {

    var mAdapter: AuxiliaryDetailsAdapter? = null
    var pageNum = 1
    var totalPage = 1
    /**
     * Counts page-1 requests; each callback compares its captured copy with this value so that
     * only responses from the newest refresh reach the adapter.
     */
    private var loadCount = 0

    override fun getContentView(): Int {
        return R.layout.activity_auxiliary_details
    }

    override fun initView() {
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        // The layout's own load-more is turned off because paging is driven by the adapter's
        // load-more listener below.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        mAdapter = AuxiliaryDetailsAdapter()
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
            // Ends the refresh animation at once, without waiting for the request started above to
            // return.
            refreshLayout.finishRefresh()
        }
        //监听上滑加载更多
        mAdapter!!.setOnLoadMoreListener({
            Handler().post {
                // totalPage holds the total from the last response, so a total of, say, 12 is
                // below the page size of 20 and ends load-more instead of requesting another page.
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
     * 获取辅助明细列表
     */
    private fun initDataList() {
        var paramsMap: MutableMap<String,String> = HashMap()
        paramsMap["pageNum"] = pageNum.toString()
        paramsMap["pageSize"] = "20"
        var dataJson = Gson().toJson(paramsMap).toString()
        // Example: the first load sets loadCount to 1 and a pull-to-refresh sets it to 2, so a
        // late page-1 response that captured 1 is dropped at the check in onSuccess.
        if (pageNum == 1) loadCount++
        val load = loadCount
        OkUtil.postRequestJson("https://api.example/invite/inviteRecordList",null,"token",dataJson,object : JsonCallback<ResponseBean<List<AuxiliaryDetailsBean>>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<List<AuxiliaryDetailsBean>>>) {
                if (load != loadCount) return
                totalPage = response.body().total
                // A null or empty page ends load-more so the footer stops asking for further
                // pages.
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
