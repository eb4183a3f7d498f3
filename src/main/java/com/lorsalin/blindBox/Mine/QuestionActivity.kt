/*
 * Shows a single list of questions that the server returns once, when the screen is set up.
 * initView wires the toolbar's back action, creates the adapter with load-more turned off and
 * attaches it. It then calls initContentData, which sends a GET request with no parameters. The
 * success callback replaces the adapter's data with the response's data list. mAdapter is assigned
 * before the request is sent, so the callback's non-null assertions rely on that order.
 */
package com.lorsalin.blindBox.Mine

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorsalin.blindBox.Adapter.QuestionAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.QuestionBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lzy.okgo.model.Response

class QuestionActivity : BaseActivity() {

    private val mToolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.mToolbar)
    }
    var mAdapter: QuestionAdapter? = null

    private val mRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.mRecyclerView)
    }

    override fun getContentView(): Int = R.layout.activity_question

    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }

        mAdapter = QuestionAdapter()

        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // Paging is off because the request sends an empty parameter map and one response fills
        // the whole list.
        mAdapter!!.setEnableLoadMore(false)
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        initContentData()
    }

    private fun initContentData() {
        val params = HashMap<String, String>()
        OkUtil.getRequest<Any>(
            "https://api.shop.example/basis/question",
            null,
            params,
            object : JsonCallback<ResponseBean<List<QuestionBean>>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<List<QuestionBean>>>) {
                    // setNewData replaces the list instead of appending to it, so a second
                    // response would not duplicate rows.
                    mAdapter!!.setNewData(response.body().data)
                    mAdapter!!.notifyDataSetChanged()
                }
            })
    }
}
