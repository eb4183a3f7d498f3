/*
 * Runs the home screen: a two-column product grid whose header holds a carousel, a scrolling
 * notice, a boxed product banner and shortcut tiles, all filled from network responses. lazyLoad
 * starts the carousel, version, notice and banner requests; onStart reloads the grid and runs the
 * once-a-day free-lottery check; pull-to-refresh reloads the banner and the grid. Every response
 * handler reaches the header through mAdapter.headerLayout, so initView must already have built
 * the adapter and added the header. The points tile runs scan, parse, qrcodeInfo and then a result
 * dialog plus useQrcode, while updateApk leads to permission and then the update dialog.
 */
package com.lorsalin.blindBox.Fragment

import android.Manifest
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bertsir.zbar.QrConfig
import cn.bertsir.zbar.QrManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Adapter.HomeAdapter
import com.lorsalin.blindBox.Adapter.HomeBannerAdapter
import com.lorsalin.blindBox.Adapter.HomeBoxBannerAdapter
import com.lorsalin.blindBox.Base.BaseApp
import com.lorsalin.blindBox.Base.BaseFragment
import com.lorsalin.blindBox.Bean.HomeBannerBean
import com.lorsalin.blindBox.Bean.HomeListBean
import com.lorsalin.blindBox.Bean.MineQrCodeInfoBean
import com.lorsalin.blindBox.Bean.MineUserInfoBean
import com.lorsalin.blindBox.Bean.VersionBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Dialog.ShowUpdateApkDialog
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Home.BannerWebActivity
import com.lorsalin.blindBox.Home.GoodLuckBoxActivity
import com.lorsalin.blindBox.Home.ProductDetailsActivity
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.LuckyBox.FreeLotteryActivity
import com.lorsalin.blindBox.LuckyBox.LuckyBoxDetailsActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppStartUpUtils
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.sendEvent
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.View.CustomLoadMoreView
import com.lorsalin.blindBox.View.MarqueeTextView
import com.lorsalin.blindBox.View.RecyclerViewSpacesItemDecoration
import com.lzy.okgo.model.Response
import com.permissionx.guolindev.PermissionX
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.util.BannerUtils

/**
 * Overrides three BaseFragment hooks, getContentView, lazyLoad and initView, and keeps the adapter
 * and the last product list as state shared between request handlers and click listeners.
 */
class HomeFragment : BaseFragment() {
    /**
     * initView looks up mSmartRefreshLayout and mRecyclerView in this layout, so both ids must
     * exist in it.
     */
    override fun getContentView(): Int {
        return R.layout.frag_home
    }

    /**
     * The four requests do not depend on each other: each handler writes to its own header view or
     * opens its own dialog, so the order in which they answer does not matter.
     */
    override fun lazyLoad() {
        carousel()
        updateApk()
        newestNotice()
        bannerData()
    }

    private fun newestNotice() {
        OkUtil.getRequest("https://api.blindbox.example/basis/newestNotice", null, HashMap(), object :
            JsonCallback<ResponseBean<String>>(mActivity) {
            override fun onSuccess(result: Response<ResponseBean<String>>) {
                // This writes into the same header marquee that rlNotice's click handler reads, so
                // the notice dialog always shows the text last set here.
                mAdapter!!.headerLayout.findViewById<MarqueeTextView>(R.id.mTextView).text = result.body().data
            }
        })
    }

    /**
     * onStart runs every time the fragment becomes visible, so the grid is fetched again on each
     * return to the screen, on top of the pull-to-refresh reloads.
     */
    override fun onStart() {
        super.onStart()
        initDataList()
        todayFirstStartApp()
    }

    /**
     * Following the sense of stringIsNotEmpty noted in saoyisao, true means a token is stored. The two
     * branches never both run: with a token the free-lottery check runs, and without one the
     * "startAppTime" key is removed.
     */
    private fun todayFirstStartApp() {
        // The flag is read once and used in both conditions, so both branches are judged on the
        // same answer.
        val isTodayFirstStartApp = AppStartUpUtils.isTodayFirstStartApp()
        val hasToken =
            AppUtils.stringIsNotEmpty(MySharedPreferences.getValueByKey(BaseApp.mContext, "token"))
        if (isTodayFirstStartApp && !hasToken) {
            MySharedPreferences.remove(BaseApp.mContext, "startAppTime")
        }

        if (isTodayFirstStartApp && hasToken) {
            // userInfo only leads to the free-lottery dialog when the server reports a positive
            // freeLotteryId.
            userInfo()
        }
    }

    /**
     * Runs the same first-start check as todayFirstStartApp, but only when the server's data
     * string equals "1"; any other value skips the check.
     */
    private fun showBasis() {
        OkUtil.getRequest("https://api.blindbox.example/basis/show", null, HashMap(), object :
            JsonCallback<ResponseBean<String>>(mActivity) {
            override fun onSuccess(result: Response<ResponseBean<String>>) {
                if (result.body().data.equals("1")) {
                    val isTodayFirstStartApp = AppStartUpUtils.isTodayFirstStartApp()
                    val hasToken =
                        AppUtils.stringIsNotEmpty(MySharedPreferences.getValueByKey(BaseApp.mContext, "token"))
                    if (isTodayFirstStartApp && !hasToken) {
                        MySharedPreferences.remove(BaseApp.mContext, "startAppTime")
                    }

                    if (isTodayFirstStartApp && hasToken) {
                        userInfo();
                    }
                }
            }
        })
    }

    private fun userInfo() {
        OkUtil.getRequestToken("https://api.blindbox.example/user/userInfo", null, "token", HashMap(), object :
            JsonCallback<ResponseBean<MineUserInfoBean>>(mActivity) {
            override fun onSuccess(result: Response<ResponseBean<MineUserInfoBean>>) {
                // Only a positive free-lottery id opens the dialog; zero or a negative id leaves
                // the screen unchanged.
                if (result.body().data.freeLotteryId.toInt() > 0) {
                    dialog();
                }
            }
        });
    }

    /**
     * The dialog is inflated fresh on each call with no parent view, and MyDialog receives 0 for
     * both of its numeric arguments.
     */
    private fun dialog() {
        val view = layoutInflater.inflate(R.layout.home_dialog, null)
        val dialog = MyDialog(mContext!!, 0, 0, view, R.style.DialogTheme)
        val button: Button = view.findViewById(R.id.mButton)
        val imageView: ImageView = view.findViewById(R.id.ivClose)

        button.setOnClickListener {
            // Posts the same FragmentEvent(1) as the llLuckBox header tile, so the dialog button
            // and that tile get the same handling wherever the event is received.
            sendEvent(FragmentEvent(1))
            dialog.dismiss()
        }

        imageView.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Holds the update dialog most recently shown; each fully granted permission request replaces
     * it with a new instance.
     */
    private var updateDialog: ShowUpdateApkDialog? = null
    /**
     * Asks for the four permissions together. PermissionX shows an explanation dialog for denied
     * ones and a go-to-settings dialog for permanently denied ones. The update dialog opens only
     * when all four are granted; any denial ends the flow with no dialog until updateApk runs
     * again.
     */
    private fun permission(version: VersionBean) {
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW)
        permissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES)
        PermissionX.init(activity)
            .permissions(permissions)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "需要您同意以下权限才能正常使用", "确定", "取消")
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(deniedList, "您需要在设置中手动允许必要的权限", "确定", "取消")
            }
            .request { allGranted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
                if (allGranted) {
                    updateDialog = ShowUpdateApkDialog.newInstance(version)
                    val transaction: FragmentTransaction =
                        this@HomeFragment.requireActivity().supportFragmentManager.beginTransaction()
                    // Adding the transaction to the back stack lets the back key remove the update
                    // dialog by popping this transaction.
                    transaction.addToBackStack(null)
                    updateDialog!!.show(transaction, "update")
                }
            }
    }

    /**
     * The adapter is created and given its header before it is attached, because the carousel,
     * notice and banner handlers find their views through mAdapter.headerLayout. Load-more is
     * turned off on both the refresh layout and the adapter because initDataList fetches the whole
     * list in one page.
     */
    override fun initView(view: View) {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout).setEnableLoadMore(false);
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setRefreshHeader(ClassicsHeader(mContext))

        mAdapter = HomeAdapter()
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            GridLayoutManager(mContext, 2)
        mAdapter?.setEnableLoadMore(false)
        mAdapter?.addHeaderView(getHeaderView())
        mAdapter?.setLoadMoreView(CustomLoadMoreView())
        // A zero change duration makes rows updated by setNewData redraw at once, with no change
        // animation.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).itemAnimator!!.changeDuration =
            0
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdapter
        mAdapter?.notifyDataSetChanged()

        // Spacing per side for RecyclerViewSpacesItemDecoration: 10 on the left and right and 5 on
        // the top and bottom, so horizontal gaps are twice the vertical ones.
        val map = HashMap<String, Int>()
        map["right_decoration"] = 10
        map["left_decoration"] = 10
        map["top_decoration"] = 5
        map["bottom_decoration"] = 5
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .addItemDecoration(RecyclerViewSpacesItemDecoration(map))
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            .setOnRefreshListener { refreshLayout ->
                bannerData()
                initDataList()
                // finishRefresh is called right after the two requests are issued, not in their
                // handlers, so the refresh header closes without waiting for the new data.
                refreshLayout.finishRefresh()
            }

        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val bundle = Bundle()
            // position indexes homeListBean, the same list initDataList last passed to setNewData,
            // so the id always comes from the list currently shown.
            bundle.putString("id", homeListBean[position].id)
            openActivity(ProductDetailsActivity::class.java, bundle)
        }
    }

    private fun saoyisao() {
        val qrConfig: QrConfig = QrConfig.Builder()
            .setDesText("(识别二维码)") //扫描框下文字
            .setShowDes(false) //是否显示扫描框下面文字
            .setBackImageRes(R.mipmap.back_white) //返回键
            .setShowLight(false) //显示手电筒按钮
            .setShowTitle(true) //显示Title
            .setShowAlbum(true) //显示从相册选择按钮
            .setCornerColor(Color.WHITE) //设置扫描框颜色
            .setLineColor(Color.WHITE) //设置扫描线颜色
            .setLineSpeed(2000) //设置扫描线速度
            .setScanType(3) //设置扫码类型（二维码，条形码，全部，自定义，默认为二维码）
            .setScanViewType(1) //设置扫描框类型（二维码还是条形码，默认为二维码）
            .setPlaySound(true) //是否扫描成功后bi~的声音
            .setTitleText("积分兑换") //设置Title文字
            .setTitleBackgroudColor(Color.parseColor("#12122B")) //设置Title颜色
            .setNeedCrop(false) //是否开启剪切
            .setTitleBackgroudColor(Color.parseColor("#12122B"))
            .setTitleTextColor(Color.WHITE)
            .setShowZoom(false) //是否手动调整焦距
            .setAutoZoom(false) //是否自动调整焦距
            .setFingerZoom(false) //是否双指调整焦距
            .setScreenOrientation(1) //设置扫描页面方向
            .setDoubleEngine(false) //是否开启双引擎识别（本地）
            .setAutoLight(false) //自动识别模式下是否自动开启闪光灯
            .setShowVibrator(false) //是否开启震动
            .setOpenAlbumText("选择要识别的二维码") //打开相册图片文件夹文本
            .create()
        // The scan result is accepted only when it has a type=1 segment followed by &code=; every
        // other content ends in the same toast.
        QrManager.getInstance().init(qrConfig).startScan(activity) { result ->
            // stringIsNotEmpty returns true when the content is present
            if (!AppUtils.stringIsNotEmpty(result.content)) {
                showToast("请扫描myCards的积分二维码,如有疑问请联系客服。")
                return@startScan
            }
            if (result.content.contains("type") && result.content.contains("code")) {
                // Example: "…?type=1&code=AB12" splits after "type=" into "1&code=AB12" and then
                // into ["1", "AB12"], so qrcodeInfo gets "AB12". Any text after the code stays
                // with it, so "type=1&code=AB12&x=9" gives "AB12&x=9". Without "type=", getOrNull
                // gives null, the list is empty and the toast shows.
                val strList = result.content.split("type=").getOrNull(1)?.split("&code=").orEmpty()
                // The size check comes first so strList[1] is never read when "&code=" is missing,
                // as in "type=1" alone.
                if (strList.size > 1 && strList[0] == "1") {
                    qrcodeInfo(strList[1])
                } else {
                    showToast("请扫描myCards的积分二维码,如有疑问请联系客服。")
                }
            } else {
                showToast("请扫描myCards的积分二维码,如有疑问请联系客服。")
            }
        }
    }

    /**
     * Sends {"code": code} as JSON to look the code up. It passes null where useQrcode passes
     * "token". An isUsed of 0 opens the success dialog with the point count; any other value opens
     * the already-used dialog.
     */
    private fun qrcodeInfo(code: String) {
        val map = HashMap<String, String>()
        map["code"] = code;
        val jsonStr = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://api.blindbox.example/user/qrcodeInfo",
            null,
            null,
            jsonStr,
            object : JsonCallback<ResponseBean<MineQrCodeInfoBean>>(mActivity) {
                override fun onSuccess(result: Response<ResponseBean<MineQrCodeInfoBean>>) {
                    if (result.body().data.isUsed == 0) {
                        qrCodeInfoOkDialog(result.body().data.integralCount, code);
                    } else {
                        qrCodeInfoNoDialog();
                    }
                }
            })
    }

    /**
     * Has only a close button; the layout supplies the message.
     */
    private fun qrCodeInfoNoDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_qrcode_info, null)
        val dialog = MyDialog(mContext!!, 0, 0, view, R.style.DialogTheme)
        val ivClose: ImageView = view.findViewById(R.id.ivClose)
        ivClose.setOnClickListener { dialog.dismiss() }
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Shows the points from the lookup and then redeems the code.
     */
    private fun qrCodeInfoOkDialog(integralCount: String, code: String) {
        val view = layoutInflater.inflate(R.layout.dialog_ok_qrcode_info, null)
        val dialog = MyDialog(mContext!!, 0, 0, view, R.style.DialogTheme)
        val ivClose: ImageView = view.findViewById(R.id.ivClose)
        val tvPoint: TextView = view.findViewById(R.id.tvPoint)
        tvPoint.setText("获得" + integralCount + "积分")
        ivClose.setOnClickListener { dialog.dismiss() }
        // Redemption is requested as soon as the dialog is built, before the user sees or closes
        // it, so closing the dialog does not affect it.
        useQrcode(code)
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Posts the same {"code": code} body as qrcodeInfo, this time passing "token" to
     * postRequestJson.
     */
    private fun useQrcode(code: String) {
        val map = HashMap<String, String>()
        map["code"] = code;
        val jsonStr = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://api.blindbox.example/user/useQrcode",
            null,
            "token",
            jsonStr,
            object : JsonCallback<ResponseBean<MineQrCodeInfoBean>>(mActivity) {
                override fun onSuccess(result: Response<ResponseBean<MineQrCodeInfoBean>>) {

                }
            })
    }

    /**
     * Shows the given text; btn_pos only dismisses the dialog.
     */
    private fun dialogNotice(content: String) {
        val view = layoutInflater.inflate(R.layout.home_notice_dialog, null)
        val dialog = MyDialog(mContext!!, 0, 0, view, R.style.DialogTheme)
        val tvMsg: TextView = view.findViewById(R.id.tvMsg)
        view.findViewById<TextView>(R.id.btn_pos).setOnClickListener { dialog.dismiss() }
        tvMsg.setText(content)
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * The header is inflated with no parent and handed to the adapter by initView. Tiles that need
     * a signed-in user check for a non-empty "token" and otherwise open LoginActivity with type
     * "true". rlPointsExchange reads it through getShardValue, while llInvite reads
     * MySharedPreferences directly.
     */
    private fun getHeaderView(): View {
        val view = layoutInflater.inflate(R.layout.item_home_hand_view, null)
        val rlPointsExchange: LinearLayout = view.findViewById(R.id.rlPointsExchange)
        val llLuckBox: LinearLayout = view.findViewById(R.id.llLuckBox)
        val llGoodLuckBox: LinearLayout = view.findViewById(R.id.llGoodLuckBox)

        val llInvite: LinearLayout = view.findViewById(R.id.llInvite)
        val llMerchants: LinearLayout = view.findViewById(R.id.llMerchants)
        val clPointsExchange: ConstraintLayout = view.findViewById(R.id.clPointsExchange)
        val clGoodsOnSale: ConstraintLayout = view.findViewById(R.id.clGoodsOnSale)
        val rlNotice: ConstraintLayout = view.findViewById(R.id.rlNotice)
        val tvNotice: MarqueeTextView = view.findViewById(R.id.mTextView)
        // The marquee text is read when the row is clicked, so the dialog shows the notice
        // newestNotice last wrote.
        rlNotice.setOnClickListener { v: View? -> dialogNotice(tvNotice.text.toString()) }

        rlPointsExchange.setOnClickListener {
            if (AppUtils.stringIsNotEmpty(getShardValue("token"))) {
                saoyisao()
            } else {
                val bundle = Bundle()
                bundle.putString("type", "true")
                openActivity(LoginActivity::class.java, bundle)
            }
        }

        llLuckBox.setOnClickListener {
            sendEvent(FragmentEvent(1))
        }

        // GoodLuckBoxActivity serves three header entries, told apart only by the "type" extra:
        // goodLuckBox here, and pointsExchange and goodsOnSale below.
        llGoodLuckBox.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type", "goodLuckBox")
            openActivity(GoodLuckBoxActivity::class.java, bundle)
        }

        llInvite.setOnClickListener {
            if (AppUtils.stringIsNotEmpty(MySharedPreferences.getValueByKey(mContext, "token"))) {
                openActivity(FreeLotteryActivity::class.java, null)
            } else {
                val bundle = Bundle()
                bundle.putString("type", "true")
                openActivity(LoginActivity::class.java, bundle)
            }
        }

        llMerchants.setOnClickListener {
            val bundle = Bundle()
            // BannerWebActivity receives a fixed id through the same "id" key that carousel uses
            // for banners with linkType 1.
            bundle.putString("id", "3")
            openActivity(BannerWebActivity::class.java, bundle)
        }

        clPointsExchange.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type", "pointsExchange")
            openActivity(GoodLuckBoxActivity::class.java, bundle)
        }

        clGoodsOnSale.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("type", "goodsOnSale")
            openActivity(GoodLuckBoxActivity::class.java, bundle)
        }
        return view
    }

    /**
     * Requests page 1 with up to 5 products of productType "1" for the header banner. An empty or
     * null rows list shows the placeholder image and text and hides the banner and its indicator;
     * a non-empty list does the reverse.
     */
    private fun bannerData() {
        val map = HashMap<String, String>()
        map["pageNum"] = "1"
        map["pageSize"] = "5"
        map["productType"] = "1"
        val jsonStr = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
            "https://api.blindbox.example/product/productList",
            null,
            null,
            jsonStr,
            object : JsonCallback<ResponseBean<List<HomeListBean>>>(mActivity) {
                override fun onSuccess(result: Response<ResponseBean<List<HomeListBean>>>) {
                    // The null check comes first so size is never read on a null list.
                    if (result.body().rows == null || result.body().rows.size == 0) {
                        mAdapter!!.headerLayout.findViewById<ImageView>(R.id.imageView16).visibility = View.VISIBLE
                        mAdapter!!.headerLayout.findViewById<TextView>(R.id.textView24).visibility = View.VISIBLE
                        mAdapter!!.headerLayout.findViewById<Banner<HomeListBean, HomeBoxBannerAdapter>>(R.id.mBannerGoodLuckBox).visibility = View.GONE
                        mAdapter!!.headerLayout.findViewById<CircleIndicator>(R.id.mCircleIndicator).visibility = View.GONE
                    } else {
                        mAdapter!!.headerLayout.findViewById<ImageView>(R.id.imageView16).visibility = View.GONE
                        mAdapter!!.headerLayout.findViewById<TextView>(R.id.textView24).visibility = View.GONE
                        mAdapter!!.headerLayout.findViewById<Banner<HomeListBean, HomeBoxBannerAdapter>>(R.id.mBannerGoodLuckBox).visibility = View.VISIBLE
                        mAdapter!!.headerLayout.findViewById<CircleIndicator>(R.id.mCircleIndicator).visibility = View.VISIBLE
                        // The banner is set up again on every call, including each
                        // pull-to-refresh, with a new adapter built from this response's rows and
                        // the fragment added as lifecycle observer each time.
                        mAdapter!!.headerLayout.findViewById<Banner<HomeListBean, HomeBoxBannerAdapter>>(R.id.mBannerGoodLuckBox)
                            .addBannerLifecycleObserver(this@HomeFragment)
                            .setIndicator(mAdapter!!.headerLayout.findViewById<CircleIndicator>(R.id.mCircleIndicator), false)
                            .setIndicatorSelectedWidth(BannerUtils.dp2px(5.0f))
                            .setAdapter(HomeBoxBannerAdapter(mContext!!, result.body().rows))
                            .setIndicatorSelectedColor(Color.parseColor("#FFFFFF"))
                            .setIndicatorNormalColor(Color.parseColor("#999999"))
                            .setOnBannerListener { data, pos ->
                                val bundle = Bundle()
                                // pos indexes the rows captured by this response, the same list
                                // given to HomeBoxBannerAdapter, so a click matches the product
                                // shown.
                                bundle.putString("id", result.body().rows[pos].id)
                                openActivity(ProductDetailsActivity::class.java, bundle)
                            }
                    }
                }
            })
    }

    /**
     * Fetches the newest version for platform=1 and compares it with the installed versionName.
     */
    private fun updateApk() {
        OkUtil.getRequest("https://api.blindbox.example/basis/newestVersion?platform=1", null, HashMap(), object :
            JsonCallback<ResponseBean<VersionBean>>(mActivity) {
            override fun onSuccess(result: Response<ResponseBean<VersionBean>>) {
                var packageInfo: PackageInfo? = null
                try {
                    // Flags 0 is enough here, because only versionName is read from the package
                    // info.
                    packageInfo = mContext!!.applicationContext.packageManager.getPackageInfo(mContext!!.packageName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }

                // Only a compareVersion result of exactly -1 starts the permission and update
                // flow; 0 or any other value does nothing.
                if (AppUtils.compareVersion(packageInfo!!.versionName, result.body().data.version) == -1) {
                    permission(result.body().data)
                }
            }
        })
    }

    /**
     * A reused field: initDataList overwrites pageNum and pageSize before each request, but since
     * the map is public and mutable, any other key put into it stays and is sent as well.
     */
    var mDataMap: MutableMap<String, String> = HashMap()
    private var mAdapter: HomeAdapter? = null
    /**
     * Written by initDataList and read by the grid's item click listener, so clicks always resolve
     * against the latest loaded list.
     */
    var homeListBean: List<HomeListBean> = ArrayList()
    private fun initDataList() {
        mDataMap["pageNum"] = "1"
        // One page of up to 1000 items stands in for paging, which matches the disabled load-more.
        mDataMap["pageSize"] = "1000"

        //转换成json串
        val jsonStr = Gson().toJson(mDataMap).toString()

        OkUtil.postRequestJson(
            "https://api.blindbox.example/product/productList",
            null,
            null,
            jsonStr,
            object : JsonCallback<ResponseBean<List<HomeListBean>>>(mActivity) {
                override fun onSuccess(result: Response<ResponseBean<List<HomeListBean>>>) {
                    // The list is replaced whole, not appended to, so a reload never duplicates
                    // rows.
                    homeListBean = result.body().rows;
                    mAdapter!!.setNewData(homeListBean)
                }
            })
    }

    /**
     * Starts as the literal "link" and becomes the link of the last carousel item with linkType 1
     * once carousel's response arrives.
     */
    var link: String = "link";
    private fun carousel() {
        OkUtil.getRequest("https://api.blindbox.example/basis/carousel", null, HashMap(), object :
            JsonCallback<ResponseBean<List<HomeBannerBean>>>(mActivity) {
            override fun onSuccess(result: Response<ResponseBean<List<HomeBannerBean>>>) {
                // Sets up the top carousel with rounded corners and its own new CircleIndicator,
                // unlike bannerData, which attaches the layout's indicator.
                mAdapter!!.headerLayout.findViewById<Banner<HomeBannerBean, HomeBannerAdapter>>(R.id.mBanner)
                    .addBannerLifecycleObserver(this@HomeFragment)
                    .setAdapter(HomeBannerAdapter(mContext!!, result.body().data))
                    .setBannerRound(5f)
                    .setIndicator(CircleIndicator(mContext))
                    .setIndicatorSelectedColor(Color.parseColor("#FFFFFF"))
                    .setIndicatorNormalColor(Color.parseColor("#999999"))

                // Each match overwrites link, so the last one wins: linkTypes [1, 2, 1] with links
                // a, b, c leave link as c.
                for (bean in result.body().data) {
                    if (bean.linkType == 1) {
                        link = bean.link
                    }
                }

                mAdapter!!.headerLayout.findViewById<Banner<HomeBannerBean, HomeBannerAdapter>>(R.id.mBanner)
                    .setOnBannerListener(OnBannerListener<HomeBannerBean?> { data, i ->
                        when (result.body().data[i].linkType) {
                            1 -> {
                                val bundle = Bundle()
                                bundle.putString("id", result.body().data[i].link)
                                openActivity(BannerWebActivity::class.java, bundle)
                            }
                            2 -> {
                                val bundle = Bundle()
                                bundle.putString("id", result.body().data[i].link)
                                openActivity(ProductDetailsActivity::class.java, bundle)
                            }
                            3 -> {
                                val bundle = Bundle()
                                bundle.putString("id", result.body().data[i].link)
                                openActivity(LuckyBoxDetailsActivity::class.java, bundle)
                            }
                            4 -> {
                                // Repeats the llInvite tile's rule: a non-empty token opens
                                // FreeLotteryActivity, otherwise LoginActivity opens with type
                                // "true".
                                if (AppUtils.stringIsNotEmpty(
                                        MySharedPreferences.getValueByKey(
                                            mContext,
                                            "token"
                                        )
                                    )
                                ) {
                                    openActivity(FreeLotteryActivity::class.java, null)
                                } else {
                                    val bundle = Bundle()
                                    bundle.putString("type", "true")
                                    openActivity(LoginActivity::class.java, bundle)
                                }
                            }
                        }
                    })
            }
        })
    }
}
