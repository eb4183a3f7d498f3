/*
 * Binds the rows of an order-detail screen, where each OderDetailsTypeData item reports one of
 * seven item types and convert fills only the views of that type's layout. The header, price row
 * and timeline rows read the order-level orderListBean, while product and lucky-box rows read the
 * per-product orderDetail. orderStatus decides which timeline rows and price lines stay visible,
 * and payType decides whether amounts are labelled as points or as a yuan price. The product area
 * and the two copy buttons are registered on every bind, so their clicks reach whatever
 * child-click listener is set on the adapter.
 */
package com.lorsalin.blindBox.Adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.OderDetailsTypeData
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil

/**
 * Passes null as the initial data, so rows are supplied later through the adapter's data-setting
 * calls.
 */
class MineOrderDetailsAdapter : BaseMultiItemQuickAdapter<OderDetailsTypeData, BaseViewHolder>(null) {
    /**
     * Type codes that each item must return; the same numbers key the layouts in init and the
     * branches in convert. Code 4 gets a layout but has no named constant.
     */
    companion object {
        const val HEADER= 1
        const val CELL= 2
        const val TRANSPORT= 3
        const val FOOTER= 5
        const val REMARK= 6
        const val ORDER= 7
    }
    /**
     * Maps each type code to the layout the library inflates for it. A type registered here but
     * not handled in convert shows its layout without bound data.
     */
    init {
        addItemType(HEADER, R.layout.item_order_details_view1)
        addItemType(CELL, R.layout.item_order_details_view2)
        addItemType(TRANSPORT, R.layout.item_order_details_view3)
        addItemType(4, R.layout.item_order_details_view4)
        addItemType(FOOTER, R.layout.item_order_details_view5)
        addItemType(REMARK, R.layout.item_order_details_view6)
        addItemType(ORDER, R.layout.item_order_details_view7)
    }

    /**
     * Runs once per bound row. It branches on the holder's view type, which the library set from
     * the item's type when it created the holder.
     */
    override fun convert(helper: BaseViewHolder, item: OderDetailsTypeData) {
        when (helper.itemViewType){
            HEADER->{
                //头部
                val tvName = helper.getView<TextView>(R.id.tvName)
                val tvPhone = helper.getView<TextView>(R.id.tvPhone)
                val tvAddress = helper.getView<TextView>(R.id.tvAddress)
                helper.getView<TextView>(R.id.tvShopName).text= item.orderListBean.shopName
                tvName.text= item.orderListBean.receiveUser
                tvPhone.text= item.orderListBean.receivePhone
                // Area and street address are joined with no separator, so area "X District" and
                // address "No. 5" show as "X DistrictNo. 5".
                tvAddress.text= item.orderListBean.receiveArea+ item.orderListBean.receiveAddress
            }
            CELL->{
                //商品cell
                val ivContent = helper.getView<ImageView>(R.id.ivProduct)
                val tvContentLeft = helper.getView<TextView>(R.id.tvContentLeft)
                val tvMoney = helper.getView<TextView>(R.id.tvMoney)
                val tvNumber = helper.getView<TextView>(R.id.tvNumber)
                val tvIntegral = helper.getView<TextView>(R.id.tvIntegral)

                // Clicks on the product area go to the adapter's child-click listener along with
                // this row's position.
                helper.addOnClickListener(R.id.onclickContent)
                //商品名称
                tvContentLeft.text= item.orderDetail.productName
                //图片设置
                ImageUtil.imageLoadFillet(mContext,item.orderDetail.mainImg,ivContent,5);
                //判断是否是福袋
                if(item.orderDetail.productType==0){
                    tvNumber.text= "x"+ item.orderDetail.amount
                }else{
                    tvNumber.text= "福盒编号："+ item.orderDetail.subNo
                }
                //支付方式
                when(item.orderDetail.payType){
                    0->{
                        tvMoney.text= AppUtils.limitDouble(item.orderDetail.cnUnitPrice.toDouble(),0)+"积分/套"
                        tvIntegral.visibility= View.VISIBLE
                    }
                    1->{
                        tvMoney.text= "¥ "+ item.orderDetail.cnUnitPrice
                        tvIntegral.visibility= View.GONE
                    }
                }
            }
            TRANSPORT->{
                //价格栏 通过支付方式可以影响价格栏位显示
                val tvTotalPrice = helper.getView<TextView>(R.id.tvTotalPrice)
                val tvActualPrice = helper.getView<TextView>(R.id.tvActualPrice)
                //判断订单状态是在哪一个状态值
                when(item.orderListBean.orderStatus){
                    0 -> {
                        tvActualPrice.visibility= View.GONE
                    }
                    10 -> {
                        tvActualPrice.visibility= View.VISIBLE
                    }
                    20 -> {
                        tvActualPrice.visibility= View.VISIBLE
                    }
                    30 -> {
                        tvActualPrice.visibility= View.VISIBLE
                    }
                    50 -> {
                        tvActualPrice.visibility= View.VISIBLE
                    }
                    100 -> {
                        tvActualPrice.visibility= View.GONE
                    }
                }

                // Uses the same payType rule as the product row, applied to the order totals:
                // points totals pass through limitDouble with 0, and cash totals print as stored.
                when(item.orderListBean.payType){
                    0->{
                        tvTotalPrice.text="总积分:"+ AppUtils.limitDouble(item.orderListBean.productTotalMoney.toDouble(),0)
                        tvActualPrice.text="实付积分:"+ AppUtils.limitDouble(item.orderListBean.realTotalMoney.toDouble(),0)
                    }
                    1->{
                        tvTotalPrice.text="总价:¥"+ item.orderListBean.productTotalMoney
                        tvActualPrice.text="实付款:¥"+ item.orderListBean.realTotalMoney
                    }
                }
            }
            // Loads frontUrl and backUrl into the two images with ImageUtil.imageLoad, which,
            // unlike the product row, takes no corner-size argument.
            FOOTER->{
                //福盒编号和正反面图片
                val ivContent = helper.getView<ImageView>(R.id.ivContent)
                val ivContent1 = helper.getView<ImageView>(R.id.ivContent1)
                val tvNumber = helper.getView<TextView>(R.id.tvNumber)
                tvNumber.text="福盒编号："+ item.orderDetail.subNo
                ImageUtil.imageLoad(mContext, item.orderDetail.frontUrl, ivContent)
                ImageUtil.imageLoad(mContext, item.orderDetail.backUrl, ivContent1)
            }
            ORDER->{
                //这些就是时间轴了
                val tvClipboard = helper.getView<TextView>(R.id.tvClipboard)
                val tvSetUp = helper.getView<TextView>(R.id.tvSetUp) //创建时间
                val tvOrderExpense = helper.getView<TextView>(R.id.tvOrderExpense)   //配送金额
                val tvPayTime = helper.getView<TextView>(R.id.tvPayTime) //支付时间
                val rlPayTime = helper.getView<RelativeLayout>(R.id.rlPayTime)//这个不显示 支付时间到没有的时候
                val tvCause = helper.getView<TextView>(R.id.tvCause) //关闭原因
                val rlCause = helper.getView<RelativeLayout>(R.id.rlCause)//关闭原因
                // Both copy buttons only report through the adapter's child-click listener;
                // nothing is copied in this method.
                helper.addOnClickListener(R.id.tvCopyCardPsw).addOnClickListener(R.id.tvCopyPackageNo)
                //有运费就显示运费金额，没有运费按配送方式显示包邮或到付
                if (item.orderListBean.deliveryMoney>0){
                    tvOrderExpense.text="¥ "+ AppUtils.limitDouble(item.orderListBean.deliveryMoney,2)
                }else{
                    if (item.orderListBean.sendWay==0){
                        tvOrderExpense.text="包邮"
                    }else{
                        tvOrderExpense.text="到付"
                    }
                }
                tvClipboard.text= item.orderListBean.orderCode//订单id
                tvSetUp.text= item.orderListBean.createTime//创建时间
                //判断是否有付款时间
                if (AppUtils.stringIsNotEmpty(item.orderListBean.payTime)){//付款时间
                    tvPayTime.text= item.orderListBean.payTime
                }else{
                    rlPayTime.visibility= View.GONE
                }

                if (AppUtils.stringIsNotEmpty(item.orderListBean.closeReason)){//关闭原因
                    tvCause.text= item.orderListBean.closeReason
                }else{
                    rlCause.visibility= View.GONE
                }

                //然后是时间栏的  还有显示的一系列时间
                val rlPostalTime = helper.getView<RelativeLayout>(R.id.rlPostalTime)//快递名称
                val tvPostal = helper.getView<TextView>(R.id.tvPostal) //快递名称 打印快递
                val rlPostalInvoice = helper.getView<RelativeLayout>(R.id.rlPostalInvoice)//快递单号
                val tvPostalInvoice = helper.getView<TextView>(R.id.tvPostalInvoice) //快递单号
                val rlDelivery = helper.getView<RelativeLayout>(R.id.rlDelivery)
                val tvDelivery = helper.getView<TextView>(R.id.tvDelivery)//发货时间 打印 可能不显示
                val rlClosingTime = helper.getView<RelativeLayout>(R.id.rlClosingTime)
                val tvClosingTime = helper.getView<TextView>(R.id.tvClosingTime)//收货时间打印 可能不显示
                val rlCancelTime = helper.getView<RelativeLayout>(R.id.rlCancelTime)// 取消时间
                val tvCancelTime = helper.getView<TextView>(R.id.tvCancelTime)//打印
                val rlCloseTime = helper.getView<RelativeLayout>(R.id.rlCloseTime)
                val tvCloseTime = helper.getView<TextView>(R.id.tvCloseTime)//关闭时间 打印
                //可能有多个不显示
                //根据订单状态进行刷选
                when(item.orderListBean.orderStatus){
                    0->{//待付款 隐藏物流和时间信息
                        rlPostalTime.visibility= View.GONE
                        rlPostalInvoice.visibility= View.GONE
                        rlDelivery.visibility= View.GONE
                        rlClosingTime.visibility= View.GONE
                        rlCloseTime.visibility= View.GONE
                        rlCancelTime.visibility= View.GONE
                    }
                    10->{//待发货 隐藏物流和时间信息
                        rlPostalTime.visibility= View.GONE
                        rlPostalInvoice.visibility= View.GONE
                        rlDelivery.visibility= View.GONE
                        rlClosingTime.visibility= View.GONE
                        rlCloseTime.visibility= View.GONE
                        rlCancelTime.visibility= View.GONE
                    }
                    20->{//待收货 除了寄信息 发货时间快递 其他的都隐藏
                        tvPostal.text= item.orderListBean.logisticsName  //打印快递
                        tvPostalInvoice.text= item.orderListBean.logisticsOrderNo //物流单号
                        tvDelivery.text= item.orderListBean.sendTime //发货
                        rlClosingTime.visibility= View.GONE
                        rlCloseTime.visibility= View.GONE
                        rlCancelTime.visibility= View.GONE
                    }
                    30->{//已完成
                        tvPostal.text= item.orderListBean.logisticsName  //打印快递
                        tvPostalInvoice.text= item.orderListBean.logisticsOrderNo //物流单号
                        tvDelivery.text= item.orderListBean.sendTime //发货
                        tvClosingTime.text= item.orderListBean.receiveTime//收货时间打印
                        rlCloseTime.visibility= View.GONE
                        rlCancelTime.visibility= View.GONE
                    }
                    50->{//已关闭
                        rlPostalTime.visibility= View.GONE
                        rlPostalInvoice.visibility= View.GONE
                        rlDelivery.visibility= View.GONE
                        rlClosingTime.visibility= View.GONE
                        rlCancelTime.visibility= View.GONE
                        tvCloseTime.text= item.orderListBean.closeTime //关闭时间 打印
                    }
                    100->{//已经取消
                        rlPostalTime.visibility= View.GONE
                        rlPostalInvoice.visibility= View.GONE
                        rlDelivery.visibility= View.GONE
                        rlClosingTime.visibility= View.GONE
                        rlCloseTime.visibility= View.GONE
                        tvCancelTime.text= item.orderListBean.cancelTime//打印
                    }
                }
            }
        }
    }
}
