/*
 * Lists the user's lottery orders in two tabs, recoverable and not recoverable, and lets them pick
 * rows to recover for money or points or to have shipped. initDataList posts orderStatus, payCode
 * and isRecover and fills orderList, which the adapter shows. Row taps and the select-all areas
 * change each bean's select flag, idList, selectedNum and, on the recoverable tab, the rmb and
 * integration totals. The footer buttons open confirm dialogs that post idList to the recover or
 * sendOrder endpoints; shipping may first need an Alipay payment. Every success opens
 * RecycleOrderOkActivity with the subtype and finishes this screen, and switching tabs resets the
 * shared selection state before reloading.
 */
package com.lorsalin.blindBox.LuckyBox

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.RecycleOrderAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.DeliverOrderBean
import com.lorsalin.blindBox.Bean.DeliverSendOrderBean
import com.lorsalin.blindBox.Bean.DeliveryOrderComputeMoneyBean
import com.lorsalin.blindBox.Bean.LuckyOrderBean
import com.lorsalin.blindBox.Bean.RecycleOrderBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.Pay.AliPay
import com.lorsalin.blindBox.Pay.AlipayInfoImpli
import com.lorsalin.blindBox.Pay.EasyPay
import com.lorsalin.blindBox.Pay.IPayCallback
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.sendEvent
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_recycle_order.*

class RecycleOrderActivity : BaseActivity(), View.OnClickListener {
    // Created in initView and force-unwrapped everywhere else, so every other member assumes
    // initView has already run.
    var mAdapter: RecycleOrderAdapter? = null
    var orderStatus: String = ""
    var payCode: String = ""
    // Click positions index straight into this list, so it must stay in the same order as the
    // adapter's rows; the tab handlers clear it before each reload.
    private val orderList: MutableList<LuckyOrderBean> = ArrayList()
    // Ids of the selected orders; it is sent as orderIdList by the recover, sendOrder and
    // computeDeliveryMoney requests.
    private val idList: MutableList<String> = ArrayList()
    // Sent as the isRecover field: 1 for the first tab, 0 for the second, and it picks which
    // branch the row click handler takes.
    private var isRecover = 1//是否可回收
    // Compared with allNumber after each toggle to decide whether the select-all indicator is on.
    private var selectedNum = 0
    private var allNumber = 0
    // Running totals for the recoverable tab: a tap adds a row's value when it is selected and
    // subtracts the same value when it is deselected.
    private var rmb: Double = 0.0
    private var integration: Double = 0.0
    // Whether select-all is on; the select-all clicks branch on it, and a row tap sets it again.
    private var select = false
    // Counts the list loads; an answer to an earlier load is dropped.
    private var loadCount = 0
    override fun getContentView(): Int {
        return R.layout.activity_recycle_order
    }

    override fun initView() {
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener { finish() }
        // Both extras are required: !! throws if the launching intent leaves either one out.
        orderStatus = intent.getStringExtra("orderStatus")!!
        payCode = intent.getStringExtra("payCode")!!

        mAdapter = RecycleOrderAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // Load-more is off because one request returns the whole list.
        mAdapter!!.setEnableLoadMore(false)
        mAdapter!!.setLoadMoreView(CustomLoadMoreView())
        // Shown while the adapter holds no rows, including the gap between a tab switch and the
        // reply.
        mAdapter!!.setEmptyView(layoutInflater.inflate(R.layout.load_more_foot_layout1, null))
        mRecyclerView.itemAnimator!!.changeDuration = 0
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()

        // The first load uses isRecover 1, matching tab 0. The tab listener is attached only after
        // the tabs are added, so selecting the first tab here does not start a second load.
        initDataList()

        relativeLayout.setOnClickListener(this)
        tvDriveAgain.setOnClickListener(this)
        tvRecycle.setOnClickListener(this)
        tvContinue.setOnClickListener(this)
        relativeLayout1.setOnClickListener(this)
        tvOk.setOnClickListener(this)

        val tabTitles = arrayOf("可回收", "不可回收")
        mTabLayout.addTab(mTabLayout.newTab().setText(tabTitles[0]), true)
        mTabLayout.addTab(mTabLayout.newTab().setText(tabTitles[1]))
        mTabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        // Clears the selection, both totals and their labels, and shows the
                        // recover footer before reloading with isRecover 1.
                        select = false
                        selectedNum = 0
                        allNumber = 0
                        idList.clear()
                        rmb = 0.0
                        integration = 0.0
                        tvRmb.text = "0.00"
                        tvJiFen.text = "0"
                        mCheckImageViewOk.visibility = View.GONE
                        mCheckImageViewNo.visibility = View.VISIBLE
                        isRecover = 1
                        orderList.clear()
                        // Empties the adapter at once, so rows from the previous tab are gone
                        // until the new reply arrives.
                        mAdapter!!.setNewData(null)
                        constraintLayout4.visibility = View.GONE
                        constraintLayout3.visibility = View.VISIBLE
                        initDataList()
                    }
                    1 -> {
                        // Clears the count and the checkbox image and shows the shipping footer
                        // before reloading with isRecover 0.
                        select = false
                        selectedNum = 0
                        allNumber = 0
                        idList.clear()
                        tvYiXuan.text = "已选0件"
                        mCheckImageView1.setImageResource(R.mipmap.weixuanzhong)
                        isRecover = 0
                        orderList.clear()
                        mAdapter!!.setNewData(null)
                        constraintLayout4.visibility = View.VISIBLE
                        constraintLayout3.visibility = View.GONE
                        initDataList()
                    }
                    else -> {
                    }
                }
            }
        })
        // Rows are toggled. Only the first entry of orderDetailList is read.
        mAdapter!!.setOnItemClickListener { adapter, view, position ->
            if (isRecover == 1) {
                // Selecting a row sets its flag, adds its id, counts it and adds its value to the
                // totals.
                if (!orderList[position].select) {
                    orderList[position].select = true
                    idList.add(orderList[position].id)
                    selectedNum++
                    val recoverType = orderList[position].orderDetailList[0].recoverType
                    if (recoverType == "1") {
                        // Type "1" multiplies by marketPrice: recoverPrice 0.8 and marketPrice 50
                        // add 40.0 to rmb, and points scale the same way.
                        rmb += orderList[position].orderDetailList[0].recoverPrice.toDouble() * orderList[position].orderDetailList[0].marketPrice.toDouble()
                        integration += orderList[position].orderDetailList[0].recoverPoint.toDouble() * orderList[position].orderDetailList[0].marketPrice.toDouble()
                    } else if (recoverType == "2") {
                        // Type "2" adds the fixed recoverPrice and recoverPoint; any other type is
                        // counted but adds nothing to the totals.
                        rmb += orderList[position].orderDetailList[0].recoverPrice.toDouble()
                        integration += orderList[position].orderDetailList[0].recoverPoint.toDouble()
                    }
                } else {
                    // Deselecting subtracts exactly what selecting added, so a select then
                    // deselect returns the totals to their earlier values, up to floating-point
                    // rounding.
                    val recoverType = orderList[position].orderDetailList[0].recoverType
                    if (recoverType == "1") {
                        rmb -= orderList[position].orderDetailList[0].recoverPrice.toDouble() * orderList[position].orderDetailList[0].marketPrice.toDouble()
                        integration -= orderList[position].orderDetailList[0].recoverPoint.toDouble() * orderList[position].orderDetailList[0].marketPrice.toDouble()
                    } else if (recoverType == "2") {
                        rmb -= orderList[position].orderDetailList[0].recoverPrice.toDouble()
                        integration -= orderList[position].orderDetailList[0].recoverPoint.toDouble()
                    }
                    orderList[position].select = false
                    selectedNum--
                    idList.remove(orderList[position].id)
                }
                tvRmb.text = AppUtils.limitDouble(rmb, 2)
                tvJiFen.text = AppUtils.limitDouble(integration, 0)
                // With 3 rows loaded, the third selection makes 3 == 3, so the indicator turns on
                // and the next select-all tap clears everything.
                if (selectedNum == allNumber) {
                    mCheckImageViewOk.visibility = View.VISIBLE
                    mCheckImageViewNo.visibility = View.GONE
                    select = true
                } else {
                    mCheckImageViewOk.visibility = View.GONE
                    mCheckImageViewNo.visibility = View.VISIBLE
                    select = false
                }
                // A full refresh redraws each row's check mark from its bean's select flag.
                mAdapter!!.notifyDataSetChanged()
            } else {
                // The not-recoverable tab toggles in the same way but keeps no money or point
                // totals and shows only the count.
                if (!orderList[position].select) {
                    orderList[position].select = true
                    idList.add(orderList[position].id)
                    selectedNum++
                } else {
                    orderList[position].select = false
                    selectedNum--
                    idList.remove(orderList[position].id)
                }
                if (selectedNum == allNumber) {
                    mCheckImageView1.setImageResource(R.mipmap.check_choose)
                    select = true
                } else {
                    mCheckImageView1.setImageResource(R.mipmap.weixuanzhong)
                    select = false
                }
                tvYiXuan.text = "已选" + selectedNum + "件"
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    private fun initDataList() {
        val stringMap: MutableMap<String, String> = HashMap()
        stringMap["orderStatus"] = orderStatus
        // When payCode equals the literal "payCode", the field is left out of the request.
        if (payCode != "payCode") {
            stringMap["payCode"] = payCode
        }
        stringMap["isRecover"] = isRecover.toString()
        val postData = Gson().toJson(stringMap).toString()
        val load = ++loadCount
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/listAll", null, "token", postData, object : JsonCallback<ResponseBean<MutableList<LuckyOrderBean>>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<MutableList<LuckyOrderBean>>>) {
                    if (load != loadCount) return
                    // The reply's size is shown in tvAll and stored as allNumber for the
                    // select-all comparison.
                    tvAll.text = "全部( " + response.body().data.size + " )"
                    allNumber = response.body().data.size
                    // Appends the reply to the list, so it relies on the tab handlers having
                    // cleared orderList first.
                    orderList.addAll(response.body().data)
                    mAdapter!!.setNewData(orderList)
                }
            })
    }

    //回收
    private fun lotteryOrderRecover(recoverSubType: String) {
        val bean = RecycleOrderBean()
        // Gson serializes idList on the next lines, so selection changes made while the request is
        // in flight do not alter the body.
        bean.orderIdList = idList
        bean.recoverSubType = recoverSubType
        val postData = Gson().toJson(bean)
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/recover", null, "token", postData, object : JsonCallback<ResponseBean<Any>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                val bundle = Bundle()
                bundle.putString("recoverSubType", recoverSubType)
                // Opens the result screen with the subtype and closes this one; this callback
                // handles only the success path.
                openActivity(RecycleOrderOkActivity::class.java, bundle)
                finish()
            }
        })
    }

    //发货
    private fun lotteryOrderSend(recoverSubType: String) {
        val bean = DeliverOrderBean()
        bean.orderIdList = idList
        bean.payPlatform = 1
        bean.payWay = 1
        bean.orderIdList = idList
        val postData = Gson().toJson(bean)
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/sendOrder", null, "token", postData, object : JsonCallback<ResponseBean<DeliverSendOrderBean>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<DeliverSendOrderBean>>) {
                // needPay 0 finishes at once. Otherwise the server's payment data goes to aliPay,
                // and the result screen opens only after the payment succeeds.
                if (response.body().data.needPay == 0) {
                    val bundle = Bundle()
                    bundle.putString("recoverSubType", recoverSubType)
                    openActivity(RecycleOrderOkActivity::class.java, bundle)
                    finish()
                } else {
                    aliPay(response.body().data, recoverSubType)
                }
            }
        })
    }

    //计算配送费
    private fun computeDeliveryMoney() {
        val bean = DeliveryOrderComputeMoneyBean()
        bean.orderIdList = idList
        val postData = Gson().toJson(bean)
        OkUtil.postRequestJson("https://api.blindbox.example/lotteryOrder/computeDeliveryMoney", null, "token", postData, object : JsonCallback<ResponseBean<Double>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<Double>>) {
                // The fee is passed on with subtype "2", which sendDialog hands to
                // lotteryOrderSend and then to the result screen.
                sendDialog(response.body().data, "2")
            }
        })
    }

    private fun dialog(recoverSubType: String) {
        val contentView = layoutInflater.inflate(R.layout.universal_dialog, null)
        val mDialog = MyDialog(this, 0, 0, contentView, R.style.DialogTheme)
        val tvMsg = contentView.findViewById<TextView>(R.id.tvMsg)
        // Subtype "1" asks about the money total with 2 decimals; any other value asks about the
        // points total, so dialog("0") from tvRecycle shows points.
        if (recoverSubType == "1") {
            tvMsg.text = "您就确定要将选择的商品以¥${AppUtils.limitDouble(rmb, 2)}回收吗?"
        } else {
            tvMsg.text = "您就确定要将选择的商品以${AppUtils.limitDouble(integration, 0)}积分兑换吗?"
        }
        val btnNeg = contentView.findViewById<TextView>(R.id.btn_neg)
        val btnPos = contentView.findViewById<TextView>(R.id.btn_pos)
        btnNeg.setOnClickListener { mDialog.dismiss() }
        // The dialog closes before the request returns. On success the activity finishes.
        btnPos.setOnClickListener {
            lotteryOrderRecover(recoverSubType)
            mDialog.dismiss()
        }
        mDialog.setCancelable(true)
        mDialog.show()
    }

    private fun sendDialog(deliveryMoney: Double, recoverSubType: String) {
        val contentView = layoutInflater.inflate(R.layout.universal_dialog, null)
        val mDialog = MyDialog(this, 0, 0, contentView, R.style.DialogTheme)
        val tvMsg = contentView.findViewById<TextView>(R.id.tvMsg)
        // An exact 0.0 fee shows a plain confirmation; any other amount shows the fee, and
        // confirming sends the order either way.
        if (deliveryMoney == 0.0) {
            tvMsg.text = "确定将选择商品立即发货吗？"
        } else {
            tvMsg.text = "偏远地区需要额外支付${deliveryMoney}运费"
        }
        val btnNeg = contentView.findViewById<TextView>(R.id.btn_neg)
        val btnPos = contentView.findViewById<TextView>(R.id.btn_pos)
        btnNeg.setOnClickListener { mDialog.dismiss() }
        btnPos.setOnClickListener {
            lotteryOrderSend(recoverSubType)
            mDialog.dismiss()
        }
        mDialog.setCancelable(true)
        mDialog.show()
    }

    override fun onClick(v: View) {
        // tvDriveAgain recovers with subtype "1", tvRecycle with "0", and tvOk computes the
        // delivery fee before asking to ship.
        when (v.id) {
            R.id.tvDriveAgain -> dialog("1")
            R.id.tvRecycle -> dialog("0")
            R.id.tvOk -> computeDeliveryMoney()
            R.id.tvContinue -> {
                // Closes every activity except FragmentCusActivity and then posts
                // FragmentEvent(1).
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                sendEvent(FragmentEvent(1))
            }
            R.id.relativeLayout -> {
                // Select-all rebuilds idList and both totals from scratch over orderList. Because
                // nothing is added on top of a partial selection, no row is counted twice.
                if (!select) {
                    select = true
                    mCheckImageViewOk.visibility = View.VISIBLE
                    mCheckImageViewNo.visibility = View.GONE
                    rmb = 0.0
                    integration = 0.0
                    idList.clear()
                    for (bean in orderList) {
                        bean.select = true
                        idList.add(bean.id)
                        val recoverType = bean.orderDetailList[0].recoverType
                        if (recoverType == "1") {
                            rmb += bean.orderDetailList[0].recoverPrice.toDouble() * bean.orderDetailList[0].marketPrice.toDouble()
                            integration += bean.orderDetailList[0].recoverPoint.toDouble() * bean.orderDetailList[0].marketPrice.toDouble()
                        } else if (recoverType == "2") {
                            rmb += bean.orderDetailList[0].recoverPrice.toDouble()
                            integration += bean.orderDetailList[0].recoverPoint.toDouble()
                        }
                    }
                    // After a load this equals allNumber, so a later row tap compares the counts
                    // correctly.
                    selectedNum = orderList.size
                    tvRmb.text = AppUtils.limitDouble(rmb, 2)
                    // Points are shown with 0 decimal places, as after a row tap.
                    tvJiFen.text = AppUtils.limitDouble(integration, 0)
                } else {
                    select = false
                    mCheckImageViewOk.visibility = View.GONE
                    mCheckImageViewNo.visibility = View.VISIBLE
                    for (bean in orderList) {
                        bean.select = false
                    }
                    rmb = 0.0
                    integration = 0.0
                    idList.clear()
                    // With all rows selected, as this branch expects, 3 rows give 3 − 3 = 0.
                    selectedNum -= orderList.size
                    tvRmb.text = "0.00"
                    tvJiFen.text = "0"
                }
                mAdapter!!.notifyDataSetChanged()
            }
            // The not-recoverable select-all also resets allNumber to the list size.
            R.id.relativeLayout1 -> {
                if (!select) {
                    selectedNum = 0
                    select = true
                    mCheckImageView1.setImageResource(R.mipmap.check_choose)
                    idList.clear()
                    for (bean in orderList) {
                        bean.select = true
                        idList.add(bean.id)
                    }
                    selectedNum = orderList.size
                    allNumber = orderList.size
                } else {
                    select = false
                    mCheckImageView1.setImageResource(R.mipmap.weixuanzhong)
                    for (bean in orderList) {
                        bean.select = false
                    }
                    idList.clear()
                    // Same subtraction as on the recoverable tab: from a full selection it leaves
                    // 0.
                    selectedNum -= orderList.size
                }
                tvYiXuan.text = "已选" + selectedNum + "件"
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }

    // Hands the server's payInfo.payInfo string to EasyPay as the Alipay order info. Success ends
    // the flow the same way a free shipment does; failure and cancel only show a toast and keep
    // this screen open.
    fun aliPay(result: DeliverSendOrderBean, recoverSubType: String) {
        val pay = AliPay()
        val alipayInfo = AlipayInfoImpli().apply {
            orderInfo = result.payInfo.payInfo
        }
        EasyPay.pay(pay, this, alipayInfo, object : IPayCallback {
            override fun success() {
                showToast("支付成功")
                val bundle = Bundle()
                bundle.putString("recoverSubType", recoverSubType)
                openActivity(RecycleOrderOkActivity::class.java, bundle)
                finish()
            }

            override fun failed(code: Int, msg: String) {
                showToast("支付失败" + code + "：" + msg)
            }

            override fun cancel() {
                showToast("支付取消")
            }
        })
    }
}
