/*
 * Loads a list of LuckyOrderBean orders for the given order status and optional pay code, lets the
 * user pick rows one by one or all at once, and ships the picked orders. Selection is kept in
 * three places that must move together: each bean's select flag, the idList of ids, and the
 * selectedNum counter, with allNumber taken from the list response. The ship button first asks the
 * server for a delivery fee, shows a confirm dialog, then posts the send request. If the server
 * reports that payment is needed, Alipay runs through EasyPay; on success, or when no payment is
 * needed, RecycleOrderOkActivity opens and this screen finishes.
 */
package com.lorsalin.blindBox.LuckyBox

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.RecycleOrderAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.DeliverOrderBean
import com.lorsalin.blindBox.Bean.DeliverSendOrderBean
import com.lorsalin.blindBox.Bean.DeliveryOrderComputeMoneyBean
import com.lorsalin.blindBox.Bean.LuckyOrderBean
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
import com.lorsalin.blindBox.Utils.sendEvent
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lzy.okgo.model.Response

class DeliverOrderActivity : BaseActivity(), View.OnClickListener{
    /**
     * Count of picked rows, compared with allNumber to decide which select-all icon is shown.
     */
    private var selectedNum: Int = 0
    private var allNumber: Int = 0
    /**
     * True while the select-all toggle is on; onClick flips it, and item clicks set it when every
     * row is picked.
     */
    private var select: Boolean = false
    private lateinit var orderList: MutableList<LuckyOrderBean>
    /**
     * Ids of the picked orders, sent unchanged as orderIdList in both the fee request and the send
     * request.
     */
    private var idList: MutableList<String> = arrayListOf()
    var orderStatus: String = ""
    var payCode: String = ""
    var mAdapter: RecycleOrderAdapter? = null
    init {
        orderList = arrayListOf()
    }
    override fun getContentView(): Int {
        return R.layout.activity_deliver_order
    }
    override fun initView() {
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener {
            finish()
        }
        // Both extras are required; the !! throws if the launching screen leaves either one out.
        orderStatus = intent.getStringExtra("orderStatus")!!
        payCode  = intent.getStringExtra("payCode")!!
        mAdapter = RecycleOrderAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext)
        mAdapter!!.setEnableLoadMore(false)
        mAdapter!!.setLoadMoreView(CustomLoadMoreView())
        mAdapter!!.setEmptyView(layoutInflater.inflate(R.layout.load_more_foot_layout1, null))
        // A zero change duration makes rows redraw at once instead of cross-fading when their
        // select flag changes.
        findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator!!.changeDuration = 0
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()
        initDataList()
        val relativeLayout = findViewById<RelativeLayout>(R.id.relativeLayout)
        val tvDriveAgain = findViewById<TextView>(R.id.tvDriveAgain)
        val tvContinue = findViewById<TextView>(R.id.tvContinue)
        relativeLayout.setOnClickListener(this)
        tvDriveAgain.setOnClickListener(this)
        tvContinue.setOnClickListener(this)
        // Toggles the tapped row and keeps selectedNum and idList in step with its flag. With 3
        // orders and 2 already picked, picking the third makes selectedNum 3, which equals
        // allNumber, so the select-all icon turns on.
        mAdapter!!.setOnItemClickListener { adapter, view, i ->
            if (!orderList[i].select) {
                orderList[i].select = true
                selectedNum++
                idList.add(orderList[i].id)
            } else {
                orderList[i].select = false
                selectedNum--
                idList.remove(orderList[i].id)
            }

            // An exact match is needed; any single deselection drops back to the unselected icon
            // and clears select.
            if (selectedNum == allNumber) {
                findViewById<ImageView>(R.id.mImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.mImageView1).visibility = View.GONE
                select = true
            } else {
                findViewById<ImageView>(R.id.mImageView).visibility = View.GONE
                findViewById<ImageView>(R.id.mImageView1).visibility = View.VISIBLE
                select = false
            }
            // The label shows the running count, for example 已选2件 after two picks.
            findViewById<TextView>(R.id.tvYiXuan).text = "已选$selectedNum"+"件"
            mAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Builds a JSON object from orderStatus and, when present, payCode, posts it, and on success
     * fills the list and the total shown in tvAll.
     */
    private fun initDataList(){
        val map: HashMap<String, String> = HashMap()
        map.put("orderStatus", orderStatus)
        // The literal "payCode" means no pay code filter was passed
        if (payCode != "payCode"){
            map.put("payCode", payCode)
        }
        val mData: String = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://api.luckybox.example/lotteryOrder/listAll",
            null,
            "token",
            mData,
            object : JsonCallback<ResponseBean<List<LuckyOrderBean>>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<List<LuckyOrderBean>>>) {
                    findViewById<TextView>(R.id.tvAll).text = "全部( "+ response.body().data.size+" )"
                    allNumber = response.body().data.size
                    // addAll appends, so a second load would duplicate rows. The same list
                    // instance is handed to the adapter, so the click position i indexes orderList
                    // directly.
                    orderList.addAll(response.body().data)
                    mAdapter!!.setNewData(orderList)
                }
            })
    }

    /**
     * A fee of 0.0 shows a plain confirm message, and any other fee is shown in the remote-area
     * text, for example 8.0. Only the positive button sends the order.
     */
    private fun dialog(deliveryMoney: Double, recoverSubType: String) {
        val dialog: MyDialog
        val view = layoutInflater.inflate(R.layout.universal_dialog, null)
        dialog =
            MyDialog(this, 0, 0, view, R.style.DialogTheme)
        val tvMsg = view.findViewById<TextView>(R.id.tvMsg)
        if (deliveryMoney == 0.0){
            tvMsg.text = "确定将选择商品立即发货吗？"
        }else{
            tvMsg.text = "偏远地区需要额外支付" + deliveryMoney + "运费"
        }

        val btnNeg = view.findViewById<TextView>(R.id.btn_neg)
        val btnPos = view.findViewById<TextView>(R.id.btn_pos)

        btnNeg.setOnClickListener {
            dialog.dismiss()
        }
        btnPos.setOnClickListener {
            // The send request is only queued here; its callback runs after the dialog has already
            // closed.
            lotteryOrderSend(recoverSubType)
            dialog.dismiss()
        }
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Posts the current idList, even if it is empty, and passes the returned fee to the dialog
     * with recoverSubType fixed at "2".
     */
    private fun computeDeliveryMoney(){
        val deliverOrderBean = DeliveryOrderComputeMoneyBean()
        deliverOrderBean.orderIdList = idList
        val mData: String = Gson().toJson(deliverOrderBean).toString()
        OkUtil.postRequestJson(
            "https://api.luckybox.example/lotteryOrder/computeDeliveryMoney",
            null,
            "token",
            mData,
            object : JsonCallback<ResponseBean<Double>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<Double>>) {
                    dialog(response.body().data, "2")
                }
            })
    }

    /**
     * payPlatform and payWay are both fixed at 1. A needPay of 0 goes straight to the success
     * screen, and any other value starts payment with the returned payInfo.
     */
    private fun lotteryOrderSend(recoverSubType: String){
        val deliverOrderBean = DeliverOrderBean()
        deliverOrderBean.orderIdList = idList
        deliverOrderBean.payPlatform = 1
        deliverOrderBean.payWay = 1
        val mData: String = Gson().toJson(deliverOrderBean).toString()
        OkUtil.postRequestJson(
            "https://api.luckybox.example/lotteryOrder/sendOrder",
            null,
            "token",
            mData,
            object : JsonCallback<ResponseBean<DeliverSendOrderBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<DeliverSendOrderBean>>) {
                    if (response.body().data.needPay == 0){
                        val bundle = Bundle()
                        bundle.putString("recoverSubType", recoverSubType)
                        openActivity(RecycleOrderOkActivity::class.java, bundle)
                        // Finishing after the open keeps Back from returning to this list.
                        finish()
                    }else{
                        aliPay(response.body().data, recoverSubType)
                    }
                }
            })
    }

    /**
     * Hands the order string from result.payInfo.payInfo to AlipayInfoImpli and starts payment.
     * Success takes the same path as the no-payment case; failure and cancel only show a toast, so
     * the selection stays in place for a retry.
     */
    fun aliPay(result: DeliverSendOrderBean, recoverSubType: String){
        val pay = AliPay()
        val alipayInfoImpli = AlipayInfoImpli()
        alipayInfoImpli.setOrderInfo(result.payInfo.payInfo)
        EasyPay.pay(pay, this, alipayInfoImpli, object : IPayCallback {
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

    override fun onClick(v: View) {
        when (v.id) {
            // Select-all toggle: turning it on marks every row and rebuilds idList from orderList,
            // and turning it off clears every flag and idList.
            R.id.relativeLayout -> {
                if (!select){
                    selectedNum = 0
                    select = true
                    findViewById<ImageView>(R.id.mImageView).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.mImageView1).visibility = View.GONE
                    // Items picked one by one are already in idList
                    idList.clear()
                    for (x in orderList){
                        x.select = true
                        idList.add(x.id)
                    }
                    // With 5 orders the count becomes 5, matching allNumber when the whole list
                    // loaded.
                    selectedNum = orderList.size

                }else{
                    select = false
                    findViewById<ImageView>(R.id.mImageView).visibility = View.GONE
                    findViewById<ImageView>(R.id.mImageView1).visibility = View.VISIBLE
                    for (x in orderList){
                        x.select = false
                    }
                    idList.clear()
                    // From the all-selected state, 5 picked minus 5 rows leaves 0.
                    selectedNum -= orderList.size

                }
                findViewById<TextView>(R.id.tvYiXuan).text = "已选$selectedNum"+"件"
                mAdapter!!.notifyDataSetChanged()
            }
            R.id.tvDriveAgain -> {
                // Shipping always goes through the fee check and dialog first, never straight to
                // sendOrder.
                computeDeliveryMoney()
            }
            R.id.tvContinue -> {
                // Returns to FragmentCusActivity by popping every other activity except the main
                // one, then posts FragmentEvent(1) for listeners on that screen.
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                sendEvent(FragmentEvent(1))
            }
        }
    }
}
