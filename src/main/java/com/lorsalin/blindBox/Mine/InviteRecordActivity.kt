/*
 * Shows a refreshable, paged list of invite records and two free-count figures. initView sets up
 * the views, then requests the first page and the counts. A refresh resets pageNum, clears the
 * adapter and reloads both. The adapter's load-more callback either ends paging or moves to the
 * next page. That callback and initDataList share pageNum and total, and each list response
 * overwrites total.
 */
package com.lorsalin.blindBox.Mine

import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorsalin.blindBox.Adapter.InviteRecordAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.FreeCountBean
import com.lorsalin.blindBox.Bean.InviteRecordBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.activity_invite_record.*
import java.util.HashMap

class InviteRecordActivity : BaseActivity() {

    /**
     * One-based page index sent with each list request; reset to 1 on refresh and incremented
     * before fetching another page.
     */
    var pageNum = 1
    /**
     * Starts at 1, so a load-more check ends paging until a list response sets total to at least
     * 20.
     */
    var total = 1
    var mAdapter: InviteRecordAdapter? = null
    override fun getContentView(): Int {
        return R.layout.activity_invite_record
    }

    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }

        tvAuxiliaryDetails.setOnClickListener { openActivity(AuxiliaryDetailsActivity::class.java,null)  }
        // Paging is left to the adapter's own load-more, so the refresh layout only handles
        // pull-to-refresh.
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        mAdapter = InviteRecordAdapter()

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)

        mAdapter!!.setEnableLoadMore(true)
        mAdapter!!.openLoadAnimation()
        mAdapter!!.setLoadMoreView(CustomLoadMoreView())
        mAdapter!!.emptyView = layoutInflater.inflate(R.layout.load_more_foot_layout, null)
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        mSmartRefreshLayout.setOnRefreshListener {
            pageNum = 1
            // Clearing first stops addData in initDataList from appending page 1 onto the old
            // rows.
            mAdapter!!.setNewData(null)
            initDataList()
            getFreeCount()

            // The refresh indicator is closed as soon as the requests are issued, not when they
            // return.
            it.finishRefresh()
        }

        mAdapter!!.setOnLoadMoreListener({
            Handler().post {
                // Compares against the page size of 20: total 12 ends paging, while total 45
                // requests page 2.
                if (total < 20) {
                    mAdapter!!.loadMoreEnd()
                    mAdapter!!.notifyDataSetChanged()
                } else {
                    pageNum++
                    initDataList()
                }
            }
        },mRecyclerView)

        initDataList()
        getFreeCount()
    }

    private fun getFreeCount() {
        val params = HashMap<String, String>()
        OkUtil.getRequestToken<FreeCountBean>("https://api.example/invite/getFreeCount", null, "token", params, object : JsonCallback<ResponseBean<FreeCountBean>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<FreeCountBean>>) {
                tvAll.text = "总计：" + response.body().data.allCount.toString()
                tvRemain.text = "剩余：" + response.body().data.curCount.toString()
            }
        })

    }

    private fun initDataList() {
        val data = HashMap<String, String>()
        data["pageNum"] = pageNum.toString()
        data["pageSize"] = "20"
        val json: String = com.google.gson.Gson().toJson(data)
        OkUtil.postRequestJson<InviteRecordBean>("https://api.example/invite/list", null, "token", json, object : JsonCallback<ResponseBean<List<InviteRecordBean>>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<List<InviteRecordBean>>>) {
                total = response.body().total
                // Null or empty rows end paging; otherwise rows are appended and load-more is
                // re-armed.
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
