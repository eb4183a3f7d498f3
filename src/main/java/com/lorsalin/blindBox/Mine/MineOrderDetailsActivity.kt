/*
 * Shows one order's details as a RecyclerView of mixed row types and offers cancel,
 * confirm-receipt, delete and pay-again actions. initView reads the id and productType extras and
 * wires the buttons and the adapter. onResume then calls orderDetailsData, which posts the id,
 * rebuilds the row list from the returned OrderListBean and reveals the action bar that matches
 * orderStatus. Cancel, confirm and delete go through a confirmation dialog; pay-again goes
 * straight to payAgain. Cancel, receive and remove close the screen on success, while payAgain
 * hands the returned payInfo to the Alipay flow in aliPay.
 */
package com.lorsalin.blindBox.Mine

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.MineOrderDetailsAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.OrderDetailsMultipleTypeDataHelper
import com.lorsalin.blindBox.Bean.OrderListBean
import com.lorsalin.blindBox.Bean.SubmitOrderGoPayBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Home.OrderPayAnimationActivity
import com.lorsalin.blindBox.Home.ProductDetailsActivity
import com.lorsalin.blindBox.Pay.AliPay
import com.lorsalin.blindBox.Pay.AlipayInfoImpli
import com.lorsalin.blindBox.Pay.EasyPay
import com.lorsalin.blindBox.Pay.IPayCallback
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.View.RoundButton
import com.lzy.okgo.model.Response

import java.util.HashMap

class MineOrderDetailsActivity : BaseActivity(), View.OnClickListener {
    override fun getContentView(): Int {
        return R.layout.activity_order_details
    }

    var orderDetailsAdapter: MineOrderDetailsAdapter? = null
    /**
     * Order id taken from the launching Intent; it is the only order key sent by every request in
     * this class, including the dialog actions and payAgain.
     */
    var id = ""
    /**
     * Starts as the Intent extra, but each successful load overwrites it with the first detail's
     * productType; both the optional rows and the animation in aliPay read it.
     */
    var productType = ""

    /**
     * Loading here rather than in initView rebuilds the rows and action bar each time the screen
     * returns to the foreground, for example after coming back from ProductDetailsActivity.
     */
    override fun onResume() {
        super.onResume()
        orderDetailsData()
    }

    private var loadData = OrderDetailsMultipleTypeDataHelper()
    override fun initView() {
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener { finish() }
        id = intent.getStringExtra("id")
        productType = intent.getStringExtra("productType")
        findViewById<RoundButton>(R.id.tvCancelDeal).setOnClickListener(this)
        findViewById<RoundButton>(R.id.tvDeleteOrder).setOnClickListener(this)
        findViewById<RoundButton>(R.id.tvConfirmGoods).setOnClickListener(this)
        findViewById<RoundButton>(R.id.tvToPay).setOnClickListener(this)
        orderDetailsAdapter = MineOrderDetailsAdapter()
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mContext)
        orderDetailsAdapter!!.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = orderDetailsAdapter
        orderDetailsAdapter!!.notifyDataSetChanged()
        // Child clicks inside a row depend on orderListBean already being set. That holds because
        // orderDetailsData assigns it before setNewData, so no row exists to click until the bean
        // is present.
        orderDetailsAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.getId()) {
                R.id.onclickContent -> {
                    val bundle = Bundle()
                    // position 0 holds the order info item, product items follow it
                    bundle.putString(
                        "id",
                        orderListBean!!.orderDetailList.get(position - 1).productId.toString()
                    )
                    // The product page receives the chosen detail's productId under the key "id".
                    openActivity(
                        ProductDetailsActivity::class.java,
                        bundle
                    )
                }
                // The two copy buttons copy orderCode and logisticsOrderNo of the whole order,
                // whichever row they are in.
                R.id.tvCopyCardPsw -> AppUtils.copy(orderListBean!!.orderCode, mContext)
                R.id.tvCopyPackageNo -> AppUtils.copy(
                    orderListBean!!.logisticsOrderNo,
                    mContext
                )
            }
        }
    }

    /**
     * Last order returned by the server; it is replaced on every reload and read by the
     * child-click handler.
     */
    var orderListBean: OrderListBean? = null
    /**
     * Row order is type 1, one type 2 row per detail, then type 3, and type 7 last. Types 4, one
     * type 5 row per detail, and 6 are inserted before 7 only when productType is not "0" and
     * AppUtils.stringIsNotEmpty holds for both frontUrl and backUrl of the first detail. With 2
     * details that gives 9 rows, or 5 when productType is "0".
     */
    private fun orderDetailsData() {
        // The request body is a JSON object with a single id field, for example {"id":"42"} when
        // id is "42".
        val map: HashMap<String, String> = HashMap()
        map.put("id", id)
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://shop-backend.example/order/info", null, "token",
            json, object : JsonCallback<ResponseBean<OrderListBean>>(getMActivity()) {
                override fun onSuccess(response: Response<ResponseBean<OrderListBean>>) {
                    // Only the first detail's productType is used, so an order whose details have
                    // different types is treated as the first one's type.
                    productType =
                        response.body().data!!.orderDetailList.get(0).productType.toString()
                    orderListBean = response.body().data
                    // A fresh helper on every response keeps a second onResume from appending rows
                    // after those of the earlier load.
                    loadData = OrderDetailsMultipleTypeDataHelper()
                    loadData.addOrderListBean(
                        MineOrderDetailsAdapter.HEADER,
                        response.body().data
                    )
                    // With size details, this loop adds exactly size CELL rows, one per detail in
                    // list order.
                    val size: Int = response.body().data!!.orderDetailList.size
                    for (i in 0 until size) {
                        loadData.addOrderDetail(
                            MineOrderDetailsAdapter.CELL,
                            response.body().data,
                            response.body().data!!.orderDetailList.get(i)
                        )
                    }
                    loadData.addOrderListBean(
                        MineOrderDetailsAdapter.TRANSPORT,
                        response.body().data
                    )
                    if (productType != "0") {
                        if (AppUtils.stringIsNotEmpty(response.body().data!!.orderDetailList.get(0).frontUrl)
                            && AppUtils.stringIsNotEmpty(response.body().data!!.orderDetailList.get(0).backUrl)
                        ) {
                            // This row is added with the literal type 4, while the other rows use
                            // the named adapter constants.
                            loadData.addOrderListBean(
                                4,
                                response.body().data
                            )
                            // This second pass over the same details adds the FOOTER rows, again
                            // one per detail and in the same order as the CELL rows.
                            for (i in 0 until size) {
                                loadData.addOrderDetail(
                                    MineOrderDetailsAdapter.FOOTER,
                                    response.body().data,
                                    response.body().data!!.orderDetailList.get(i)
                                )
                            }
                            loadData.addOrderListBean(
                                MineOrderDetailsAdapter.REMARK,
                                response.body().data
                            )
                        }
                    }
                    loadData.addOrderListBean(
                        MineOrderDetailsAdapter.ORDER,
                        response.body().data
                    )

                    // The complete list goes to the adapter in one call, only after all rows have
                    // been built.
                    orderDetailsAdapter!!.setNewData(loadData.datas)
                    // Statuses 30, 50 and 100 all reveal the delete bar, and any status outside
                    // the five listed reveals none. Nothing is hidden here, so a bar shown by an
                    // earlier load stays visible.
                    when (response.body().data!!.orderStatus) {
                        0 -> findViewById<RelativeLayout>(R.id.rlGoPay).visibility = View.VISIBLE
                        20 -> findViewById<RelativeLayout>(R.id.rlConfirmGoods).visibility = View.VISIBLE
                        50 -> findViewById<RelativeLayout>(R.id.rlDeleteOrder).visibility = View.VISIBLE
                        30 -> findViewById<RelativeLayout>(R.id.rlDeleteOrder).visibility = View.VISIBLE
                        100 -> findViewById<RelativeLayout>(R.id.rlDeleteOrder).visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * Cancel, confirm and delete ask for confirmation first; pay-again posts at once with no
     * dialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCancelDeal -> dialog("deal", id)
            R.id.tvConfirmGoods -> dialog("tvConfirmGoods", id)
            R.id.tvDeleteOrder -> dialog("tvDeleteOrder", id)
            R.id.tvToPay -> payAgain(id)
        }
    }

    /**
     * The type string picks the dialog message and, in the second when block, the request the
     * positive button sends. The strings passed from onClick must therefore match both blocks, and
     * an unknown type keeps the layout's default text and only dismisses.
     */
    private fun dialog(type: String, id: String) {
        val dialogView =
            layoutInflater.inflate(R.layout.universal_dialog, null)
        val dialog = MyDialog(
            this,
            0,
            0,
            dialogView,
            R.style.DialogTheme
        )
        val tvMsg: TextView = dialogView.findViewById(R.id.tvMsg)
        when (type) {
            "deal" -> tvMsg.text = "您确定取消订单么？"
            "tvConfirmGoods" -> tvMsg.text = "您确定要收货么？"
            "tvDeleteOrder" -> tvMsg.text = "您确定要删除订单么？"
        }
        val btnCancel: TextView = dialogView.findViewById(R.id.btn_neg)
        val btnSure: TextView = dialogView.findViewById(R.id.btn_pos)
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        btnSure.setOnClickListener {
            when (type) {
                "deal" -> cancelOrder(id)
                "tvConfirmGoods" -> orderReceive(id)
                "tvDeleteOrder" -> orderRemove(id)
            }
            // The dialog closes right after the request is sent, without waiting for the response.
            dialog.dismiss()
        }
        // setCancelable(true) lets the back key close the dialog without sending any request.
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Asks the server to restart payment, sending id together with payPlatform and payWay, both
     * set to "1". The returned SubmitOrderGoPayBean goes to aliPay.
     */
    private fun payAgain(id: String) {
        val map: HashMap<String, String> = HashMap()
        map.put("id", id)
        map.put("payPlatform", "1")
        map.put("payWay", "1")
        val json = Gson().toJson(map)
        OkUtil.postRequestJson(
            "https://shop-backend.example/order/payAgain", null, "token",
            json, object : JsonCallback<ResponseBean<SubmitOrderGoPayBean>>(getMActivity()) {
                override fun onSuccess(response: Response<ResponseBean<SubmitOrderGoPayBean>>) {
                    aliPay(response.body().data, id)
                }
            })
    }

    /**
     * Hands the server's payInfo string to EasyPay with an AliPay strategy. Only the success path
     * closes this screen, so after a failure or cancel the user can tap pay again.
     */
    private fun aliPay(result: SubmitOrderGoPayBean, orderId: String) {
        val aliPay = AliPay()
        val alipayInfoImpli = AlipayInfoImpli()
        alipayInfoImpli.setOrderInfo(result.payInfo)
        EasyPay.pay(aliPay, this, alipayInfoImpli,
            object : IPayCallback {
                override fun success() {
                    showToast("支付成功")
                    finish()
                    // Only productType "1" opens OrderPayAnimationActivity with the order id;
                    // other types just close. The start call follows finish, so this screen is
                    // already finishing when the animation screen opens.
                    if (productType == "1") {
                        val bundle = Bundle()
                        bundle.putString("id", orderId)
                        openActivity(OrderPayAnimationActivity::class.java, bundle)
                    }
                }

                override fun failed(code: Int, msg: String) {
                    // The code and message are appended to the toast prefix, for example code 4000
                    // with msg "x" ends in 4000：x.
                    showToast("支付失败$code：$msg")
                }

                override fun cancel() {
                    showToast("支付取消")
                }
            })
    }

    /**
     * Posts only the id, shows the server's msg and closes the screen on success, so the details
     * are not reloaded afterwards.
     */
    private fun cancelOrder(id: String) {
        val map: HashMap<String, String> = HashMap()
        map.put("id", id)
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://shop-backend.example/order/cancel", null, "token",
            json, object : JsonCallback<ResponseBean<Any>>(getMActivity()) {
                override fun onSuccess(response: Response<ResponseBean<Any>>) {
                    showToast(response.body().msg)
                    finish()
                }
            })
    }

    /**
     * Same shape as cancelOrder but sent to the receive endpoint; it is reached from the
     * confirm-goods dialog.
     */
    private fun orderReceive(id: String) {
        val map: HashMap<String, String> = HashMap()
        map.put("id", id)
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://shop-backend.example/order/receive", null, "token",
            json, object : JsonCallback<ResponseBean<Any>>(getMActivity()) {
                override fun onSuccess(response: Response<ResponseBean<Any>>) {
                    showToast(response.body().msg)
                    finish()
                }
            })
    }

    /**
     * Same shape as cancelOrder but sent to the remove endpoint; it is reached from the
     * delete-order dialog.
     */
    private fun orderRemove(id: String) {
        val map: HashMap<String, String> = HashMap()
        map.put("id", id)
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://shop-backend.example/order/remove", null, "token",
            json, object : JsonCallback<ResponseBean<Any>>(getMActivity()) {
                override fun onSuccess(response: Response<ResponseBean<Any>>) {
                    showToast(response.body().msg)
                    finish()
                }
            })
    }
}
