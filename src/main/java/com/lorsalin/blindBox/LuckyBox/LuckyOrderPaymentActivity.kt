/*
 * Runs the payment screen for a lucky-box draw order. It reads the draw details from the intent
 * and shows only the payment rows that payType and permitFree allow. It loads the price tiers for
 * the chosen method and the user's address, then takes the order through address check, order
 * creation and, when the server asks for it, Alipay. payState, price, amount, addressId and
 * priceListBean are shared across the callbacks. The tier selection and addressId set here are
 * what createOrder later sends, so a tier must have loaded and an address must be known before
 * paying.
 */
package com.lorsalin.blindBox.LuckyBox

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.LuckyOrderPayAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.LuckyOrderPayBean
import com.lorsalin.blindBox.Bean.LuckyOrderPriceListBean
import com.lorsalin.blindBox.Bean.MineUserInfoBean
import com.lorsalin.blindBox.Bean.SubmitOrderAddressBean
import com.lorsalin.blindBox.Bean.SubmitOrderAddressBeanX
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Event.PaymentEvent
import com.lorsalin.blindBox.Login.WebActivity
import com.lorsalin.blindBox.Mine.ReceivingAddressActivity
import com.lorsalin.blindBox.Pay.AliPay
import com.lorsalin.blindBox.Pay.AlipayInfoImpli
import com.lorsalin.blindBox.Pay.EasyPay
import com.lorsalin.blindBox.Pay.IPayCallback
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lzy.okgo.model.Response

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_lucky_order_payment.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Turns on EventBus through useEventBus so that onMessageEvent gets PaymentEvent address updates
 * while the screen is registered.
 */
class LuckyOrderPaymentActivity : BaseActivity(), View.OnClickListener {
    var mAdapter: LuckyOrderPayAdapter? = null
    // 1 = Alipay, 2 = points, 3 = assist value
    var payState: Int? = null
    /**
     * Price of the selected tier. It is shown with 2 decimals for Alipay and with 0 decimals plus
     * a unit suffix for points or assist value.
     */
    private var price = 0.0
    var id: String = ""
    var mainImg = ""
    var lotteryName = ""
    private var addressId = ""
    /**
     * Amount of the selected tier, kept as a string because createOrder puts it straight into the
     * request map.
     */
    private var amount = ""
    private var shoppingName = ""
    /**
     * Tier list from the last price-list response. Adapter click positions index into this list,
     * so it must match the adapter's data.
     */
    private var priceListBean : MutableList<LuckyOrderPriceListBean> = ArrayList()
    private var payType = ""
    private var permitFree = ""
    /**
     * Also forwarded to LuckyPayAnimationActivity together with the payCode and payState.
     */
    var repeatCount = ""

    override fun getContentView(): Int {
        return R.layout.activity_lucky_order_payment
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }
        // Each of these extras is force-unwrapped, so the launching screen must supply all seven
        // strings or the activity throws here.
        id = intent.getStringExtra("id")!!
        mainImg = intent.getStringExtra("mainImg")!!
        lotteryName = intent.getStringExtra("lotteryName")!!
        shoppingName = intent.getStringExtra("shoppingName")!!
        payType = intent.getStringExtra("payType")!!
        permitFree = intent.getStringExtra("permitFree")!!
        repeatCount = intent.getStringExtra("repeatCount")!!

        // repeatCount "-1" shows linearLayout9 and "1" hides it. Any other value leaves the row as
        // the layout inflated it.
        if (repeatCount == "-1"){
            linearLayout9.visibility = View.VISIBLE
        }else if (repeatCount == "1"){
            linearLayout9.visibility = View.GONE
        }

        if (permitFree == "0"){
            rlZhuLi.visibility = View.GONE
        }else if (permitFree == "1"){
            rlZhuLi.visibility = View.VISIBLE
        }

        // payType decides which money option is offered at all: "0" shows only the points row and
        // preselects payState 2, and "1" shows only the Alipay row with payState 1. The
        // assist-value row depends only on permitFree.
        if (payType == "0"){
            rlAliPay.visibility = View.GONE
            rlJiFen.visibility = View.VISIBLE
            ivAliPay.setImageResource(R.mipmap.weixuanzhong)
            ivJiFenPay.setImageResource(R.mipmap.theme_xuanzhong)
            payState = 2
        }else if (payType == "1"){
            rlAliPay.visibility = View.VISIBLE
            rlJiFen.visibility = View.GONE
            ivAliPay.setImageResource(R.mipmap.theme_xuanzhong)
            ivJiFenPay.setImageResource(R.mipmap.weixuanzhong)
            payState = 1
        }
        tvShoppingName.text = shoppingName
        ImageUtil.imageLoadFillet(mContext, mainImg, ivGoods, 5)
        tvName.text = lotteryName
        rlAddress.setOnClickListener(this)
        rlAddressContent.setOnClickListener(this)
        tvGoPay.setOnClickListener(this)
        llViewDetails.setOnClickListener(this)
        rlAliPay.setOnClickListener(this)
        rlJiFen.setOnClickListener(this)
        rlZhuLi.setOnClickListener(this)
        mAdapter = LuckyOrderPayAdapter()
        // A two-column grid that refuses vertical scrolling, so the tiers lay out inside the page
        // instead of scrolling on their own.
        val manager : GridLayoutManager = object : GridLayoutManager(mContext,2){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRecyclerView.layoutManager = manager
        mAdapter!!.setEnableLoadMore(false)
        mAdapter!!.openLoadAnimation()
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()
        // A tapped tier copies its amount and price into the shared fields and tells the adapter
        // which position is selected. For example, with payState 2 the price is shown rounded to 0
        // decimals followed by "积分", and the RMB sign is hidden.
        mAdapter!!.setOnItemClickListener{
            _, _, position ->

            amount = priceListBean[position].amount.toString()
            price = priceListBean[position].price

            when(payState){
                1 ->{
                    tvAmountPrice.text = AppUtils.limitDouble(price, 2)
                    tvAmountRmb.visibility = View.VISIBLE
                }
                2 ->{
                    tvAmountPrice.text = AppUtils.limitDouble(price, 0) + "积分"
                    tvAmountRmb.visibility = View.GONE
                }
                3 ->{
                    tvAmountPrice.text = AppUtils.limitDouble(price, 0) + "助力值"
                    tvAmountRmb.visibility = View.GONE
                }
            }
            mAdapter!!.position = position
            mAdapter!!.notifyDataSetChanged()
        }
        // The default address is fetched only once here. Later changes arrive through
        // onMessageEvent.
        getDefault()
    }

    override fun onStart() {
        super.onStart()
        // These run on every onStart, so the tiers and the remaining points and assist balances
        // reload whenever the screen comes back into view.
        lotteryPriceList()
        getFreeCount()

    }

    private fun getFreeCount() {
            var map = HashMap<String, String>()
            // Sends an empty parameter map and only fills the remaining-points and
            // remaining-assist labels from remainIntegral and remainValidInvite.
            OkUtil.getRequestToken("https://service.example/user/userInfo", null,"token" ,map, object:
                JsonCallback<ResponseBean<MineUserInfoBean>>(mActivity){
                override fun onSuccess(response: Response<ResponseBean<MineUserInfoBean>>) {
                    tvJiFen.text = "积分支付( 剩余: ${response.body().data.remainIntegral} )"
                    tvZhuLi.text = "助力值支付( 剩余: ${response.body().data.remainValidInvite} )"
                }
            })
    }

    private fun getDefault() {
        // Null data means there is no default address: the "add address" row is shown and
        // addressId stays empty, which blocks tvGoPay. Otherwise the id is stored and the address
        // is built as province, city, district and detail joined by spaces.
        OkUtil.postRequestJson("https://service.example/address/getDefault", null,"token" ,"", object:
            JsonCallback<ResponseBean<SubmitOrderAddressBean>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<SubmitOrderAddressBean>>) {
                if (response.body().data == null){
                    rlAddress.visibility = View.VISIBLE
                    rlAddressContent.visibility = View.GONE
                }else{
                    addressId = response.body().data.id
                    rlAddress.visibility = View.GONE
                    rlAddressContent.visibility = View.VISIBLE
                    tvAddressName.text = response.body().data.receiveUserName
                    tvAddressPhone.text = response.body().data.receiveUserPhone
                    tvAddress.text = "${response.body().data.provinceName} ${response.body().data.cityName} ${response.body().data.districtName} ${response.body().data.addressDetail}"
                }
            }
        })
    }

    private fun lotteryPriceList() {
        val map = HashMap<String, String>()
        map["lotteryId"] = id
        // isFree is "1" only for assist-value payment. A null payState, 1 or 2 all send "0".
        if (payState != null && payState == 3){
            map["isFree"] = "1"
        }else{
            map["isFree"] = "0"
        }
        val json = Gson().toJson(map).toString()

        OkUtil.postRequestJson("https://service.example/lottery/priceList", null,"token" ,json, object:
            JsonCallback<ResponseBean<List<LuckyOrderPriceListBean>>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<List<LuckyOrderPriceListBean>>>) {
                // After each load, the first tier is preselected and its amount and price become
                // the defaults, so createOrder has values even if the user taps nothing.
                mAdapter!!.position = 0
                priceListBean = response.body().data as MutableList<LuckyOrderPriceListBean>
                amount = response.body().data[0].amount.toString()
                price = priceListBean[0].price

                when(payState){
                    1 ->{
                        tvAmountPrice.text = AppUtils.limitDouble(price, 2)
                        tvAmountRmb.visibility = View.VISIBLE
                    }
                    2 ->{
                        tvAmountPrice.text = AppUtils.limitDouble(price, 0) + "积分"
                        tvAmountRmb.visibility = View.GONE
                    }
                    3 ->{
                        tvAmountPrice.text = AppUtils.limitDouble(price, 0) + "助力值"
                        tvAmountRmb.visibility = View.GONE
                    }
                }

                // Gives the adapter the current payState together with the new tier list. payState
                // is force-unwrapped, so it must have been set in initView or by a row click
                // before the response arrives.
                mAdapter!!.payState = payState!!
                mAdapter!!.setNewData(response.body().data)
                mAdapter!!.notifyDataSetChanged()
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.llViewDetails -> {
                val bundle = Bundle()
                bundle.putString("title", "价格明细")
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.rlAddress ->{
                val bundle = Bundle()
                bundle.putString("type", "payment")
                openActivity(ReceivingAddressActivity::class.java, bundle)
            }
            R.id.rlAddressContent -> {
                val bundle = Bundle()
                bundle.putString("type", "payment")
                openActivity(ReceivingAddressActivity::class.java, bundle)
            }
            // Switching method empties both the local list and the adapter before refetching, so
            // no click can index an old tier list while the new isFree request is pending. The
            // icons change so that only Alipay shows as selected.
            R.id.rlAliPay ->{
                payState = 1
                priceListBean.clear()
                mAdapter!!.setNewData(null)
                lotteryPriceList()
                ivAliPay.setImageResource(R.mipmap.theme_xuanzhong)
                ivJiFenPay.setImageResource(R.mipmap.weixuanzhong)
                ivZhuLiPay.setImageResource(R.mipmap.weixuanzhong)
            }
            // Same reload pattern as Alipay, with payState 2 so the price-list request sends
            // isFree "0".
            R.id.rlJiFen ->{
                payState = 2
                priceListBean.clear()
                mAdapter!!.setNewData(null)
                lotteryPriceList()
                ivAliPay.setImageResource(R.mipmap.weixuanzhong)
                ivJiFenPay.setImageResource(R.mipmap.theme_xuanzhong)
                ivZhuLiPay.setImageResource(R.mipmap.weixuanzhong)
            }
            // Sets payState 3 before calling lotteryPriceList, which is what makes the request
            // send isFree "1".
            R.id.rlZhuLi ->{
                ivAliPay.setImageResource(R.mipmap.weixuanzhong)
                ivJiFenPay.setImageResource(R.mipmap.weixuanzhong)
                ivZhuLiPay.setImageResource(R.mipmap.theme_xuanzhong)
                payState = 3
                priceListBean.clear()
                mAdapter!!.setNewData(null)
                lotteryPriceList()
            }
            R.id.tvGoPay -> {
                // An order can only start once addressId has come from getDefault or a
                // PaymentEvent.
                if (!AppUtils.stringIsNotEmpty(addressId)){
                    showToast("请添加收货地址")
                }else{
                    valiLotteryAddress()

                }
            }
        }
    }

    /**
     * Asks the server whether the chosen address fits this draw. sendWay 1, or any other sendWay
     * with type 0, goes straight to createOrder. Otherwise a confirmation dialog about paid
     * shipping to remote areas is shown first.
     */
    private fun valiLotteryAddress() {
        val map = HashMap<String, String>()
        map["addressId"] = addressId
        map["lotteryId"] = id
        val json = Gson().toJson(map).toString()

        OkUtil.postRequestJson("https://service.example/lotteryOrder/valiLotteryAddress", null,"token" ,json, object:
            JsonCallback<ResponseBean<SubmitOrderAddressBeanX>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<SubmitOrderAddressBeanX>>) {
                if (response.body().data.sendWay == 1){
                    createOrder()
                }else{
                    if (response.body().data.type == 0){
                        createOrder()
                    }else{
                        createDialog()
                    }
                }

            }
        })
    }

    /**
     * The dialog is cancelable, so a back press or an outside tap drops the order just like
     * btn_neg. Only btn_pos calls createOrder before closing.
     */
    private fun createDialog() {
        val view = layoutInflater.inflate(R.layout.universal_dialog, null)
        val dialog = MyDialog(this,0,0, view, R.style.DialogTheme)

        val tvMsg = view.findViewById<TextView>(R.id.tvMsg)
        tvMsg.text = "您选择的收货地址为偏远地区，不支持包邮，开盒后的商品如需发货，需要支付运费"
        // btn_pos continues with the order, while btn_neg only closes the dialog.
        val btnNeg = view.findViewById<TextView>(R.id.btn_neg)
        val btnPos = view.findViewById<TextView>(R.id.btn_pos)

        btnNeg.setOnClickListener {
            dialog.dismiss()
        }
        btnPos.setOnClickListener {
            createOrder()
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * payPlatform and payWay are always "1". amount and addressId come from the current tier and
     * address, and isFree follows the same payState-3 rule as the price list.
     */
    private fun createOrder() {
        val map = HashMap<String, String>()
        map["amount"] = amount
        map["lotteryId"] = id
        map["payPlatform"] = "1"
        map["payWay"] = "1"
        map["addressId"] = addressId
        if (payState != null && payState == 3){
            map["isFree"] = "1"
        }else{
            map["isFree"] = "0"
        }
        val json = Gson().toJson(map).toString()

        OkUtil.postRequestJson("https://service.example/lotteryOrder/createOrder", null,"token" ,json, object:
            JsonCallback<ResponseBean<LuckyOrderPayBean>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<LuckyOrderPayBean>>) {

                // needPay 1 sends the returned payInfo to Alipay. Any other value treats the order
                // as already settled and opens the animation screen straight away with payCode,
                // payState and repeatCount.
                if (response.body().data.needPay == 1){
                    aliPay(response.body().data, response.body().data.payCode)
                }else{
                    val bundle = Bundle()
                    bundle.putString("payCode", response.body().data.payCode)
                    bundle.putString("payState", payState.toString())
                    bundle.putString("repeatCount", repeatCount)
                    openActivity(LuckyPayAnimationActivity::class.java, bundle)
                }
            }
        })
    }

    /**
     * payCode is passed in separately so the success callback can forward it. Failure and cancel
     * only show a toast and stay on this screen, so the user can tap pay again, which starts a new
     * createOrder request.
     */
    private fun aliPay(result: LuckyOrderPayBean, payCode: String) {
        val aliPay = AliPay()
        val alipayInfoImpli = AlipayInfoImpli()
        alipayInfoImpli.setOrderInfo(result.payInfo.payInfo)
        EasyPay.pay(aliPay, this, alipayInfoImpli, object : IPayCallback{
            override fun success() {
                val bundle = Bundle()
                bundle.putString("payCode", payCode)
                bundle.putString("payState", payState.toString())
                bundle.putString("repeatCount", repeatCount)
                openActivity(LuckyPayAnimationActivity::class.java, bundle)
            }

            override fun failed(code: Int, msg: String) {
                showToast("支付失败$code：$msg")
            }

            override fun cancel() {
              showToast("支付取消")
            }

        })
    }

    /**
     * Delivered on the main thread because it updates views. It replaces addressId, so the next
     * tvGoPay uses this address. Unlike getDefault, the address text is used exactly as the
     * event's detailAddress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PaymentEvent) {
        rlAddress.visibility = View.GONE
        rlAddressContent.visibility = View.VISIBLE
        tvAddressName.text = event.name
        tvAddressPhone.text = event.phoneNumber
        tvAddress.text = event.detailAddress
        addressId = event.id
    }

}
