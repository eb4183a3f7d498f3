/*
 * Shows the lucky box list from the server in a RecyclerView that has a header image and
 * pull-to-refresh. The list is fetched again on every onStart and on every refresh, and each fetch
 * replaces all rows. luckyBoxBean holds the same rows that are given to the adapter, so a row
 * click can look up the box id. Tapping the header image opens the login screen when no token is
 * stored, and the free lottery screen otherwise.
 */
package com.lorsalin.blindBox.Fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.LuckyBoxAdapter
import com.lorsalin.blindBox.Base.BaseFragment
import com.lorsalin.blindBox.Bean.LuckyBoxBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.LuckyBox.FreeLotteryActivity
import com.lorsalin.blindBox.LuckyBox.LuckyBoxDetailsActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.View.RecyclerViewSpacesItemDecoration
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import kotlinx.android.synthetic.main.frag_lucky_box.*

class LuckyBoxFragment : BaseFragment() {
    // Created in initView, and used with !! afterwards, so initView must run before any fetch
    // returns.
    var mAdapter: LuckyBoxAdapter? = null
    var luckyBoxBean:  List<LuckyBoxBean> = ArrayList()
    // Fetching here rather than in lazyLoad means the list reloads each time the fragment becomes
    // visible again, for example after returning from a details screen.
    override fun onStart() {
        super.onStart()
        lotteryList()
    }

    override fun getContentView(): Int = R.layout.frag_lucky_box

    override fun lazyLoad() {
    }

    override  fun initView(view: View) {
        mSmartRefreshLayout.setEnableLoadMore(false)
        mSmartRefreshLayout.setRefreshHeader(ClassicsHeader(mContext))
        mAdapter = LuckyBoxAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        mAdapter!!.setEnableLoadMore(false)
        mAdapter!!.addHeaderView(getHeaderView())
        // A change duration of zero removes the cross-fade when replaceData rebinds rows that
        // already exist.
        mRecyclerView.itemAnimator!!.changeDuration = 0
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()
        // Sets the spacing for each side, keyed by the names the decoration reads: 10 on the left
        // and right, 5 on the top and bottom.
        val outRect = HashMap<String, Int>()
        outRect["right_decoration"] = 10
        outRect["left_decoration"] = 10
        outRect["top_decoration"] = 5
        outRect["bottom_decoration"] = 5
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(outRect))
        mSmartRefreshLayout.setOnRefreshListener {
            lotteryList()
            // The refresh is finished right away, before the request returns, so the spinner
            // closes while the new rows are still loading.
            it.finishRefresh()
        }
        // The position indexes luckyBoxBean, which onSuccess keeps equal to the adapter's rows.
        mAdapter!!.setOnItemClickListener { _, _, position ->
            val bundle = Bundle()
            bundle.putString("id",luckyBoxBean[position].id.toString())
            openActivity(LuckyBoxDetailsActivity::class.java,bundle)
        }

    }

    // The negative button stores the string "false" under "isReminders" and closes the dialog. The
    // positive button opens the details screen for the given id.
    private fun dialog(id: String){
        val view = layoutInflater.inflate(R.layout.lucky_dialog, null)
        val dialog = MyDialog(mContext!!, 0, 0, view, R.style.DialogTheme)
        val btnNeg = view.findViewById<TextView>(R.id.btn_neg)
        val btnPos = view.findViewById<TextView>(R.id.btn_pos)
        btnNeg.setOnClickListener {
            saveShardValue("isReminders","false")
            dialog.dismiss()
        }
        btnPos.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id",id)
            openActivity(LuckyBoxDetailsActivity::class.java,bundle)
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.show()
    }
    private fun getHeaderView(): View {
        val viewHead=layoutInflater.inflate(R.layout.item_lucky_box_hand_view, null)
        val mImageView = viewHead.findViewById<ImageView>(R.id.mImageView)
        mImageView.setOnClickListener {
            // An empty or missing token counts as logged out, and "type" = "true" is passed along
            // to the login screen.
            if (!AppUtils.stringIsNotEmpty(MySharedPreferences.getValueByKey(mContext,"token"))){
                val bundle = Bundle()
                bundle.putString("type","true")
                openActivity(LoginActivity::class.java,bundle)
            }else{
                openActivity(FreeLotteryActivity::class.java,null)
            }
        }
        return viewHead
    }

    private fun lotteryList(){
        val items = HashMap<String, String>()
        // Requests a single page of up to 1000 rows, so the whole list comes back in one call and
        // load-more stays disabled.
        items["pageNum"] = "1"
        items["pageSize"] = "1000"
        // userId is sent only when a non-empty value is stored, so logged-out users get the list
        // without it.
        if (AppUtils.stringIsNotEmpty(MySharedPreferences.getValueByKey(mContext,"userId"))){
            items["userId"] = MySharedPreferences.getValueByKey(mContext,"userId")!!
        }
        val data = Gson().toJson(items).toString()
        OkUtil.postRequestJson("https://api.blindbox.example/lottery/list",null,null,data,object :
            JsonCallback<ResponseBean<List<LuckyBoxBean>>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<List<LuckyBoxBean>>>) {
                // Both the field and the adapter take the same rows list, which keeps click
                // positions in step with the data.
                luckyBoxBean = response.body().rows
                mAdapter!!.replaceData(response.body().rows)
            }
        })
    }
}
