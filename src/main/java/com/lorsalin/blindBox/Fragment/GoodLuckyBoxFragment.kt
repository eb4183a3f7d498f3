/*
 * Shows one lucky-box product page. Each onStart clears the chosen box numbers and requests the
 * product details; the success callback fills the banner, price, shipping notes and HTML
 * description, shows either the draw results or the pay button, and starts a second request for
 * the hit images. The chosen numbers live in positionList, which is shared by the picker dialog in
 * goodsAttrs, the strip of chosen numbers fed by setRcData, and the order bundle sent to
 * SubmitOrderActivity. detailsBean and isShow are set only by the details callback and are read
 * later by the pay button, the picker and the share actions. initView must run before onStart and
 * the lifecycle overrides, because they dereference with !! the adapters and the AgentWeb it
 * creates.
 */
package com.lorsalin.blindBox.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.just.agentweb.AgentWeb
import com.lorsalin.blindBox.Adapter.GoodBoxHitAdapter
import com.lorsalin.blindBox.Adapter.ProductBannerAdapter
import com.lorsalin.blindBox.Adapter.ProductBlessingResultAdapter
import com.lorsalin.blindBox.Adapter.ProductGoodsAttrsAdapter
import com.lorsalin.blindBox.Adapter.ProductOkGoodsAttrsAdapter
import com.lorsalin.blindBox.Base.BaseFragment
import com.lorsalin.blindBox.Bean.GoodBoxHitBean
import com.lorsalin.blindBox.Bean.ProductDetailsBean
import com.lorsalin.blindBox.Bean.ProductSubList
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.BottomDialog
import com.lorsalin.blindBox.Home.ImageDetailsActivity
import com.lorsalin.blindBox.Home.SubmitOrderActivity
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.wxapi.WXShareUtil
import com.lzy.okgo.model.Response
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.youth.banner.Banner

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Fragment for one product page: widgets and handlers are wired once in initView, data arrives
 * through two OkUtil requests, and purchase leaves through SubmitOrderActivity or LoginActivity.
 */
class GoodLuckyBoxFragment : BaseFragment() {

    override fun getContentView(): Int = R.layout.frag_good_lucky_box

    /**
     * Looks every widget up through this.view, not through its view parameter, so the fragment's
     * root view must already be set when this is called or the !! lookups throw.
     */
    override fun initView(view: View) {
        /*** 分享 ***/
        this.view?.findViewById<ImageView>(R.id.ivShape)!!.setOnClickListener {
            shareDialog() }

        // Embeds a WebView filling mLinearLayout with no progress indicator; go("") loads no page,
        // and the product HTML is pushed in later by data() through loadDataWithBaseURL.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                this.view?.findViewById<ViewGroup>(R.id.mLinearLayout),
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            )
            .closeIndicator()
            .createAgentWeb()
            .ready()
            .go("")

        // Strip of the chosen box numbers in 7 columns, filled only through setRcData; vertical
        // scrolling is switched off so the grid takes its full height inside the page and scrolls
        // with it.
        okGoodsAttrsAdapter = ProductOkGoodsAttrsAdapter()
        val layoutManager = object : GridLayoutManager(mContext, 7) {
            override fun canScrollVertically(): Boolean {
                //重写
                return false
            }
        }
        this.view?.findViewById<RecyclerView>(R.id.mNumRecyclerView)!!.layoutManager = layoutManager
        this.view?.findViewById<RecyclerView>(R.id.mNumRecyclerView)!!.adapter = okGoodsAttrsAdapter
        okGoodsAttrsAdapter!!.notifyDataSetChanged()

        /***  抽奖记录   ***/
        resultAdapter = ProductBlessingResultAdapter()
        // Draw-result list: load-more and nested scrolling are off and its layout manager refuses
        // vertical scrolling, so all rows lay out at once and move with the outer page.
        resultAdapter!!.setEnableLoadMore(false)
        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)!!.isNestedScrollingEnabled = false
        val resultLayoutManager = object : LinearLayoutManager(mContext) {
            override fun canScrollVertically(): Boolean {
                //重写
                return false
            }
        }
        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)!!.layoutManager = resultLayoutManager
        this.view?.findViewById<RecyclerView>(R.id.mRecyclerView)!!.adapter = resultAdapter


        /*** 命中图***/
        hitAdapter = GoodBoxHitAdapter()
        // Hit-image grid of 4 columns, filled by blessingboxInfoImageList; like the other grids it
        // never scrolls by itself.
        val hitLayoutManager = object : GridLayoutManager(mContext, 4) {
            override fun canScrollVertically(): Boolean {
                //重写
                return false
            }
        }
        this.view?.findViewById<RecyclerView>(R.id.mHitRecyclerView)!!.layoutManager = hitLayoutManager
        this.view?.findViewById<RecyclerView>(R.id.mHitRecyclerView)!!.adapter = hitAdapter
        hitAdapter!!.notifyDataSetChanged()
        // Sends the front URLs of every hit item plus the tapped index as a string; for example,
        // tapping the third of five items sends five URLs and "2". The index is only correct while
        // goodBoxHitBeanList and the adapter hold the same items in the same order.
        hitAdapter!!.setOnItemClickListener { adapter, view, position ->
            val imgUrlLists: MutableList<String> = ArrayList()
            for (i in 0 until goodBoxHitBeanList.size) {
                imgUrlLists.add(goodBoxHitBeanList[i].frontUrl)
            }
            val bigIntent = Intent(mContext, ImageDetailsActivity::class.java)
            bigIntent.putExtra("imgList", imgUrlLists as Serializable)
            bigIntent.putExtra("position", position.toString())
            // The flag is set because the same pattern is used with a plain context elsewhere;
            // here startActivity runs from the fragment.
            bigIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(bigIntent)
        }

        // Payment flow: with no loaded details nothing happens. A true result from stringIsNotEmpty on
        // the token means logged in; otherwise the login screen opens with type "true". A
        // logged-in user of productType "1" with no chosen numbers gets the picker instead of the
        // order screen.
        this.view?.findViewById<TextView>(R.id.tvGoPay)!!.setOnClickListener {
            // Without loaded details the tap does nothing, so before the first successful response
            // the button is inert.
            if (detailsBean != null) {
                if (AppUtils.stringIsNotEmpty(MySharedPreferences.getValueByKey(mContext, "token"))) {
                    if (detailsBean != null) {
                        if (detailsBean!!.productType == "1") {
                            if (positionList.size == 0) {
                                goodsAttrs(
                                    detailsBean!!.mainImg,
                                    detailsBean!!.cnUnitPrice,
                                    detailsBean!!.usUnitPrice,
                                    detailsBean!!.productSubList
                                )
                                return@setOnClickListener
                            }
                        }
                    }
                    // For product types other than "1" positionList stays empty here, because only
                    // the type "1" paths open the picker that fills it and onStart clears it on
                    // every return.
                    val bundleCart = Bundle()
                    bundleCart.putString("productType", detailsBean!!.productType)
                    bundleCart.putString("payType", detailsBean!!.payType)
                    bundleCart.putString("mainImg", detailsBean!!.mainImg)
                    bundleCart.putString("productName", detailsBean!!.productName)
                    bundleCart.putString("sendWay", detailsBean!!.sendWay)
                    bundleCart.putString("cnUnitPrice", detailsBean!!.cnUnitPrice)
                    // The chosen subNo values are joined into one string by AppUtils.listToString,
                    // so the order screen receives them as a single extra.
                    bundleCart.putString("positionList", AppUtils.listToString(positionList))//福箱序列号
                    bundleCart.putString("productId", detailsBean!!.id)
                    bundleCart.putString("stock", detailsBean!!.stock)
                    bundleCart.putString("shopName", detailsBean!!.shopName)

                    openActivity(SubmitOrderActivity::class.java, bundleCart)

                } else {
                    // Not logged in: opens login with "type" set to "true"; this screen is
                    // reloaded by onStart when it comes back to the front.
                    val bundle = Bundle()
                    bundle.putString("type", "true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
        }

    }


    /**
     * Adapter and backing list for the hit images; the click handler reads URLs from
     * goodBoxHitBeanList, so both are replaced together in one callback.
     */
    var hitAdapter: GoodBoxHitAdapter? = null
    var goodBoxHitBeanList: List<GoodBoxHitBean> = ArrayList()
    /**
     * Fetches the hit images for the product id, which is appended to the path; the params map is
     * empty. On success both the list and the adapter data are replaced.
     */
    private fun blessingboxInfoImageList(id: String) {
        val url =
            "https://api.blindbox.example/product/blessingboxInfoImageList/$id"
        val params: Map<String, String> = HashMap()

        OkUtil.getRequest(
            url,
            null,
            params, object :
                JsonCallback<ResponseBean<List<GoodBoxHitBean>>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<List<GoodBoxHitBean>>>) {
                    goodBoxHitBeanList = response.body().data!!
                    hitAdapter!!.setNewData(goodBoxHitBeanList)
                }
            })
    }


    /**
     * Carousel URLs parsed from carsoulJson in data(); the same list feeds the banner adapter and
     * the full-screen viewer.
     */
    var imgList: List<String> = ArrayList()//图片列表
    private var okGoodsAttrsAdapter: ProductOkGoodsAttrsAdapter? = null
    var resultAdapter: ProductBlessingResultAdapter? = null
    var mAgentWeb: AgentWeb? = null// 获取WebView
    /**
     * Set only when a details response has a non-empty id; a later response without an id leaves
     * the previous value in place.
     */
    var detailsBean: ProductDetailsBean? = null
    /**
     * Kept in a field so the share dialog's cancel button can dismiss the dialog built in
     * shareDialog.
     */
    private var mBottomDialog: BottomDialog? = null
    /**
     * Runs on every return to the screen, for example coming back from the order or login screen,
     * so the chosen numbers and their strip are cleared and the details are fetched again.
     */
    override fun onStart() {
        super.onStart()
        okGoodsAttrsAdapter!!.setNewData(null)
        positionList.clear()
        data()
    }

    /**
     * Holds the subNo strings of the chosen boxes. The object is never reassigned, only cleared or
     * edited, so the same instance given to the picker adapter and to the strip stays current.
     */
    var positionList: MutableList<String> = CopyOnWriteArrayList()
    /**
     * False when the product already has draw results; goodsAttrs reads it to hide its buy button.
     */
    var isShow: Boolean = true
    /**
     * Requests the product details with no id in the URL or params; the callback decides between
     * the no-content panel and the full page.
     */
    private fun data() {
        val url = "https://api.blindbox.example/product/blessingboxInfo"
        val params: Map<String, String> = HashMap()
        OkUtil.getRequest(
            url,
            null,
            params, object :
                JsonCallback<ResponseBean<ProductDetailsBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<ProductDetailsBean>>) {
                    // The user may have left before the answer came: there is no view to fill.
                    if (view == null) return
                    // The share icon is only ever switched on here; nothing in this class hides it
                    // again.
                    val hasShareImg = response.body().data != null && AppUtils.stringIsNotEmpty(response.body().data.shareImg)
                    if (hasShareImg) {
                        view?.findViewById<ImageView>(R.id.ivShape)!!.visibility = View.VISIBLE
                    }
                    // An absent body or an empty id is treated as no product and falls to the
                    // no-content branch below.
                    if (response.body().data != null && AppUtils.stringIsNotEmpty(response.body().data.id)) {
                            blessingboxInfoImageList(response.body().data.id)
                            view?.findViewById<ConstraintLayout>(R.id.clNoContent)!!.visibility =
                                View.GONE//无数据
                            view?.findViewById<ConstraintLayout>(R.id.clContent)!!.visibility =
                                View.VISIBLE//有数据
                            detailsBean = response.body().data
                            //解析轮播图
                            val carsoulJson = response.body().data.carsoulJson
                            val mGson = Gson()
                            val type = object : TypeToken<List<String>>() {}.type
                            // Gson reads carsoulJson as a JSON array of strings; for example, a
                            // value holding two URLs gives a two-page banner.
                            imgList = mGson.fromJson(carsoulJson, type)
                            //加载轮播图
                            val mBanner =
                                view?.findViewById<Banner<String, ProductBannerAdapter>>(R.id.mBanner)
                            //添加生命周期观察者
                            mBanner!!.addBannerLifecycleObserver(this@GoodLuckyBoxFragment)
                                .removeIndicator()
                                .setAdapter(ProductBannerAdapter(mContext!!, imgList))
                            //设置点击事件
                                .setOnBannerListener { bannerData, position ->
                                    val bigIntent =
                                        Intent(mContext, ImageDetailsActivity::class.java)
                                    //将商品轮播图合集传递给详情
                                    bigIntent.putExtra("imgList", imgList as Serializable)
                                    bigIntent.putExtra("position", position.toString())
                                    bigIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    mContext!!.startActivity(bigIntent)
                                }
                            // The notice text includes the shop name from the response.
                            view?.findViewById<TextView>(R.id.tvAttention)!!.text =
                                "本产品不支持七天无理由退换，商品由商家" + response.body().data.shopName + "在本平台寄卖。"

                            // Existing draw results hide the pay button, show the result list and
                            // clear isShow so the picker hides its buy button too; no results
                            // reverse all three.
                            if ((response.body().data.blessingResult != null) && (response.body().data.blessingResult.size != 0)) {
                                isShow = false
                                view?.findViewById<TextView>(R.id.tvGoPay)!!.visibility = View.GONE
                                view?.findViewById<LinearLayout>(R.id.llOuHuang)!!.visibility =
                                    View.VISIBLE
                                resultAdapter!!.setNewData(response.body().data.blessingResult)

                            } else {
                                view?.findViewById<LinearLayout>(R.id.llOuHuang)!!.visibility = View.GONE
                                view?.findViewById<TextView>(R.id.tvGoPay)!!.visibility =
                                    View.VISIBLE
                                isShow = true
                            }
                            //Commodity point exchange price 1-amount 0-points
                            when (response.body().data.payType) {
                                "0" -> {
                                    // A payType of "0" shows the price rounded by
                                    // AppUtils.limitDouble with 0 digits plus a points suffix and
                                    // shows the points label; any payType other than "0" or "1"
                                    // leaves both views unchanged.
                                    view?.findViewById<TextView>(R.id.tvPrice)!!.text =
                                        AppUtils.limitDouble(
                                            response.body().data.cnUnitPrice.toDouble(),
                                            0
                                        ) + "积分/套"
                                    view?.findViewById<TextView>(R.id.tvPointsExchange)!!.visibility =
                                        View.VISIBLE
                                }
                                "1" -> {
                                    // Money price shown as the raw cnUnitPrice string, with the
                                    // points label hidden.
                                    view?.findViewById<TextView>(R.id.tvPrice)!!.text =
                                        "¥ " + response.body().data.cnUnitPrice
                                    view?.findViewById<TextView>(R.id.tvPointsExchange)!!.visibility =
                                        View.GONE
                                }
                            }
                            view?.findViewById<TextView>(R.id.tv_shopping_name)!!.text =
                                response.body().data.productName//商品名称
                            //商品类型： 0--普通商品 1-福袋产品
                            when (response.body().data.productType) {
                                "0" -> {
                                    // A productType of "0" hides the box-count and hit sections;
                                    // the size and spec row shows only when attrSize is non-empty,
                                    // and spec is printed without its own check.
                                    view?.findViewById<LinearLayout>(R.id.linearLayout1)!!.visibility =
                                        View.GONE//福袋数
                                    view?.findViewById<LinearLayout>(R.id.rlHit)!!.visibility =
                                        View.GONE

                                    val hasAttrSize =
                                        AppUtils.stringIsNotEmpty(response.body().data.attrSize)
                                    if (!hasAttrSize) {
                                        view?.findViewById<LinearLayout>(R.id.linearLayout3)!!.visibility =
                                            View.GONE
                                    } else {
                                        view?.findViewById<LinearLayout>(R.id.linearLayout3)!!.visibility =
                                            View.VISIBLE
                                        //尺寸规格
                                        view?.findViewById<TextView>(R.id.tvAttrSize)!!.text =
                                            "尺寸：" + response.body().data.attrSize
                                        view?.findViewById<TextView>(R.id.tvSpec)!!.text =
                                            "规格：" + response.body().data.spec
                                    }
                                }
                                "1" -> {
                                    // A productType of "1" shows the box-count and hit sections
                                    // and makes the spec row open the picker, or the login screen
                                    // when no token is stored; other product types change none of
                                    // these sections.
                                    view?.findViewById<LinearLayout>(R.id.linearLayout1)!!.visibility =
                                        View.VISIBLE//福袋数
                                    view?.findViewById<LinearLayout>(R.id.rlHit)!!.visibility =
                                        View.VISIBLE
                                    // The listener captures this response, so the picker is filled
                                    // from the values of the load that set it up.
                                    view?.findViewById<RelativeLayout>(R.id.rlSpec)!!.setOnClickListener {
                                        val token =
                                            MySharedPreferences.getValueByKey(mContext, "token")
                                        if (!AppUtils.stringIsNotEmpty(token)) {
                                            val bundle = Bundle()
                                            bundle.putString("type", "true")
                                            openActivity(LoginActivity::class.java, bundle)
                                        } else {
                                            goodsAttrs(
                                                response.body().data.mainImg,
                                                response.body().data.cnUnitPrice,
                                                response.body().data.usUnitPrice,
                                                response.body().data.productSubList
                                            )
                                        }
                                    }
                                }
                            }
                            // Only a sendWay of "0" is labelled as free shipping; any other value,
                            // including null, gets the cash-on-delivery label.
                            if (response.body().data.sendWay == "0") {
                                view?.findViewById<TextView>(R.id.tvSendWay)!!.text = "包邮"
                            } else {//1-到付
                                view?.findViewById<TextView>(R.id.tvSendWay)!!.text = "到付"
                            }
                            when {
                                // When both area lists are set the two notes are combined;
                                // otherwise whichever one is set is shown, and when neither is set
                                // tvExplain keeps the text it already had.
                                AppUtils.stringIsNotEmpty(response.body().data.noMailArea) && AppUtils.stringIsNotEmpty(
                                    response.body().data.noSendArea
                                ) -> {
                                    view?.findViewById<TextView>(R.id.tvExplain)!!.text =
                                        "特别说明：" + response.body().data.noMailArea + "等以上地区暂不支持包邮。" + response.body().data.noSendArea + "等以上地区暂不支持配送。"
                                }
                                AppUtils.stringIsNotEmpty(response.body().data.noMailArea) -> {
                                    view?.findViewById<TextView>(R.id.tvExplain)!!.text =
                                        "特别说明：" + response.body().data.noMailArea + "等以上地区暂不支持包邮。"
                                }
                                AppUtils.stringIsNotEmpty(response.body().data.noSendArea) -> {
                                    view?.findViewById<TextView>(R.id.tvExplain)!!.text =
                                        "特别说明：" + response.body().data.noSendArea + "等以上地区暂不支持配送。"
                                }
                            }

                            //加载商品详情
                            mAgentWeb!!.webCreator.webView.loadDataWithBaseURL(
                                null,
                                getHtmlData(response.body().data.productContent),
                                "text/html",
                                "utf-8",
                                null
                            )


                    } else {
                        // No product: the no-content panel replaces the content panel, and
                        // detailsBean keeps any earlier value.
                        view?.findViewById<ConstraintLayout>(R.id.clNoContent)!!.visibility =
                            View.VISIBLE//无数据
                        view?.findViewById<ConstraintLayout>(R.id.clContent)!!.visibility =
                            View.GONE//有数据
                    }

                }
            })
    }

    //网页加设置来解决缩放图片过大的问题
    private fun getHtmlData(bodyHTML: String?): String {
        // Wraps the HTML fragment with a viewport fixed to the device width and no zoom, and a
        // style that scales images to the page width and sets the dark background and grey text.
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                    "<style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;background-color:#12122B;color:#999999;}</style></head><body>"
        val foot = "</body></html>"
        return head + bodyHTML + foot
    }

    /**
     * Builds a new bottom dialog on each tap; the three options map to share(1), share(2) and
     * share(3).
     */
    private fun shareDialog() {
        mBottomDialog = BottomDialog(mContext!!, 0, true)
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.dialog_shape_product, null, false)
        val tvWxClick = view.findViewById<LinearLayout>(R.id.tvWxClick)
        val tvWxMoments = view.findViewById<LinearLayout>(R.id.tvWxMoments)
        val tvQQClick = view.findViewById<LinearLayout>(R.id.tvQQClick)
        tvWxClick.setOnClickListener {
            share(1)
        }
        tvWxMoments.setOnClickListener {
            share(2)
        }
        tvQQClick.setOnClickListener {
            share(3)
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            mBottomDialog?.dismiss()
        }
        mBottomDialog?.setContentView(view)

        // design_bottom_sheet is the container of the Material bottom sheet; making it transparent
        // lets the inflated layout's own background show.
        mBottomDialog?.delegate?.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundColor(resources.getColor(android.R.color.transparent))

        mBottomDialog?.show()
    }

    /**
     * Passes results on to UMShareAPI so that Umeng's share flow receives the results of the
     * activities it starts.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(mActivity).onActivityResult(requestCode, resultCode, data)
    }

    //1-QQ 2-微信好友 3-微信收藏
    private fun share(platform: Int) {
        // Only 1, 2 and 3 do anything. 1 shares through Umeng to QQ, using the image as its own
        // thumbnail, while 2 and 3 hand the image URL to WXShareUtil for a session or a favourite.
        if (platform == 1) {
            val bitmapImage = UMImage(mActivity, detailsBean!!.shareImg)
            bitmapImage.thumb = bitmapImage
            ShareAction(mActivity).withMedia(bitmapImage).setPlatform(SHARE_MEDIA.QQ).share()
        } else if (platform == 2) {
            WXShareUtil.WXBitmapShareSession(detailsBean!!.shareImg, mContext)
        } else if (platform == 3) {
            WXShareUtil.WXBitmapShareFavorite(detailsBean!!.shareImg, mContext)
        }
    }
    /***** online purchase ************************/

    private fun goodsAttrs(
        mainImg: String?,
        cnUnitPrice: String?,
        usUnitPrice: String?,
        productSubList: List<ProductSubList>?
    ) {
        // Number picker shown as a bottom dialog; touching outside does not close it, and its
        // close button copies the selection into the strip through setRcData before dismissing.
        val dialog =
            BottomDialog(mContext!!, 0, true)
        dialog.setCanceledOnTouchOutside(false)
        val view =
            LayoutInflater.from(mActivity).inflate(R.layout.activity_product_goods_attrs, null, false)
        view.findViewById<RelativeLayout>(R.id.rlTabClose).setOnClickListener {
            setRcData(positionList)
            dialog.dismiss()
        }
        val ivGoodsAttrsImg = view.findViewById<ImageView>(R.id.ivGoodsAttrsImg)
        ImageUtil.imageLoadFillet(mContext, mainImg, ivGoodsAttrsImg, 5)
        view.findViewById<TextView>(R.id.tvGoodsAttrsPrice).text = "¥ $cnUnitPrice"
        // Seven-column grid of sub-items; the adapter gets positionList so it can mark the numbers
        // already chosen.
        val numberRecycler = view.findViewById<RecyclerView>(R.id.recycler_view_address)
        val productGoodsAttrsAdapter = ProductGoodsAttrsAdapter()
        numberRecycler.layoutManager =
            GridLayoutManager(mContext, 7)
        numberRecycler.adapter = productGoodsAttrsAdapter

        productGoodsAttrsAdapter.setNewData(productSubList)
        productGoodsAttrsAdapter.positionList = positionList
        productGoodsAttrsAdapter.notifyDataSetChanged()
        // Only items whose isSale is "0" can be picked; "10" shows the pending-payment toast,
        // and any other value is ignored.
        productGoodsAttrsAdapter.setOnItemClickListener { adapter, view, position ->
            //isSale 是否售卖 0否1是 10锁单
            if (productSubList!![position].isSale == "0") {

                // Tapping a chosen number removes it and tapping an unchosen one adds it; for
                // example, tapping "03", then "05", then "03" leaves ["05"]. Handing positionList
                // to the adapter again passes the same object, and notifyDataSetChanged redraws
                // the marks.
                if (positionList.contains(productSubList[position].subNo)) {
                    positionList.remove(productSubList[position].subNo)
                    productGoodsAttrsAdapter.positionList = positionList
                    productGoodsAttrsAdapter.notifyDataSetChanged()
                } else {
                    positionList.add(productSubList[position].subNo)
                    productGoodsAttrsAdapter.positionList = positionList
                    productGoodsAttrsAdapter.notifyDataSetChanged()
                }
            } else if (productSubList[position].isSale == "10") {
                showToast("该号码已被用户选中,等待付款中,5分钟未付款该号码会释放出来~")
            }
        }
        val tvBuyNow = view.findViewById<TextView>(R.id.tvBuyNow)
        // Hidden when the product already has draw results, so the dialog can then only be used to
        // view and close.
        if (isShow) {
            tvBuyNow.visibility = View.VISIBLE
        } else {
            tvBuyNow.visibility = View.GONE
        }
        // With at least one number chosen, closes the dialog, sends the same order bundle as the
        // pay button and updates the strip; with none, only the prompt toast is shown.
        tvBuyNow.setOnClickListener {//immediately
            if (positionList.size != 0) {
                dialog.dismiss()
                val bundleCart = Bundle()
                bundleCart.putString("productType", detailsBean!!.productType)
                bundleCart.putString("payType", detailsBean!!.payType)
                bundleCart.putString("mainImg", detailsBean!!.mainImg)
                bundleCart.putString("productName", detailsBean!!.productName)
                bundleCart.putString("sendWay", detailsBean!!.sendWay)
                bundleCart.putString("cnUnitPrice", detailsBean!!.cnUnitPrice)
                bundleCart.putString("positionList", AppUtils.listToString(positionList))//福箱序列号

                bundleCart.putString("productId", detailsBean!!.id)
                bundleCart.putString("stock", detailsBean!!.stock)
                bundleCart.putString("shopName", detailsBean!!.shopName)

                openActivity(SubmitOrderActivity::class.java, bundleCart)
                setRcData(positionList)

            } else {
                showToast("请选择福盒编号")
            }
        }

        dialog.setContentView(view)
        dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
            ?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        dialog.show()
    }


    /**
     * Shows the chosen numbers in the strip; the caller passes the shared positionList, so the
     * strip shows that same list.
     */
    private fun setRcData(positionList: MutableList<String>) {
        okGoodsAttrsAdapter!!.setNewData(positionList)
        okGoodsAttrsAdapter!!.notifyDataSetChanged()
    }

    /**
     * Empty: loading is driven by onStart instead.
     */
    override fun lazyLoad() {
    }

    /**
     * Forwards pause, resume and destroy to AgentWeb's WebView lifecycle; the WebView is destroyed
     * before super.onDestroyView runs and the view is torn down.
     */
    override fun onPause() {
        mAgentWeb!!.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb!!.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onDestroyView() {
        mAgentWeb!!.webLifeCycle.onDestroy()
        super.onDestroyView()
    }
}
