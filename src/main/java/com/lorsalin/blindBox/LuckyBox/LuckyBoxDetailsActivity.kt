/*
 * Shows one lucky-box lottery: initView reads the lottery id from the launching intent, wires the
 * click handlers and the product list, then calls lotteryInfo. When the details request succeeds,
 * the response fills the shop notice, the button label, the HTML description, the banner and the
 * product list. It is also stored in luckyDetailsBean, and its id starts lotteryRecordList, whose
 * winner records feed the scrolling barrage. Tapping a product opens a bottom dialog from
 * bottomDetails, and onClick ignores the rules and payment buttons until the details response has
 * set luckyDetailsBean.
 */
package com.lorsalin.blindBox.LuckyBox

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.LuckyBoxBannerAdapter
import com.lorsalin.blindBox.Adapter.LuckyBoxFragmentAdapter
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.LuckyDetailsBean
import com.lorsalin.blindBox.Bean.LuckyRecordListBean
import com.lorsalin.blindBox.Bean.Product
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.Login.WebActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.DensityUtil
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.View.BarrageView
import com.lorsalin.blindBox.View.BarrageViewBean
import com.lzy.okgo.model.Response
import com.youth.banner.Banner

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.activity_lucky_box_details.*

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class LuckyBoxDetailsActivity : BaseActivity(), View.OnClickListener {
    private var mAdapter: LuckyBoxFragmentAdapter? = null
    /**
     * Lottery id taken from the "id" intent extra in initView and placed into the details request
     * URL.
     */
    var id = ""
    /**
     * Null until lotteryInfo succeeds, so onClick checks it before opening the rules or payment
     * screens.
     */
    private var luckyDetailsBean: LuckyDetailsBean? = null
    /**
     * Winner messages built by lotteryRecordList and handed to the barrage view.
     */
    private var barrageViews = mutableListOf<BarrageViewBean>()
    /**
     * Backs the product adapter; the item click listener indexes into it by position, so it must
     * keep the same order as the adapter's data.
     */
    private var productList = mutableListOf<Product>()
    /**
     * Raw repeatCount from the details response, which picks the payment button label and is
     * forwarded to the payment screen.
     */
    var repeatCount = ""
    override fun getContentView(): Int {
        return R.layout.activity_lucky_box_details
    }


    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }
        id = intent.getStringExtra("id")
        tvGoPayment.setOnClickListener(this)
        tvLotteryRole.setOnClickListener(this)
        mImageView.setOnClickListener(this)
        // Shows two barrage lines and sets the spacing and animation timings, in whatever units
        // BarrageView uses.
        mBarrageView.setDisplayLines(2)
        mBarrageView.setMinIntervalTime(1000)
        mBarrageView.setMaxIntervalTime(2000)
        mBarrageView.setAnimationTime(6000)

        mAdapter = LuckyBoxFragmentAdapter()
        // Turns off the list's own vertical scrolling.
        mRecyclerView.layoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mAdapter!!.setEnableLoadMore(false)
        mAdapter!!.openLoadAnimation()
        mRecyclerView.adapter = mAdapter
        mAdapter!!.notifyDataSetChanged()
        // The request is asynchronous, so the list stays empty until lotteryInfo's callback fills
        // productList.
        lotteryInfo()
        // The position i maps straight onto productList. The dialog's shop line reuses the notice
        // text that lotteryInfo wrote into tvAttention.
        mAdapter!!.setOnItemClickListener { adapter, view, i ->
            bottomDetails(
                productList[i].tag,
                productList[i].product.mainImg,
                productList[i].product.productName,
                productList[i].product.productContent,
                tvAttention.text.toString(),
                productList[i].product.marketPrice
            )
        }

    }


    /**
     * Builds a bottom-sheet dialog for one prize. It fills the tag label, name, price, HTML
     * description and main image from the passed values, and the back icon closes the dialog.
     */
    private fun bottomDetails(
        tag: String,
        mainImg: String,
        productName: String,
        productContent: String,
        shopName: String,
        marketPrice: Double
    ) {
        val dialog = Dialog(mContext, R.style.ActionSheetDialogStyle)
        val view = LayoutInflater.from(mContext).inflate(R.layout.fragment_lucky_box_introduce, null)
        dialog.setContentView(view)
//设置dialog在屏幕底部
        dialog.window!!.setGravity(Gravity.BOTTOM)

        // The sheet is stretched to the full screen width and 45% of the screen height. For
        // example, a 2000 px tall screen gives a height of 900 px after roundToInt.
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        layoutParams.width = resources.displayMetrics.widthPixels
        layoutParams.height = (DensityUtil.getScreenHeight(mContext) * 0.45).roundToInt()
        view.layoutParams = layoutParams

        val tvPrizes = view.findViewById<TextView>(R.id.tvPrizes)
        val tvYuGu = view.findViewById<TextView>(R.id.tvYuGu)
        val tvProductName = view.findViewById<TextView>(R.id.tvProductName)
        val tvMoney = view.findViewById<TextView>(R.id.tvMoney)
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val mHtmlTextView = view.findViewById<HtmlTextView>(R.id.mHtmlTextView)
        val ivBack = view.findViewById<ImageView>(R.id.ivBack)
        val ivContent = view.findViewById<ImageView>(R.id.ivContent)

        tvName.text = shopName
        tvPrizes.text = "$tag 奖"
        tvProductName.text = productName
        // A market price of exactly 0.0 is treated as having no estimate, so the estimate label is
        // hidden and "--" is shown. Any other value is printed with Double.toString, so 99.0 shows
        // as "99.0".
        if (marketPrice == 0.0) {
            tvYuGu.visibility = View.GONE
            tvMoney.text = "--"
        } else {
            tvYuGu.visibility = View.VISIBLE
            tvMoney.text = marketPrice.toString()
        }

        mHtmlTextView.setHtml(
            productContent,
            HtmlHttpImageGetter(mHtmlTextView)
        )
        ImageUtil.imageLoad(
            mContext,
            mainImg,
            ivContent
        )

        ivBack.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    /**
     * 弹幕
     */
    private fun getItem(context: Context, item: BarrageViewBean): RelativeLayout {

        // Inflates one barrage row with wrap-content size, sets the winner message as its text and
        // loads the avatar as a circle. BarrageView calls this for each item it shows.
        val root: RelativeLayout = LayoutInflater.from(context).inflate(
            R.layout.item_barrageview,
            null
        ) as RelativeLayout
        root.setLayoutParams(
            RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        //设置广播消息
        val textView = root.findViewById<TextView>(R.id.tv_content)
        textView.text = item.content
        //设置头像
        val headImage = root.findViewById<ImageView>(R.id.iv_headview)
        ImageUtil.imageLoadCircle(
            mContext,
            item.headPictureUrl,
            headImage
        )

        return root
    }


    /**
     * Loads the lottery details by id, then fills the screen in its success callback. That
     * callback also sets luckyDetailsBean and starts the record request, so both wait on this
     * response.
     */
    private fun lotteryInfo() {
        val url = "https://api.shop.example/lottery/info?id=${id}"
        OkUtil.getRequest(url,
            null,
            HashMap<String, String>(),
            object : JsonCallback<ResponseBean<LuckyDetailsBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<LuckyDetailsBean>>) {
                    tvAttention.text =
                        "商品由商家" + response.body().data.shopName + "在本平台寄卖。"
                    repeatCount = response.body().data.repeatCount

                    // Only the values "1" and "-1" change the button text and the visibility of
                    // imageView6. Any other repeatCount leaves both as the layout sets them.
                    if(repeatCount.equals("1")){
                        tvGoPayment.text = "免费开盒"
                        imageView6.visibility = View.GONE
                    }else if(repeatCount.equals("-1")){
                        tvGoPayment.text = "试试手气"
                        imageView6.visibility = View.VISIBLE
                    }

                    mHtmlTextView.setHtml(
                        response.body().data.lotteryContent,
                        HtmlHttpImageGetter(mHtmlTextView)
                    )
                    // From this point on, onClick can open the rules and payment screens.
                    luckyDetailsBean = response.body().data
                    // The record request uses the id from the response, not the id from the
                    // intent.
                    lotteryRecordList(response.body().data.id)
                    // Sets the banner to full screen width with wrap-content height, ties it to
                    // the activity lifecycle, turns on the gallery effect with both values at 30
                    // and removes the indicator, then shows the response's products.
                    val bannerLucky = mBannerLucky as Banner<Product, LuckyBoxBannerAdapter>
                    val lp = bannerLucky.layoutParams as ConstraintLayout.LayoutParams
                    lp.width = DensityUtil.getScreenWidth(mContext)
                    lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                    bannerLucky.layoutParams = lp
                    bannerLucky.addBannerLifecycleObserver(this@LuckyBoxDetailsActivity)
                    bannerLucky.setBannerGalleryEffect(30, 30)
                    bannerLucky.removeIndicator()
                    bannerLucky.setAdapter(
                        LuckyBoxBannerAdapter(
                            mContext!!,
                            response.body().data.productList
                        )
                    )
                    // addAll appends to what is already in the list. The same list is then handed
                    // to the adapter, so the item click positions match the list entries.
                    productList.addAll(response.body().data.productList)
                    mAdapter!!.setNewData(productList)
                    mAdapter!!.notifyDataSetChanged()
                }
            })
    }

    /**
     * Posts the lottery id as a JSON body and turns each returned record into a barrage message
     * made of the masked nickname from AppUtils.protectedName and the prize tag. It then sets the
     * barrage data and starts it.
     */
    private fun lotteryRecordList(lotteryId: String) {
        var map= HashMap<String, String>()
        map.put("lotteryId", lotteryId)
        // Gson turns the one-entry map into a JSON object keyed by lotteryId.
        var jsonStr=Gson().toJson(map).toString()
        val url = "https://api.shop.example/lottery/recordList"
        OkUtil.postRequestJson(url,
            null,
            null, jsonStr,
            object : JsonCallback<ResponseBean<List<LuckyRecordListBean>>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<List<LuckyRecordListBean>>>) {
                response.body().data.forEach {
                    barrageViews.add(
                        BarrageViewBean(
                            "恭喜玩家" + AppUtils.protectedName(it.nickName) + "获得" + it.lotteryTag + "奖",
                            it.avatar
                        )
                    )
                }
                // The item factory casts each entry back to BarrageViewBean, which holds because
                // only BarrageViewBean objects are added to barrageViews.
                mBarrageView.setData(
                    barrageViews
                ) { context, item, _ ->
                    getItem(
                        context,
                        item as BarrageViewBean
                    )
                }
                mBarrageView.start()
            }
        })
    }

    /**
     * Sends the rules, payment and image clicks to their screens. The image click needs only a
     * token, not the loaded details.
     */
    override fun onClick(v: View) {
        // The field is read once into a local, so the null check holds for the whole branch.
        val bean = luckyDetailsBean
        when (v.id) {

            R.id.tvLotteryRole -> if (bean != null) {
                val bundle = Bundle()
                bundle.putString("title", "规则")
                bundle.putString("lotteryRole", bean.lotteryRole)
                openActivity(WebActivity::class.java, bundle)
            }

            R.id.tvGoPayment -> {
                // The payment branch does nothing before the details response arrives. After that,
                // the login check decides which screen opens.
                if (bean != null) {

                    val token =
                        MySharedPreferences.getValueByKey(mContext, "token")
                    // The login screen opens when AppUtils.stringIsNotEmpty(token) returns false;
                    // otherwise the payment screen opens with the loaded details.
                    if (!AppUtils.stringIsNotEmpty(token)) {
                        val bundle1 = Bundle()
                        bundle1.putString("type", "true")
                        openActivity(LoginActivity::class.java, bundle1)
                    } else {
                        val bundle = Bundle()
                        // Passes the response's id, images, names, pay settings and the stored
                        // repeatCount on to the payment screen.
                        bundle.putString("id", bean.id)
                        bundle.putString("mainImg", bean.mainImg)
                        bundle.putString("lotteryName", bean.lotteryName)
                        bundle.putString("shoppingName", bean.shopName)
                        bundle.putString("mainImg", bean.mainImg)
                        bundle.putString("payType", bean.payType)
                        bundle.putString("permitFree",bean.permitFree)
                        bundle.putString("repeatCount",repeatCount)
                        openActivity(LuckyOrderPaymentActivity::class.java, bundle)
                    }

                }
            }
            // Like the payment button, this opens login when there is no stored token. Otherwise
            // it opens FreeLotteryActivity with no extras.
            R.id.mImageView ->{
                val token =
                    MySharedPreferences.getValueByKey(mContext, "token")
                if (!AppUtils.stringIsNotEmpty(token)) {
                    val bundle1 = Bundle()
                    bundle1.putString("type", "true")
                    openActivity(LoginActivity::class.java, bundle1)
                } else {
                    openActivity(FreeLotteryActivity::class.java, null)
                }
            }

        }
    }
}
