/*
 * Runs the checkout screen for one product whose details arrive as intent extras, and ends by
 * starting an Alipay payment. initView fills the views and then calls getDefault, which loads the
 * default address and then requests pricing through valiProductAddress. The quantity buttons and
 * each PaymentEvent call valiProductAddress again, so the price labels show whichever response
 * arrived last. Submitting needs a non-empty addressId. Points orders first pass through a
 * confirmation dialog, then submitOrder creates the order and aliPay hands its payInfo to EasyPay.
 * The fields addressId, productType, payType, stock and positionList are shared state read by all
 * of these steps.
 */
package com.lorsalin.blindBox.Home

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.ProductOkGoodsAttrsAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.SubmitOrderAddressBean
import com.lorsalin.blindBox.Bean.SubmitOrderAddressBeanX
import com.lorsalin.blindBox.Bean.SubmitOrderBean
import com.lorsalin.blindBox.Bean.SubmitOrderGoPayBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Event.PaymentEvent
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.Mine.MineOrderActivity
import com.lorsalin.blindBox.Mine.ReceivingAddressActivity
import com.lorsalin.blindBox.Pay.AliPay
import com.lorsalin.blindBox.Pay.AlipayInfoImpli
import com.lorsalin.blindBox.Pay.EasyPay
import com.lorsalin.blindBox.Pay.IPayCallback
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_submit_order.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 提交订单页面
 */
class SubmitOrderActivity : BaseActivity() ,View.OnClickListener{

    /**
     * Sent in every pricing request and in the created order.
     */
    private var productId = ""//商品id
    /**
     * Values other than "0" and "1" leave rlNum and rlBox as the layout set them, and make
     * getDefault skip the pricing request.
     */
    private var productType:String=""//0 所有|1 盲盒
    /**
     * Chooses the price formatting and whether submitting opens the confirmation dialog first; any
     * other value makes the submit button do nothing once an address exists.
     */
    private var payType:String=""//0 积分|1 RMB
    private var mainImg=""//商品缩略图
    private var productName=""//商品名称
    private var sendWay =""//发货方式
    private var cnUnitPrice = ""//单价
    /**
     * Stays empty until getDefault finds a default address or a PaymentEvent supplies one;
     * submitting while it is empty only shows a toast.
     */
    private var addressId =""//地址id
    /**
     * Parsed with toInt wherever it is used, so "-1" removes the upper bound on the quantity
     * counter, and "3" lets the counter reach 3.
     */
    private var stock =""//库存，-1 表示不限

    private var shopName=""//商家
    /**
     * For blind-box products, its size is the amount that gets priced, and it is sent unchanged as
     * subNoList when the order is created.
     */
    private var positionList = mutableListOf<String>()

    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }

        productId=intent.getStringExtra("productId")
        productType = intent.getStringExtra("productType")
        mainImg= intent.getStringExtra("mainImg")
        payType=intent.getStringExtra("payType")
        productName = intent.getStringExtra("productName")
        sendWay = intent.getStringExtra("sendWay")
        cnUnitPrice = intent.getStringExtra("cnUnitPrice")
        stock = intent.getStringExtra("stock")

        shopName = intent.getStringExtra("shopName")
        tvShoppingName.text = shopName

        // Built from a single string extra by AppUtils.stringToList, so positions can be passed in
        // one intent value.
        positionList = AppUtils.stringToList(intent.getStringExtra("positionList"))

        var positionAdapter = ProductOkGoodsAttrsAdapter()
        // Five columns per row, and the grid reports it cannot scroll vertically, so it never
        // scrolls on its own.
        var gridLayoutManager :GridLayoutManager =object : GridLayoutManager(mContext,5){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mNumRecyclerView.layoutManager=gridLayoutManager
        mNumRecyclerView.adapter=positionAdapter
        positionAdapter.setNewData(positionList)
        positionAdapter.notifyDataSetChanged()//通知刷新

        rlAddress.setOnClickListener(this)
        rlAddressContent.setOnClickListener(this)
        tvMinus.setOnClickListener(this)
        tvAdd.setOnClickListener(this)
        tvSubmitOrder.setOnClickListener(this)

        ImageUtil.imageLoadFillet(mContext,mainImg,ivGoods,5)
        tvProductName.text=productName
        // Quantity row for regular products: shown when stock is unlimited (-1) or above 1, and
        // hidden at 1 or less. For example, stock "1" hides it because only one unit can be
        // bought. Blind boxes always hide it and show rlBox instead.
        if (productType == "0"){
            rlBox.visibility=View.GONE
            if (stock.toInt() == -1){
                rlNum.visibility=View.VISIBLE
            }
            else{
                if (stock.toInt() <= 1){
                    rlNum.visibility=View.GONE

                }
                else{
                    rlNum.visibility=View.VISIBLE
                }
            }

        }
        else if (productType == "1"){
            rlNum.visibility=View.GONE
            rlBox.visibility=View.VISIBLE
        }

        // Switches between the points labels and the RMB labels for both the unit price and the
        // total.
        if (payType == "0"){
            tvState.visibility=View.VISIBLE
            tvRmb.visibility=View.GONE

            tvAmountState.visibility=View.VISIBLE
            tvAmountRmb.visibility=View.GONE
        }
        else if (payType == "1"){
            tvState.visibility=View.GONE
            tvRmb.visibility=View.VISIBLE

            tvAmountState.visibility=View.GONE
            tvAmountRmb.visibility=View.VISIBLE
        }

        // Called last, so its callback can rely on productType, productId and positionList already
        // being set.
        getDefault()
    }

    /**
     * 获取默认地址
     */
    private fun getDefault(){
        // Posts an empty body; the response decides which of the two address rows is visible.
        OkUtil.postRequestJson("https://api.shop.example/address/getDefault", null, "token", "",object :
            JsonCallback<ResponseBean<SubmitOrderAddressBean>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<SubmitOrderAddressBean>>) {
                // Null data means there is no default address, so the add-address row is shown and
                // addressId keeps its current value.
                if(response.body().data == null){
                    rlAddress.visibility=View.VISIBLE
                    rlAddressContent.visibility=View.GONE
                }
                else{
                    addressId= response.body().data!!.id
                    rlAddress.visibility=View.GONE
                    rlAddressContent.visibility=View.VISIBLE

                    tvAddressName.text= response.body().data!!.receiveUserName//姓名
                    tvAddressPhone.text= response.body().data!!.receiveUserPhone//手机号

                    tvAddress.text=response.body().data!!.provinceName + " " + response.body().data!!.cityName + " " + response.body().data!!.districtName + " " + response.body().data!!.addressDetail//地址
                }

                // Pricing is requested even when no address was found. Regular products are priced
                // at a fixed amount of 1, and blind boxes at one unit per position.
                when(productType){
                    "0"->{
                        valiProductAddress(addressId,productId,1)
                    }
                     "1"->{
                         valiProductAddress(addressId,productId,positionList.size)
                     }
                }
            }
        })
    }

    /**
     * 获取邮费
     */
    private fun valiProductAddress(addressId:String,productId:String,amount:Int){
        // All values are strings, so an amount of 3 is sent as "3".
        var addressParam = mutableMapOf<String, String>()

        // The addressId key is sent only when stringIsNotEmpty returns true. Otherwise only the
        // product and amount go to the server.
        if (AppUtils.stringIsNotEmpty(addressId)){
            addressParam["addressId"] = addressId
        }
        addressParam["productId"] = productId
        addressParam["amount"] =amount.toString()

        var postageParams = Gson().toJson(addressParam).toString()

        // Every price, postage and delivery label comes from this response. Nothing else writes
        // them, so a response that never arrives leaves the previous values in place.
        OkUtil.postRequestJson("https://api.shop.example/order/valiProductAddress", null, "token", postageParams,object :
            JsonCallback<ResponseBean<SubmitOrderAddressBeanX>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<SubmitOrderAddressBeanX>>) {
                // Points prices are formatted by limitDouble with 0 places. Postage gets its own
                // tvYunFei line only when deliveryMoney is above zero.
                when(payType){
                    "0"->{
                        //积分
                        tvAmountPrice.text= AppUtils.limitDouble(response.body().data!!.realTotalMoney,0)
                        tvPrice.text=AppUtils.limitDouble(response.body().data!!.unitPrice,0)

                        if (response.body().data!!.deliveryMoney >0){
                            // dialog() later reads this visibility to choose its wording, so this
                            // branch also decides whether the user is asked to confirm paying
                            // postage.
                            tvYunFei.visibility=View.VISIBLE
                            tvYunFei.text="运费:¥" + AppUtils.limitDouble(response.body().data!!.deliveryMoney,2)
                        }
                        else{
                            tvYunFei.visibility=View.GONE
                        }

                    }
                    "1"->{
                        //RMB
                        tvYunFei.visibility=View.GONE

                        tvAmountPrice.text= AppUtils.limitDouble(response.body().data!!.realTotalMoney,2)
                        tvPrice.text=AppUtils.limitDouble(response.body().data!!.unitPrice,2)
                    }
                }
                // Set for every payType, including values that match neither branch above.
                tvExpenses.text="¥" + AppUtils.limitDouble(response.body().data!!.deliveryMoney,2)
                // A sendWay of 1 shows 到付 whatever the type is. Otherwise, type 0 shows 包邮 and any
                // other type shows 不包邮.
                if (response.body().data!!.sendWay == 1){
                    tvSendWay.text="到付"
                }
                else{
                    if (response.body().data!!.type == 0){
                        tvSendWay.text="包邮"
                    }
                    else{
                        tvSendWay.text="不包邮"
                    }
                }
            }
        })

    }

    override fun onClick(v: View) {
        when(v.id){
            // Both address rows open the same address screen with type "payment". This screen only
            // updates its address in onMessageEvent, when a PaymentEvent arrives.
            R.id.rlAddress->{
                //添加
                var mBundle = Bundle()
                mBundle.putString("type","payment")
                openActivity(ReceivingAddressActivity::class.java,mBundle)
            }
            R.id.rlAddressContent->{
                //修改
                var mBundle = Bundle()
                mBundle.putString("type","payment")
                openActivity(ReceivingAddressActivity::class.java,mBundle)

            }
            R.id.tvMinus->{
                //减
                if (tvNumContent.text.toString() != "1"){
                    tvNumContent.text=(tvNumContent.text.toString().toInt() - 1).toString()
                    valiProductAddress(addressId,productId,tvNumContent.text.toString().toInt())
                }

            }
            R.id.tvAdd->{
                //加
                if (stock.toInt() == -1){
                    tvNumContent.text=(tvNumContent.text.toString().toInt() + 1).toString()
                }
                else{
                    if ((tvNumContent.text.toString().toInt() + 1) > stock.toInt()){
                        showToast("已达到最大库存")
                    }
                    else{
                        tvNumContent.text=(tvNumContent.text.toString().toInt() + 1).toString()
                    }
                }
                valiProductAddress(addressId,productId,tvNumContent.text.toString().toInt())
            }
            R.id.tvSubmitOrder->{
                //提交订单
                if (AppUtils.stringIsNotEmpty(addressId)){
                    when(payType){
                        "0"->{
                            dialog()
                        }
                        "1"->{
                            submitOrder()
                        }
                    }
                }
                else{
                    showToast("请添加收货地址")
                }
            }
        }
    }

    /**
     * 是否 用积分兑换商品
     */
    private fun dialog(){
        // The dialog wraps the inflated universal layout. The negative button only dismisses it,
        // and the positive button submits the order and then dismisses it.
        var mContentView= layoutInflater.inflate(R.layout.universal_dialog, null)
        var myDialog=MyDialog(this,0,0,mContentView,R.style.DialogTheme)
        var mTitle=mContentView.findViewById<TextView>(R.id.tvMsg)

        // Uses the postage wording only when valiProductAddress left tvYunFei visible.
        if (tvYunFei.visibility == View.VISIBLE){
            mTitle.text="您确定支付运费并用积分兑换该商品吗？"
        }else{
            mTitle.text="您确定用积分兑换该商品吗？"
        }

        var mBtnNeg=mContentView.findViewById<TextView>(R.id.btn_neg)
        var mBtnPos=mContentView.findViewById<TextView>(R.id.btn_pos)
        mBtnNeg.setOnClickListener {
            myDialog.dismiss()
        }
        mBtnPos.setOnClickListener {
            submitOrder()
            myDialog.dismiss()
        }
        myDialog.setCancelable(true)
        myDialog.show()
    }

    /**
     * 提交订单
     */
    private fun submitOrder(){
        // The amount is taken from the counter text as displayed, and the order carries whichever
        // addressId is currently held.
        var mSubmitOrderBean = SubmitOrderBean()
        mSubmitOrderBean.addressId=addressId
        mSubmitOrderBean.productId=productId
        mSubmitOrderBean.amount=tvNumContent.text.toString()

        mSubmitOrderBean.subNoList=positionList

        // payPlatform and payWay are always "1", so every order is created for the Alipay path
        // that aliPay then handles.
        mSubmitOrderBean.payPlatform="1"//支付宝
        mSubmitOrderBean.payWay="1"


        var submitOrderParams = Gson().toJson(mSubmitOrderBean).toString()
        OkUtil.postRequestJson("https://api.shop.example/order/create", null, "token", submitOrderParams,object :
            JsonCallback<ResponseBean<SubmitOrderGoPayBean>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<SubmitOrderGoPayBean>>) {
                // A code of 200 goes on to payment with data and orderId, both asserted non-null.
                // Any other code shows the server message and closes this screen.
                if (response.body().code == 200){
                    aliPay(response.body().data!!,response.body().orderId!!)
                }
                else{
                    showToast(response.body().msg)
                    finish()
                }

            }
        })
    }

    /**
     * 支付宝支付
     */
    private fun aliPay(result: SubmitOrderGoPayBean,orderId:String){
        // The server's payInfo string becomes the order info for AlipayInfoImpli. EasyPay.pay with
        // an AliPay instance reports the outcome through exactly one of the callbacks below.
        val pay = AliPay()
        val iPayInfo = AlipayInfoImpli()
        iPayInfo.setOrderInfo(result.payInfo)
        EasyPay.pay(pay,this, iPayInfo, object : IPayCallback {
             override fun success() {
                showToast("支付成功")

                var mBundle = Bundle()
                // Regular products clear the activity stack except FragmentCusActivity, then open
                // MineOrderActivity with orderStatus. Blind boxes open OrderPayAnimationActivity
                // with the orderId and finish this screen. Any other productType shows only the
                // toast.
                when(productType){
                    "0"->{
                        mBundle.putString("orderStatus","orderStatus")
                        ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                        openActivity(MineOrderActivity::class.java,mBundle)
                    }
                    "1"->{
                        mBundle.putString("id",orderId)
                        openActivity(OrderPayAnimationActivity::class.java,mBundle)
                        finish()
                    }
                }



            }

            // Failure and cancel both lead to the order list in the same way as a successful
            // regular-product payment, whatever the productType.
            override fun failed(code: Int, msg: String) {
                showToast("支付失败$code：$msg")

                var mBundle = Bundle()
                mBundle.putString("orderStatus","orderStatus")
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                openActivity(MineOrderActivity::class.java,mBundle)

            }

            override fun cancel() {
                showToast("支付取消")

                var mBundle = Bundle()
                mBundle.putString("orderStatus","orderStatus")
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                openActivity(MineOrderActivity::class.java,mBundle)
            }
        })
    }



    override fun getContentView(): Int {
        return R.layout.activity_submit_order
    }

    /**
     * 使用EvenBus
     */
    override fun useEventBus(): Boolean {
        // Returning true opts this screen into EventBus handling, which onMessageEvent needs in
        // order to receive address choices.
        return true
    }

    /**
     * Runs on the main thread, so it can update views directly. It replaces the shown address,
     * stores the new id and requests pricing again. The amount follows the same rules as initView:
     * stock of 1 or less forces 1, other regular products use the counter, and blind boxes use
     * positionList.size.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PaymentEvent) {
        rlAddress.visibility=View.GONE
        rlAddressContent.visibility=View.VISIBLE

        tvAddressName.text= event.name//姓名
        tvAddressPhone.text= event.phoneNumber//手机号
        tvAddress.text=event.detailAddress//地址

        addressId=event.id
        if (productType == "0"){
            if (stock.toInt() == -1){
                valiProductAddress(addressId,productId,tvNumContent.text.toString().toInt())
            }else{
                if (stock.toInt() <= 1){
                    valiProductAddress(addressId,productId,1)
                }
                else{
                    valiProductAddress(addressId,productId,tvNumContent.text.toString().toInt())
                }
            }
        }
        else if(productType == "1"){
            valiProductAddress(addressId,productId,positionList.size)
        }

    }




}
