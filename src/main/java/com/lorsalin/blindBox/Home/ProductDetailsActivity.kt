/*
 * Shows one product, fetched by the "id" extra, and lets the user share it or move on to ordering.
 * data() requests the product and fills the page from the reply: the banner, the price, the
 * results list, shipping text and an HTML body shown in AgentWeb. For box products it also starts
 * blessingboxInfoImageList and wires the slot picker. goodsAttrs adds and removes slot numbers in
 * positionList, and setRcData copies that list into the grid on the main page. Both purchase
 * buttons read detailsBean and positionList, send a user without a "token" to LoginActivity, and
 * otherwise open SubmitOrderActivity with the same set of bundle keys. onStart clears the
 * selection and loads the product again, so it relies on the adapters and id that initView sets.
 */
package com.lorsalin.blindBox.Home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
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
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.GoodBoxHitBean
import com.lorsalin.blindBox.Bean.ProductDetailsBean
import com.lorsalin.blindBox.Bean.ProductSubList
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.BottomDialog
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
import com.youth.banner.listener.OnBannerListener

import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 商品详情
 */
class ProductDetailsActivity : BaseActivity() {
    /**
     * Read from the required "id" extra in initView and appended to both request paths. Until
     * initView runs it is the empty string.
     */
    var id = ""//商品id
    /**
     * Banner image URLs, filled by parsing carsoulJson in data(). The banner click handler sends
     * this same list to ImageDetailsActivity.
     */
    var imgList: List<String> = ArrayList()//轮播
    var mAgentWeb: AgentWeb? = null//详情网页
    /**
     * Null until the first reply that has content arrives. The tvGoPay handler does nothing while
     * it is null, and share() and the tvSubmit handler dereference it.
     */
    var detailsBean: ProductDetailsBean? = null//商品详情
    private var mBottomDialog: BottomDialog? = null//弹窗
    var resultAdapter: ProductBlessingResultAdapter? = null//欧皇列表
    var okGoodsAttrsAdapter: ProductOkGoodsAttrsAdapter? = null//可选格子
    /**
     * Holds the subNo strings of the chosen slots, not adapter positions. A CopyOnWriteArrayList
     * lets the picker add and remove entries while another part of the code iterates the list, and
     * any iteration sees a snapshot.
     */
    var positionList: MutableList<String> = CopyOnWriteArrayList()//選中
    /**
     * goodsAttrs reads this to decide whether the dialog shows tvSubmit. When results exist it is
     * false, and tvGoPay is hidden as well.
     */
    var isShow = true//欧皇结果为空时显示提交按钮
    var hitAdapter: GoodBoxHitAdapter? = null//箱内hit
    /**
     * Replaced on each successful hit request. The hit click handler builds its image list from
     * this field, so it must hold the same items as hitAdapter.
     */
    var goodBoxHitBeanList: List<GoodBoxHitBean> = mutableListOf()//箱内hit


    /**
     * Each time the screen becomes visible, the grid of chosen slots and positionList are emptied
     * before the product is fetched again. Coming back from login or SubmitOrderActivity therefore
     * starts with no slots chosen and fresh stock data.
     */
    override fun onStart() {
        super.onStart()
        okGoodsAttrsAdapter!!.setNewData(null)
        positionList.clear()
        data()
    }

    /**
     * Fetches the images inside a box product. data() calls it only when productType is "1". The
     * reply replaces both goodBoxHitBeanList and the hit grid's data, so the grid fills after the
     * details have already been drawn.
     */
    private fun blessingboxInfoImageList(id: String) {
        val url = "https://cards-api.example/product/blessingboxInfoImageList/" + id
        val params = mutableMapOf<String, String>()
        OkUtil.getRequest(url, null, params, object :
            JsonCallback<ResponseBean<List<GoodBoxHitBean>>>(getMActivity()) {
            override fun onSuccess(response: Response<ResponseBean<List<GoodBoxHitBean>>>) {
                goodBoxHitBeanList = response.body().data
                hitAdapter!!.setNewData(goodBoxHitBeanList)
            }
        })
    }

    private fun data() {
        // The same path is requested on every onStart, with no query parameters.
        val url = "https://cards-api.example/product/productInfo/" + id
        val params = mutableMapOf<String, String>()
        OkUtil.getRequest(url, null, params, object :
            JsonCallback<ResponseBean<ProductDetailsBean>>(getMActivity()) {
            // The reply is handled in two parts. The share icon depends only on shareImg, while
            // the rest of the page depends on whether data and its id are present.
            override fun onSuccess(response: Response<ResponseBean<ProductDetailsBean>>) {
                // The share icon shows only when shareImg passes AppUtils.stringIsNotEmpty. share()
                // reads shareImg through detailsBean.
                if (response.body().data != null && AppUtils.stringIsNotEmpty(response.body().data.shareImg)) {
                    findViewById<ImageView>(R.id.ivShape).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ivShape).visibility = View.GONE
                }
                // The content view is used only when data exists and its id passes stringIsNotEmpty.
                // Anything else shows the empty state.
                if (response.body().data != null && AppUtils.stringIsNotEmpty(response.body().data.id)) {
                    //有商品数据
                    findViewById<ConstraintLayout>(R.id.clNoContent).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.clContent).visibility = View.VISIBLE
                    // Saved only in the content branch. An empty reply on a later onStart leaves
                    // the earlier bean in place.
                    detailsBean = response.body().data

                    //轮播
                    imgList =
                        Gson().fromJson(response.body().data.carsoulJson,
                            object : TypeToken<List<String>>() {}.type)
                    //获取控件
                    findViewById<Banner<String, ProductBannerAdapter>>(R.id.mBanner).run {
                        //开启订阅
                        addBannerLifecycleObserver(this@ProductDetailsActivity)
                        //隐藏指示器
                        removeIndicator()
                        //模式同适配器写法
                        setAdapter(ProductBannerAdapter(getMContext()!!, imgList))
                        //轮播点击事件
                        setOnBannerListener(OnBannerListener { data, position ->
                            val intent = Intent(getMContext(), ImageDetailsActivity::class.java)
                            // The cast works because Gson turns a List type into an ArrayList,
                            // which is Serializable.
                            intent.putExtra("imgList", imgList as Serializable)
                            // The position is sent as a String, so the receiving activity has to
                            // read it as a String extra.
                            intent.putExtra("position", position.toString())
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            getMContext().startActivity(intent)
                        })
                    }
                        // The shop name is placed inside fixed notice text.
                        findViewById<TextView>(R.id.tvAttention).text =
                            "本产品不支持七天无理由退换，商品由商家" + response.body().data.shopName + "在本平台寄卖。"

                        //欧皇列表
                        if (response.body().data.blessingResult == null || response.body().data.blessingResult.size == 0) {
                            findViewById<LinearLayout>(R.id.llOuHuang).visibility = View.GONE
                            isShow = true
                        }else{
                            isShow = false
                            findViewById<TextView>(R.id.tvGoPay).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.llOuHuang).visibility = View.VISIBLE
                            resultAdapter!!.setNewData(response.body().data.blessingResult)
                        }

                        if (response.body().data.payType == "0") {
                            findViewById<TextView>(R.id.tvPrice).text =
                                AppUtils.limitDouble(response.body().data.cnUnitPrice.toDouble(), 0) + "积分/套"
                            findViewById<TextView>(R.id.tvPointsExchange).visibility = View.VISIBLE
                        } else if (response.body().data.payType == "1") {
                            findViewById<TextView>(R.id.tvPrice).text =
                                "¥ " + response.body().data.cnUnitPrice
                            findViewById<TextView>(R.id.tvPointsExchange).visibility = View.GONE
                        }

                        findViewById<TextView>(R.id.tv_shopping_name).text =
                            response.body().data.productName
                        // Only productType "0" and "1" change linearLayout1 and rlHit. Any other
                        // value leaves both as the layout defines them.
                        if (response.body().data.productType == "0") {
                            //一番赏
                            findViewById<LinearLayout>(R.id.linearLayout1).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.rlHit).visibility = View.GONE
                            // The size/spec row is hidden when attrSize fails stringIsNotEmpty.
                            if (!AppUtils.stringIsNotEmpty(response.body().data.attrSize)) {
                                findViewById<LinearLayout>(R.id.linearLayout3).visibility =
                                    View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.linearLayout3).visibility =
                                    View.VISIBLE
                                findViewById<TextView>(R.id.tvAttrSize).text =
                                    "尺寸：" + response.body().data.attrSize
                                findViewById<TextView>(R.id.tvSpec).text =
                                    "规格：" + response.body().data.spec
                            }
                        } else if (response.body().data.productType == "1") {
                            //赏箱
                            findViewById<LinearLayout>(R.id.rlHit).visibility = View.VISIBLE
                            // The hits are requested with the id from this reply, not the field,
                            // though both come from the same product.
                            blessingboxInfoImageList(response.body().data.id)
                            findViewById<LinearLayout>(R.id.linearLayout1).visibility = View.VISIBLE
                            //选格子
                            findViewById<RelativeLayout>(R.id.rlSpec).setOnClickListener {
                                if (!AppUtils.stringIsNotEmpty(
                                        MySharedPreferences.getValueByKey(
                                            getMContext(),
                                            "token"
                                        )
                                    )
                                ) {
                                    //未登录跳转登录页面
                                    val bundle = Bundle()
                                    // Both login paths pass "type" = "true" to LoginActivity.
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
                        // Only "0" gives free shipping. Any other value, null included, shows cash
                        // on delivery.
                        if (response.body().data.sendWay == "0") {
                            findViewById<TextView>(R.id.tvSendWay).text = "包邮"
                        } else {
                            findViewById<TextView>(R.id.tvSendWay).text = "到付"
                        }
                        // Both area strings give one combined notice, and a single one gives its
                        // own sentence. When both fail stringIsNotEmpty, tvExplain is not touched
                        // and keeps its earlier text.
                        if (AppUtils.stringIsNotEmpty(response.body().data.noMailArea) && AppUtils.stringIsNotEmpty(
                                response.body().data.noSendArea
                            )
                        ) {
                            findViewById<TextView>(R.id.tvExplain).text =
                                "特别说明：" + response.body().data.noMailArea + "等以上地区暂不支持包邮。" + response.body().data.noSendArea + "等以上地区暂不支持配送。"
                        } else if (AppUtils.stringIsNotEmpty(response.body().data.noMailArea)) {
                            findViewById<TextView>(R.id.tvExplain).text = "特别说明：" + response.body().data.noMailArea + "等以上地区暂不支持包邮。"
                        } else if (AppUtils.stringIsNotEmpty(response.body().data.noSendArea)) {
                            findViewById<TextView>(R.id.tvExplain).text = "特别说明：" + response.body().data.noSendArea + "等以上地区暂不支持配送。"
                        }
                    // productContent is wrapped by getHtmlData and loaded with a null base URL
                    // into the web view created in initView.
                    mAgentWeb!!.webCreator.webView
                        .loadDataWithBaseURL(
                            null, getHtmlData(response.body().data.productContent), "text/html",
                            "utf-8", null
                        )
                } else {
                    //无商品数据
                    findViewById<ConstraintLayout>(R.id.clNoContent).visibility = View.VISIBLE
                    // The empty state covers a null data object and a blank id alike.
                    findViewById<ConstraintLayout>(R.id.clContent).visibility = View.GONE
                }
            }
        })
    }

    /**
     * 加上html标签，md,等可以正常写                                                                               将数据设置到网页中
     */
    private fun getHtmlData(bodyHTML: String): String {
        // Builds a full page around the server fragment. The viewport tag fixes the width to the
        // device and turns off zoom. The style scales every image to full width with auto height,
        // and gives every element zero margin, a dark background and grey text. The fragment is
        // placed between head and foot as it is, so for "<p>x</p>" the result is the head, then
        // <p>x</p>, then the closing tags.
        val head =
            ("<html><head><meta name=\"viewport\" " +
                    "content=\"width=device-width, initial-scale=1.0, " +
                    "user-scalable=no\"> " +
                    "<style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;background-color:#12122B;color:#999999;}</style>" +
                    "</head><body>")
        val foot = "</body></html>"
        return head + bodyHTML + foot
    }

    override fun getContentView(): Int {
        // BaseActivity inflates this layout.
        return R.layout.activity_product_details
    }

    /**
     * Wires every view and listener on the page. No network request happens here, because onStart
     * triggers the product fetch.
     */
    override fun initView() {
        // The "id" extra is required. It throws if it is missing.
        id = intent.getStringExtra("id")!!
        //返回键
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener { finish() }
        //打开弹窗
        findViewById<ImageView>(R.id.ivShape).setOnClickListener { shareDialog() }

        //详情网页
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<LinearLayout>(R.id.mLinearLayout), LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
            .closeIndicator()
            .createAgentWeb()
            .ready()
            .go("")

        //可选格子
        okGoodsAttrsAdapter = ProductOkGoodsAttrsAdapter()
        // A 7-column grid that shows the chosen slot numbers. Turning off vertical scrolling stops
        // the grid from scrolling on its own, so 20 chosen slots appear as 3 rows of 7.
        findViewById<RecyclerView>(R.id.mNumRecyclerView).run {
            val gridLayoutManager: GridLayoutManager =
                object : GridLayoutManager(getMContext(), 7) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            //绑定布局管理器
            layoutManager = gridLayoutManager
            //适配器
            adapter = okGoodsAttrsAdapter
            okGoodsAttrsAdapter!!.notifyDataSetChanged()
        }
        //欧皇列表
        resultAdapter = ProductBlessingResultAdapter()
        // The results list turns off load-more, so it shows only what one reply gives.
        resultAdapter!!.setEnableLoadMore(false)

        //欧皇列表
        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            // Nested scrolling is off and the layout manager cannot scroll vertically, so the list
            // does not take scroll gestures on its own.
            isNestedScrollingEnabled = false
            val mLayoutManager =
                object : LinearLayoutManager(getMContext()) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            layoutManager = mLayoutManager

            adapter = resultAdapter
        }

        //hit
        hitAdapter = GoodBoxHitAdapter()
        // A 4-column grid of hit images, also without vertical scrolling.
        findViewById<RecyclerView>(R.id.mHitRecyclerView).run {
            val gridLayoutManager: GridLayoutManager =
                object : GridLayoutManager(getMContext(), 4) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            //绑定布局管理器
            layoutManager = gridLayoutManager
            //适配器
            adapter = hitAdapter
            hitAdapter!!.notifyDataSetChanged()
        }
        // The full list of frontUrl values is sent together with the tapped position. Tapping the
        // third of five hits opens the viewer at "2" with all five images.
        hitAdapter!!.setOnItemClickListener { adapter, view, position ->
            val imgList = mutableListOf<String>()
            for (item in goodBoxHitBeanList) {
                imgList.add(item.frontUrl)
            }
            val intent = Intent(getMContext(), ImageDetailsActivity::class.java)
            intent.putExtra("imgList", imgList as Serializable)
            intent.putExtra("position", position.toString())
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        //去抽超
        findViewById<TextView>(R.id.tvGoPay).setOnClickListener {
            // The handler does nothing until a product has loaded. After that, a missing token
            // sends the user to login first.
            if (detailsBean != null) {
                if (!AppUtils.stringIsNotEmpty(
                        MySharedPreferences.getValueByKey(
                            getMContext(),
                            "token"
                        )
                    )
                ) {
                    //未登录跳转登录页面
                    val bundle = Bundle()
                    bundle.putString("type", "true")
                    openActivity(LoginActivity::class.java, bundle)
                } else {
                    if (detailsBean != null) {
                        if (detailsBean!!.productType == "1") {
                            // A box product with no chosen slots opens the picker instead of
                            // ordering. A productType "0" order goes ahead with an empty
                            // positionList.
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
                    // These keys match the bundle that tvSubmit builds in goodsAttrs.
                    // SubmitOrderActivity gets the same data from either path, so a change to one
                    // bundle needs the same change in the other.
                    val bundle = Bundle()
                    bundle.putString("productType", detailsBean!!.productType)
                    bundle.putString("payType", detailsBean!!.payType)
                    bundle.putString("mainImg", detailsBean!!.mainImg)
                    bundle.putString("productName", detailsBean!!.productName)
                    bundle.putString("sendWay", detailsBean!!.sendWay)
                    bundle.putString("cnUnitPrice", detailsBean!!.cnUnitPrice)
                    // The chosen subNo values are sent as one string made by
                    // AppUtils.listToString.
                    bundle.putString("positionList", AppUtils.listToString(positionList))
                    bundle.putString("productId", detailsBean!!.id)
                    bundle.putString("stock", detailsBean!!.stock)
                    bundle.putString("shopName", detailsBean!!.shopName)
                    openActivity(SubmitOrderActivity::class.java, bundle)
                }
            }
        }
    }

    //region --------------------------------------分享弹窗--------------------------------------
    private fun shareDialog() {
        // A new dialog is built on every tap of the share icon. Options 1 to 3 map to the branches
        // in share().
        mBottomDialog = BottomDialog(getMContext(), 0, true)

        val contentView =
            LayoutInflater.from(getMContext()).inflate(R.layout.dialog_shape_product, null, false)
        contentView.findViewById<LinearLayout>(R.id.llWeChatFriends).setOnClickListener {
            share(1)
        }
        contentView.findViewById<LinearLayout>(R.id.llWx).setOnClickListener { share(2) }
        contentView.findViewById<LinearLayout>(R.id.llWeChat).setOnClickListener {
            share(3)
        }
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            if (mBottomDialog != null) {
                mBottomDialog!!.dismiss()
            }
        }
        if (mBottomDialog != null) {
            mBottomDialog!!.setContentView(contentView)
        }

        // design_bottom_sheet is the Material bottom-sheet container. Making it transparent lets
        // the inflated layout's own background and corners show.
        if (mBottomDialog != null && mBottomDialog!!.delegate != null && mBottomDialog!!.delegate.findViewById<View>(
                R.id.design_bottom_sheet
            ) != null
        ) {
            mBottomDialog!!.delegate.findViewById<View>(R.id.design_bottom_sheet)!!
                .setBackgroundColor(
                    resources.getColor(android.R.color.transparent)
                )
        }
        if (mBottomDialog != null) {
            mBottomDialog!!.show()
        }
    }

    /**
     * qq回调配置
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share results that come back through onActivityResult are passed on to the Umeng share
        // API.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)

    }


    /**
     * The share icon is only visible once a reply with a non-empty shareImg has arrived, which is
     * how detailsBean and shareImg are set when this runs. A type other than 1, 2 or 3 does
     * nothing.
     */
    private fun share(type: Int) {
        when (type) {
            1 -> {
                val image = UMImage(getMActivity(), detailsBean!!.shareImg)
                // The same image is used as its own thumbnail.
                image.setThumb(image)
                ShareAction(getMActivity())
                    .withMedia(image)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .share()
            }
            2 -> {
                WXShareUtil.WXBitmapShareSession(detailsBean!!.shareImg, getMContext())
            }
            3 -> {
                WXShareUtil.WXBitmapShareFavorite(detailsBean!!.shareImg, getMContext())
            }

        }
    }
    //endregion --------------------------------------分享弹窗--------------------------------------


    /** -------------------------------------------选择规格-------------------------------------  */
    private fun goodsAttrs(
        mainImg: String,
        cnUnitPrice: String,
        usUnitPrice: String,
        productSubList: List<ProductSubList>?
    ) {
        // Builds a new picker dialog on each call. Touching outside does not close it, so the
        // close button, which copies positionList into the main page grid first, is the intended
        // way out.
        val dialog = BottomDialog(this, 0, true)
        dialog.setCanceledOnTouchOutside(false)
        val contentView: View =
            LayoutInflater.from(this)
                .inflate(R.layout.activity_product_goods_attrs, null, false)
        //关闭按钮
        contentView.findViewById<RelativeLayout>(R.id.rlTabClose).setOnClickListener {
            setRcData(positionList)
            dialog.dismiss()
        }
        // The main image loads with a corner radius of 5.
        ImageUtil.imageLoadFillet(getMContext(), mainImg, contentView.findViewById<ImageView>(R.id.ivGoodsAttrs), 5)
        contentView.findViewById<TextView>(R.id.tvGoodsAttrsPrice).text =
            "¥ " + cnUnitPrice

        val mNumRecyclerView = contentView.findViewById<RecyclerView>(R.id.mNumRecyclerView)

        val mProductGoodsAttrsAdapter = ProductGoodsAttrsAdapter()
        mNumRecyclerView.layoutManager = GridLayoutManager(getMContext(), 7)
        mNumRecyclerView.adapter = mProductGoodsAttrsAdapter
        // The dialog's grid shows every sub-item, and it is given the current positionList so that
        // earlier choices show as selected when it opens.
        mProductGoodsAttrsAdapter.setNewData(productSubList)
        mProductGoodsAttrsAdapter.positionList = positionList
        mProductGoodsAttrsAdapter.notifyDataSetChanged()


        // Only isSale "0" can be toggled. "10" means the slot is held by another buyer waiting to
        // pay, and any other value is ignored.
        mProductGoodsAttrsAdapter.setOnItemClickListener { adapter, view, position ->
            when (productSubList!![position].isSale) {
                "0" -> {
                    // Tapping an unchosen slot adds its subNo, and tapping it again removes it.
                    // With subNo "3", two taps leave positionList as it was.
                    if (positionList.contains(productSubList[position].subNo)) {
                        //如果已经选中，再次点击就去掉
                        positionList.remove(productSubList[position].subNo)
                        mProductGoodsAttrsAdapter.positionList = positionList
                        mProductGoodsAttrsAdapter.notifyDataSetChanged()
                    } else {
                        //点击选中
                        positionList.add(productSubList[position].subNo)
                        mProductGoodsAttrsAdapter.positionList = positionList
                        mProductGoodsAttrsAdapter.notifyDataSetChanged()
                    }
                }
                "10" -> {
                    //被占用
                    showToast("该号码已被用户选中,等待付款中,5分钟未付款该号码会释放出来~")
                }
            }
        }
        // The submit button appears only while the product has no results, following isShow from
        // the last load.
        val tvSubmit = contentView.findViewById<TextView>(R.id.tvSubmit)
        if (isShow) {
            tvSubmit.visibility = View.VISIBLE
        } else {
            tvSubmit.visibility = View.GONE
        }
        tvSubmit.setOnClickListener {
            // At least one slot must be chosen. With none, only a toast appears and the dialog
            // stays open.
            if (positionList.size != 0) {
                dialog.dismiss()
                //productType
                //0一番赏，1赏箱
                val bundle = Bundle()
                bundle.putString("productType", detailsBean!!.productType)
                bundle.putString("payType", detailsBean!!.payType)
                bundle.putString("mainImg", detailsBean!!.mainImg)
                bundle.putString("productName", detailsBean!!.productName)
                bundle.putString("sendWay", detailsBean!!.sendWay)
                bundle.putString("cnUnitPrice", detailsBean!!.cnUnitPrice)
                bundle.putString("positionList", AppUtils.listToString(positionList))
                bundle.putString("productId", detailsBean!!.id)
                bundle.putString("stock", detailsBean!!.stock)
                bundle.putString("shopName", detailsBean!!.shopName)
                openActivity(SubmitOrderActivity::class.java, bundle)
                // The main page grid is updated after the order screen is launched. onStart clears
                // it again when the user comes back.
                setRcData(positionList)
            } else {
                showToast("请选择福盒编号")
            }
        }

        // The content is set before the bottom-sheet container is looked up and made transparent.
        dialog.setContentView(contentView)
        if (dialog.delegate.findViewById<View>(R.id.design_bottom_sheet) != null) {
            dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)!!
                .setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        dialog.show()
    }

    /**
     * The main page grid's data becomes the list of chosen subNo strings, so it shows the chosen
     * numbers and not product items. Passing null, as onStart does, empties the grid.
     */
    private fun setRcData(positionList: List<String>) {
        okGoodsAttrsAdapter!!.setNewData(positionList)
        okGoodsAttrsAdapter!!.notifyDataSetChanged()
    }

    /** -------------------------------------------选择规格-------------------------------------  */
}
