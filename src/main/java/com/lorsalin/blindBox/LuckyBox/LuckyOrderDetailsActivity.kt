/*
 * Shows the details of one lucky-box order. initView reads the order id from the launching intent,
 * wires the toolbar and three text buttons, then posts that id as JSON to the order info URL. On
 * success, the callback fills the screen from the order fields and the first entry of
 * orderDetailList. It picks the payment, freight, status, recovery and level-badge displays by
 * comparing string codes. Several steps set the same views, so later steps override earlier ones,
 * notably the visibility of llRecoverable. onClick copies the order or tracking number from the
 * views the callback filled, or calls ActivityUtils.popAllActivityExceptMain and then sends a
 * FragmentEvent.
 */
package com.lorsalin.blindBox.LuckyBox

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.LuckyOrderDetailsBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lorsalin.blindBox.Utils.sendEvent
import com.lzy.okgo.model.Response

/**
 * Acts as its own click listener for the three text buttons, so onClick dispatches on the clicked
 * view's id.
 */
class LuckyOrderDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the order id taken from the intent; lotteryOrderInfo reads it when building the
     * request body, so it must be assigned first.
     */
    var id = ""
    /**
     * Supplies BaseActivity with the layout whose view ids are looked up throughout this class.
     */
    override fun getContentView(): Int = R.layout.activity_lucky_order_details

    override fun initView() {
        // The launching intent is expected to carry an "id" string extra; the result is stored in
        // a non-null String field.
        id = intent.getStringExtra("id")
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.tvRecur).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCopyOrderNumber).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCopyTrackingNumber).setOnClickListener(this)
        // Runs last, after id is set and the click listeners are registered, because the request
        // body is built from id.
        lotteryOrderInfo()
    }

    /**
     * Suppresses the lint warning for the string concatenations passed to setText in the callback.
     */
    @SuppressLint("SetTextI18n")
    private fun lotteryOrderInfo() {
        // A one-entry map keyed "id"; Gson turns it into a JSON object such as {"id":"123"} for
        // the POST body.
        val map = HashMap<String, String>()
        map["id"] = id
        val json = Gson().toJson(map)
        // The result arrives in onSuccess; nothing on the screen is filled until then, so the
        // views keep their layout defaults while the request is pending.
        OkUtil.postRequestJson("https://blindbox-api.example/lotteryOrder/info", null, "token", json, object : JsonCallback<ResponseBean<LuckyOrderDetailsBean>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<LuckyOrderDetailsBean>>) {
                // Every value shown comes from response.body().data; the product fields read only
                // orderDetailList[0], so the response is expected to carry at least one detail
                // entry.
                findViewById<TextView>(R.id.tvAddressName).text = response.body().data.receiveUser
                findViewById<TextView>(R.id.tvAddressPhone).text = response.body().data.receivePhone
                findViewById<TextView>(R.id.tvShoppingName).text = response.body().data.shopName
                // Area and address are joined with no separator, e.g. "AreaX" + "Street 1" gives
                // "AreaXStreet 1".
                findViewById<TextView>(R.id.tvAddress).text = response.body().data.receiveArea + response.body().data.receiveAddress
                ImageUtil.imageLoadFillet(mContext, response.body().data.orderDetailList[0].mainImg, findViewById(R.id.ivGoods), 5)
                // Prefixes "¥" with no space, unlike the freight line, which uses "¥ ".
                findViewById<TextView>(R.id.tvMarketPrice).text = "¥" + response.body().data.orderDetailList[0].marketPrice
                findViewById<TextView>(R.id.tvGoodsNumber).text = "商品编号：" + response.body().data.orderDetailList[0].productNo
                findViewById<TextView>(R.id.tvName).text = response.body().data.orderDetailList[0].productName
                findViewById<TextView>(R.id.tvContent).text = response.body().data.orderDetailList[0].lotteryName
                findViewById<TextView>(R.id.tvOrderNumber).text = response.body().data.orderCode
                findViewById<TextView>(R.id.tvPayTime).text = response.body().data.payTime
                //支付方式
                if (response.body().data.isFree == "1") {  //如果是免费拆盒支付
                    // With isFree "1", a nonzero realTotalMoney shows "助力值" (e.g. 5.0), while
                    // exactly 0.0 shows "免费拆盒".
                    if (response.body().data.realTotalMoney != 0.0) {
                        findViewById<TextView>(R.id.tvPaymentMde).text = "助力值"
                    } else {
                        findViewById<TextView>(R.id.tvPaymentMde).text = "免费拆盒"
                    }
                } else {
                    // payType "0" shows "积分"; "1" shows "微信" only for payWay "0" and "支付宝" for
                    // every other payWay. Any other payType leaves tvPaymentMde unchanged.
                    when (response.body().data.payType) {
                        "0" -> findViewById<TextView>(R.id.tvPaymentMde).text = "积分"
                        "1" -> when (response.body().data.payWay) {
                            "0" -> findViewById<TextView>(R.id.tvPaymentMde).text = "微信"
                            else -> findViewById<TextView>(R.id.tvPaymentMde).text = "支付宝"
                        }
                    }
                }
                //运费模式
                if (response.body().data.deliveryMoney > 0) {
                    // A positive deliveryMoney is shown as "¥ " plus AppUtils.limitDouble with 2
                    // as its second argument; sendWay is only checked when deliveryMoney is zero
                    // or less.
                    findViewById<TextView>(R.id.tvFreightMode).text = "¥ " + AppUtils.limitDouble(response.body().data.deliveryMoney, 2)
                } else {
                    // sendWay "0" shows "包邮"; any other value, including null, shows "到付".
                    if (response.body().data.sendWay == "0") {
                        findViewById<TextView>(R.id.tvFreightMode).text = "包邮"
                    } else {
                        findViewById<TextView>(R.id.tvFreightMode).text = "到付"
                    }
                }

                // Sets the first visibility of llRecoverable from recoverType: hidden for "0",
                // shown for "1" and "2", unchanged otherwise. The status block below may override
                // it.
                if (response.body().data.orderDetailList[0].recoverType == "0") {
                    findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.GONE
                } else if (response.body().data.orderDetailList[0].recoverType == "1") {
                    findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.VISIBLE
                } else if (response.body().data.orderDetailList[0].recoverType == "2") {
                    findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.VISIBLE
                }
                // The status codes listed here are matched as strings; any other orderStatus
                // leaves tvState and the recovery row as set above.
                when (response.body().data.orderStatus) {
                    "10" -> {//待发货
                        findViewById<TextView>(R.id.tvState).text = "待发货"
                        // Statuses "10", "20" and "30" always hide the recovery row, whatever
                        // recoverType chose above.
                        findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.GONE
                    }
                    "20" -> {//待收货
                        findViewById<TextView>(R.id.tvState).text = "待收货"
                        findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.GONE
                    }
                    "30" -> {//已完成
                        findViewById<TextView>(R.id.tvState).text = "已完成"
                        findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.GONE
                        // The abandoned check only runs when AppUtils.stringIsNotEmpty returns true
                        // for isAbandon. Otherwise the "已完成" text set just above stays.
                        if (AppUtils.stringIsNotEmpty(response.body().data.isAbandon)) {
                            if (response.body().data.isAbandon == "1") {
                                // Only an isAbandon of exactly "1" switches the label to "已放弃";
                                // any other non-empty value writes "已完成" again.
                                findViewById<TextView>(R.id.tvState).text = "已放弃"
                            }else{
                                findViewById<TextView>(R.id.tvState).text = "已完成"
                            }
                        }
                    }
                    "40" -> {//已回收
                        findViewById<TextView>(R.id.tvState).text = "已回收"
                        // A recovered order hides the freight row and always shows the recovery
                        // row.
                        findViewById<RelativeLayout>(R.id.rlFreightMode).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.VISIBLE
                        // recoverSubType "0" shows points with the "兑换时间:" label, and "1" shows
                        // money with "回收时间:". Any other value leaves tvRecoverable and rlDoneTime
                        // as they are.
                        if (response.body().data.recoverSubType == "0") {//兑换
                            findViewById<TextView>(R.id.tvRecoverable).text = "已兑换:" + response.body().data.recoverMoney + "积分"
                            // The done-time row is shown, and its label set, only when
                            // AppUtils.stringIsNotEmpty returns true for doneTime. Otherwise it is
                            // hidden, so no earlier doneTime value is left on screen.
                            if (AppUtils.stringIsNotEmpty(response.body().data.doneTime)){
                                findViewById<RelativeLayout>(R.id.rlDoneTime).visibility=View.VISIBLE
                                findViewById<TextView>(R.id.tvTimeType).text = "兑换时间:"
                                findViewById<TextView>(R.id.tvDoneTime).text=response.body().data.doneTime
                            }else{
                                findViewById<RelativeLayout>(R.id.rlDoneTime).visibility=View.GONE
                            }
                        } else if (response.body().data.recoverSubType == "1") {//回收
                            if (AppUtils.stringIsNotEmpty(response.body().data.doneTime)){
                                findViewById<RelativeLayout>(R.id.rlDoneTime).visibility=View.VISIBLE
                                findViewById<TextView>(R.id.tvTimeType).text = "回收时间:"
                                findViewById<TextView>(R.id.tvDoneTime).text=response.body().data.doneTime
                            }else{
                                findViewById<RelativeLayout>(R.id.rlDoneTime).visibility=View.GONE
                            }
                            // The recovery text has the form "已回收:¥" followed by recoverMoney,
                            // e.g. "已回收:¥12.5".
                            findViewById<TextView>(R.id.tvRecoverable).text = "已回收:¥" + response.body().data.recoverMoney
                        }
                    }
                    "5" -> {//待处理
                        // For "待处理", the recovery text depends first on isRecover, then on the
                        // item's recoverType. An isRecover other than "0" or "1" leaves the row
                        // untouched.
                        findViewById<TextView>(R.id.tvState).text = "待处理"
                        when (response.body().data.isRecover) {
                            "0" -> {//不可回收
                                findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvRecoverable).text = "不可回收"
                            }
                            "1" -> {//可回收
                                when (response.body().data.orderDetailList[0].recoverType) {
                                    "0" -> {//不可回收
                                        findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tvRecoverable).text = "不可回收"
                                    }
                                    "1" -> {//可奖励积分回收
                                        findViewById<TextView>(R.id.tvRecoverable).text = "可回收:¥" + response.body().data.orderDetailList[0].recoverPrice + "折/" + AppUtils.limitDouble(response.body().data.orderDetailList[0].recoverPoint.toDouble(), 0) + "折积分"

                                    }
                                    "2" -> {//可返回积分回收
                                        findViewById<LinearLayout>(R.id.llRecoverable).visibility = View.VISIBLE
                                        // Same as the "1" branch but without "折". It also sets the
                                        // row visible again, which matches what recoverType "2"
                                        // already did above.
                                        findViewById<TextView>(R.id.tvRecoverable).text = "可回收:¥" + response.body().data.orderDetailList[0].recoverPrice + "/" + AppUtils.limitDouble(response.body().data.orderDetailList[0].recoverPoint.toDouble(), 0) + "积分"
                                    }
                                }
                            }
                        }
                    }
                }
                //物流单号
                if (AppUtils.stringIsNotEmpty(response.body().data.logisticsOrderNo)) {
                    // The tracking row is shown only when AppUtils.stringIsNotEmpty returns true for
                    // logisticsOrderNo. The copy button in onClick reads whatever this view holds.
                    findViewById<RelativeLayout>(R.id.rlTrackingNumber).visibility = View.VISIBLE
                    // onClick copies this TextView's text, so after an empty logisticsOrderNo the
                    // copy uses whatever text the hidden view already holds.
                    findViewById<TextView>(R.id.tvTrackingNumber).text = response.body().data.logisticsOrderNo
                }else{
                    findViewById<RelativeLayout>(R.id.rlTrackingNumber).visibility = View.GONE
                }
                //收货时间
                if (AppUtils.stringIsNotEmpty(response.body().data.receiveTime)) {
                    // The receive, send and logistics rows below follow the same rule: each is
                    // shown only when AppUtils.stringIsNotEmpty returns true for its field.
                    findViewById<RelativeLayout>(R.id.rlReceivingTime).visibility = View.VISIBLE
                    // Each of these rows is also hidden when its field is empty, so a row never
                    // shows a stale value from the layout.
                    findViewById<TextView>(R.id.tvReceivingTime).text = response.body().data.receiveTime
                }else{
                    findViewById<RelativeLayout>(R.id.rlReceivingTime).visibility = View.GONE
                }
                //发货时间
                if (AppUtils.stringIsNotEmpty(response.body().data.sendTime)) {
                    findViewById<RelativeLayout>(R.id.rlDeliveryTime).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvDeliveryTime).text = response.body().data.sendTime
                }else{
                    findViewById<RelativeLayout>(R.id.rlDeliveryTime).visibility = View.GONE
                }
                if (AppUtils.stringIsNotEmpty(response.body().data.logisticsName)) {
                    findViewById<RelativeLayout>(R.id.rlLogisticsCompany).visibility=View.VISIBLE
                    // logisticsName shown with no prefix, unlike the time rows, whose labels come
                    // from the layout.
                    findViewById<TextView>(R.id.tvLogisticsCompany).text = response.body().data.logisticsName//物流公司
                }else{
                    findViewById<RelativeLayout>(R.id.rlLogisticsCompany).visibility=View.GONE
                }
                //等级标签
                when (response.body().data.orderDetailList[0].lotteryTag) {
                    "A" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.a_jiang)
                    "B" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.b_jiang)
                    "C" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.c_jiang)
                    "D" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.d_jiang)
                    "E" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.e_jiang)
                    "F" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.f_jiang)
                    "G" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.g_jiang)
                    "H" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.h_jiang)
                    "I" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.i_jiang)
                    "J" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.j_jiang)
                    "K" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.k_jiang)
                    "L" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.l_jiang)
                    "M" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.m_jiang)
                    "N" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.n_jiang)
                    "O" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.o_jiang)
                    "P" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.p_jiang)
                    "Q" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.q_jiang)
                    "R" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.r_jiang)
                    "S" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.s_jiang)
                    "T" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.t_jiang)
                    "U" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.u_jiang)
                    "V" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.v_jiang)
                    "W" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.w_jiang)
                    "X" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.x_jiang)
                    "Y" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.y_jiang)
                    "Z" -> findViewById<ImageView>(R.id.ivLevel).setImageResource(R.mipmap.z_jiang)
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Copies the text currently in tvOrderNumber, so before the request succeeds it copies
            // the layout's default text.
            R.id.tvCopyOrderNumber -> AppUtils.copy(findViewById<TextView>(R.id.tvOrderNumber).text.toString(), mContext)
            // Reads tvTrackingNumber even while its row is hidden; the copy button's visibility is
            // not tied to rlTrackingNumber here.
            R.id.tvCopyTrackingNumber -> AppUtils.copy(findViewById<TextView>(R.id.tvTrackingNumber).text.toString(), mContext)
            R.id.tvRecur -> {
                // popAllActivityExceptMain runs before the event is sent, and
                // FragmentCusActivity's class is passed as its argument.
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                // Sends FragmentEvent(1) through sendEvent after the activity stack call;
                // listeners of that event decide what index 1 selects.
                sendEvent(FragmentEvent(1))
            }
        }
    }

}
