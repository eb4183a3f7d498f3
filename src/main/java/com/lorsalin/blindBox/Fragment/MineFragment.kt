/*
 * Drives the app's account screen. On every resume it checks for a stored token: with one, it
 * fetches the profile, shop order counts, lottery order counts and customer-service details;
 * without one, it resets the view to a signed-out state. Two EasyNavigationBar tab rows and a set
 * of clickable views lead to order, address, points, invite, settings and profile screens, and
 * each route except settings runs the same token check that sends signed-out users to
 * LoginActivity. A QR scan path parses the scanned text, looks up the code, shows a result dialog
 * and redeems the code, then reloads the profile to refresh the balance. The avatar and
 * customerInfoBean fields are filled by network callbacks and read later by click handlers, so
 * those handlers depend on the requests having succeeded first.
 */
package com.lorsalin.blindBox.Fragment

import android.Manifest
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.bertsir.zbar.QrConfig
import cn.bertsir.zbar.QrManager

import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseFragment
import com.lorsalin.blindBox.Bean.MineCustomerInfoBean
import com.lorsalin.blindBox.Bean.MineQrCodeInfoBean
import com.lorsalin.blindBox.Bean.MineUserInfoBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Easynavigation.EasyNavigationBar
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.LuckyBox.LuckyOrderActivity
import com.lorsalin.blindBox.Mine.IntegralDetailsActivity
import com.lorsalin.blindBox.Mine.InviteRecordActivity
import com.lorsalin.blindBox.Mine.MineOrderActivity
import com.lorsalin.blindBox.Mine.PersonalInformationActivity
import com.lorsalin.blindBox.Mine.ReceivingAddressActivity
import com.lorsalin.blindBox.Mine.SettingActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.DownloadSaveImg
import com.lorsalin.blindBox.Utils.ImageUtil
import com.lzy.okgo.model.Response
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.dialog_ok_qrcode_info.view.*
import kotlinx.android.synthetic.main.frag_mine.*

@Suppress("DEPRECATION")
class MineFragment: BaseFragment(), View.OnClickListener {
    // Tab captions for the shop order row; index i lines up with index i of both order icon arrays
    // and with the when branch for position i in that row's tab listener.
    private val orderTabText = arrayOf("待付款","待发货","待收货", "已完成")
    // This array and the next one hold the same four drawables in the same order.
    private val orderNormalIcon = intArrayOf(R.mipmap.daifukuan, R.mipmap.daifahuo,  R.mipmap.daishouhuo, R.mipmap.yiwancheng)
    private val orderSelectIcon = intArrayOf(R.mipmap.daifukuan,  R.mipmap.daifahuo, R.mipmap.daishouhuo,  R.mipmap.yiwancheng)
    // Captions for the lottery order row, paired by index with the two lucky icon arrays.
    private val luckyTabText = arrayOf("待处理","待发货","待收货", "已回收")
    // Avatar URL from the last successful userInfo response; it stays empty until then, and the
    // llInfo branch forwards it only when it is non-empty.
    var avatar = ""
    private val luckyNormalIcon = intArrayOf(R.mipmap.daichuli, R.mipmap.lucky_daifahuo, R.mipmap.lucky_daishouhuo, R.mipmap.yihuishou)
    private val luckySelectIcon = intArrayOf(R.mipmap.daichuli, R.mipmap.lucky_daifahuo, R.mipmap.lucky_daishouhuo, R.mipmap.yihuishou)
    // Data from the customerInfo response; it stays null until that request succeeds, and the
    // customer-service click checks it before opening the dialog.
    var customerInfoBean : MineCustomerInfoBean? = null

    override fun getContentView(): Int {
        return R.layout.frag_mine
    }

    // Runs on each resume, so coming back from login, logout or any opened screen either re-sends
    // all four requests or clears the view.
    override fun onResume() {
        super.onResume()
        // The value stored under "token" is the only signed-in signal here, and it is read fresh
        // on every resume rather than cached in a field.
        val token = getShardValue("token")
        // Throughout this class, a true result from AppUtils.stringIsNotEmpty on the token is treated
        // as signed in, and the else branch is the signed-out path.
        if (AppUtils.stringIsNotEmpty(token)) {
            userInfo()
            orderStatics()
            lotteryOrderStatics()
            customerInfo()
            tvLogout.visibility = View.VISIBLE
        } else {
            // Signed-out reset: placeholder labels, the default avatar and cleared badge counts,
            // so data from an earlier session is not left on screen.
            tvUserName.text = "请登录"
            tvBalance.text = "积分余额：--"
            tvZhuLiZhi.text = "助力值余额：--"
            iv_head_portrait.setImageResource(R.mipmap.touxiang)
            orderEasyNavigationBar.clearAllMsgPoint()
            luckyNavigationBar.clearAllMsgPoint()
            tvLogout.visibility = View.GONE
        }
    }

    override fun lazyLoad() {

    }

    // Routes every clickable view to onClick and builds both tab rows; the rows differ only in
    // captions, icons and the status strings their listeners send.
    override fun initView(view: View) {
        tvAddress.setOnClickListener(this)
        tvIntegralDetails.setOnClickListener(this)
        tvPointsExchange.setOnClickListener(this)
        rlOrderAll.setOnClickListener(this)
        llInfo.setOnClickListener(this)
        tvLogout.setOnClickListener(this)
        tvCustomerService.setOnClickListener(this)
        tvInvite.setOnClickListener(this)
        iv_shezhi.setOnClickListener(this)
        orderEasyNavigationBar.titleItems(orderTabText)
                .normalIconItems(orderNormalIcon)
                .selectIconItems(orderSelectIcon)
                .iconSize(25)
                .tabTextSize(12) //tabText大小    单位sp
                .tabTextTop(5)
                .normalTextColor(Color.parseColor("#ffffff"))//tab未选中字体颜色
                .selectTextColor(Color.parseColor("#ffffff"))//tab选中字体颜色
                .scaleType(ImageView.ScaleType.CENTER_INSIDE)//图片缩放模式
                .lineHeight(1)//底部线高(dp)
                .lineColor(Color.parseColor("#12122B"))//底部线颜色
                .navigationBackground(Color.parseColor("#12122B"))//导航背景色
                .setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
                    // Maps the tapped order tab to an orderStatus extra: position 0 sends "0", 1
                    // sends "10", 2 sends "20" and 3 sends "30". When signed in it opens
                    // MineOrderActivity and returns false; when signed out it opens LoginActivity
                    // with type "true" and returns true.
                    override fun onTabSelectEvent(view: View, position: Int): Boolean {
                        val token = getShardValue("token")
                        if (AppUtils.stringIsNotEmpty(token)){
                            when (position) {
                                0 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","0")
                                    openActivity(MineOrderActivity::class.java, bundle)
                                }
                                1 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","10")
                                    openActivity(MineOrderActivity::class.java, bundle)
                                }
                                2 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","20")
                                    openActivity(MineOrderActivity::class.java, bundle)
                                }
                                3 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","30")
                                    openActivity(MineOrderActivity::class.java, bundle)
                                }
                            }
                            return false
                        }else{
                            val bundle = Bundle()
                            bundle.putString("type","true")
                            openActivity(LoginActivity::class.java, bundle)
                            return true
                        }
                    }
                    // Reselecting a tab opens nothing here and returns false.
                    override fun onTabReSelectEvent(view: View, position: Int): Boolean {
                        return false
                    }
                })
                .build()

        luckyNavigationBar.titleItems(luckyTabText)
                .normalIconItems(luckyNormalIcon)
                .selectIconItems(luckySelectIcon)
                .iconSize(25)
                .tabTextSize(12) //tabText大小    单位sp
                .tabTextTop(5)
                .normalTextColor(Color.parseColor("#ffffff"))//tab未选中字体颜色
                .selectTextColor(Color.parseColor("#ffffff"))//tab选中字体颜色
                .scaleType(ImageView.ScaleType.CENTER_INSIDE)//图片缩放模式
                .lineHeight(1)//底部线高(dp)
                .lineColor(Color.parseColor("#12122B"))//底部线颜色
                .navigationBackground(Color.parseColor("#12122B"))//导航背景色
                .setOnTabClickListener(object : EasyNavigationBar.OnTabClickListener {
                    // The lottery row uses its own status strings: position 0 sends "5", 1 sends
                    // "10", 2 sends "20" and 3 sends "40", each to LuckyOrderActivity. The
                    // signed-out path and the return values match the order row.
                    override fun onTabSelectEvent(view: View, position: Int): Boolean {
                        val token = getShardValue("token")
                        if (AppUtils.stringIsNotEmpty(token)){
                            when (position) {
                                0 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","5")
                                    openActivity(LuckyOrderActivity::class.java, bundle)
                                }
                                1 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","10")
                                    openActivity(LuckyOrderActivity::class.java, bundle)
                                }
                                2 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","20")
                                    openActivity(LuckyOrderActivity::class.java, bundle)
                                }
                                3 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","40")
                                    openActivity(LuckyOrderActivity::class.java, bundle)
                                }
                                4 -> {
                                    val bundle = Bundle()
                                    bundle.putString("orderStatus","30")
                                    openActivity(LuckyOrderActivity::class.java, bundle)
                                }
                            }
                            return false
                        }else{
                            val bundle = Bundle()
                            bundle.putString("type","true")
                            openActivity(LoginActivity::class.java, bundle)
                            return true
                        }
                    }
                    override fun onTabReSelectEvent(view: View, position: Int): Boolean {
                        return false
                    }
                })
                .build()
    }

    // Fetches the profile with an empty parameter map. On success it fills the nickname and both
    // balance labels, stores avatar and loads it as a circle into the header image. useQrcode also
    // calls it to refresh the balance after a code is redeemed.
    private fun userInfo() {
        val params: MutableMap<String, String> = HashMap()
        OkUtil.getRequestToken(
                "https://api.service.example/user/userInfo", null,"token", params,
                object : JsonCallback<ResponseBean<MineUserInfoBean>>(mActivity) {
                    override fun onSuccess(response: Response<ResponseBean<MineUserInfoBean>>) {
                        tvUserName.text = response.body().data.nickName
                        // Each label is a fixed prefix plus the raw field value; for example,
                        // remainIntegral 120 shows 积分余额：120.
                        tvBalance.text = "积分余额："+response.body().data.remainIntegral
                        tvZhuLiZhi.text = "助力值余额："+response.body().data.remainValidInvite
                        avatar = response.body().data.avatar
                        ImageUtil.imageLoadCircle(mContext, avatar, iv_head_portrait)
                    }

                })
    }

    // Sets badge counts on the first three order tabs from a response map keyed by the same
    // strings those tabs send ("0", "10", "20"). Each key must be present, because !! throws
    // NullPointerException on a missing one. The fourth tab gets no count from this call.
    private fun orderStatics() {
        OkUtil.postRequestJson(
                "https://api.service.example/order/orderStatics", null,"token", null,
                object : JsonCallback<ResponseBean<HashMap<String, Int>>>(mActivity) {
                    override fun onSuccess(response: Response<ResponseBean<HashMap<String, Int>>>) {
                        orderEasyNavigationBar.setMsgPointCount(0, response.body().data["0"]!!)
                        orderEasyNavigationBar.setMsgPointCount(1, response.body().data["10"]!!)
                        orderEasyNavigationBar.setMsgPointCount(2, response.body().data["20"]!!)
                    }

                })
    }
    // Same pattern for the lottery row, reading keys "5", "10" and "20" for positions 0 to 2.
    private fun lotteryOrderStatics() {
        OkUtil.postRequestJson(
                "https://api.service.example/lotteryOrder/orderStatics", null,"token", null,
                object : JsonCallback<ResponseBean<HashMap<String, Int>>>(mActivity) {
                    override fun onSuccess(response: Response<ResponseBean<HashMap<String, Int>>>) {
                        luckyNavigationBar.setMsgPointCount(0, response.body().data["5"]!!)
                        luckyNavigationBar.setMsgPointCount(1, response.body().data["10"]!!)
                        luckyNavigationBar.setMsgPointCount(2, response.body().data["20"]!!)
                    }

                })
    }


    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // Every branch except iv_shezhi repeats the token check and falls back to LoginActivity
        // with type "true"; settings opens without a token.
        when(v.id){
            R.id.rlOrderAll->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    val bundle = Bundle()
                    // Here the extra holds the literal text "orderStatus" rather than one of the
                    // numeric status strings the tabs send.
                    bundle.putString("orderStatus","orderStatus")
                    openActivity(MineOrderActivity::class.java, bundle)
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
            R.id.tvAddress->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    val bundle = Bundle()
                    // The address screen receives type "mine" from this entry point.
                    bundle.putString("type","mine")
                    openActivity(ReceivingAddressActivity::class.java,bundle)
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
            R.id.tvIntegralDetails->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    openActivity(IntegralDetailsActivity::class.java,null)
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
            R.id.tvPointsExchange->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    // Points exchange starts a QR scan instead of opening a screen.
                    saoyisao()
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
            R.id.tvInvite->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    openActivity(InviteRecordActivity::class.java,null)
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
            R.id.tvLogout->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    // Logout goes through the server; the local token and userId are removed only
                    // inside logout's success callback.
                    logout()
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }

            }
            R.id.iv_shezhi->{
                openActivity(SettingActivity::class.java,null)

            }
            R.id.llInfo->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    val bundle = Bundle()
                    // Passes the name currently shown in the header, which is the server nickname
                    // once userInfo has succeeded and "请登录" before that.
                    bundle.putString("userName",tvUserName.text.toString())
                    if (AppUtils.stringIsNotEmpty(avatar)){
                        bundle.putString("avatar",avatar)
                    }
                    openActivity(PersonalInformationActivity::class.java,bundle)
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }


            }
            R.id.tvCustomerService->{
                val token = getShardValue("token")
                if (AppUtils.stringIsNotEmpty(token)){
                    // Returns without a dialog when this test passes. showMessageWeChat
                    // dereferences customerInfoBean with !!, so it must run only after
                    // customerInfo has stored a value.
                    if (AppUtils.allFieldIsNULL(customerInfoBean)){
                        return
                    }
                    showMessageWeChat()
                }else{
                    val bundle = Bundle()
                    bundle.putString("type","true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }

        }
    }

    // On success it shows the server message, removes token and userId from shared storage and
    // opens LoginActivity with type "false", while every signed-out branch passes "true". Nothing
    // is removed outside onSuccess, so the stored token stays unless that callback runs.
    private fun logout(){
        val params: MutableMap<String, String> = HashMap()
        OkUtil.getRequestToken(
                "https://api.service.example/logout", null,"token", params,
                object : JsonCallback<ResponseBean<Any>>(mActivity) {
                    override fun onSuccess(response: Response<ResponseBean<Any>>) {
                        showToast(response.body().msg)
                        removeShardValue("token")
                        removeShardValue("userId")
                        val bundle = Bundle()
                        bundle.putString("type","false")
                        openActivity(LoginActivity::class.java, bundle)

                    }

                })
    }

    // Builds the scanner configuration with title 积分兑换 and album picking enabled, then starts a
    // scan. The result callback accepts only content containing a type=1&code= pair.
    private fun saoyisao() {
        val config = QrConfig.Builder()
                .setDesText("(识别二维码)")//扫描框下文字
                .setShowDes(false)//是否显示扫描框下面文字
                .setBackImageRes(R.mipmap.back_white)
                .setShowLight(false)//显示手电筒按钮
                .setShowTitle(true)//显示Title
                .setShowAlbum(true)//显示从相册选择按钮
                .setCornerColor(Color.WHITE)//设置扫描框颜色
                .setLineColor(Color.WHITE)//设置扫描线颜色
                .setLineSpeed(2000)//设置扫描线速度
                .setScanType(3)//设置扫码类型
                .setScanViewType(1)//设置扫描框类型
                .setPlaySound(true)//是否扫描成功后bi~的声音
                .setTitleText("积分兑换")//设置Tilte文字
                .setTitleBackgroudColor(Color.parseColor("#12122B"))//设置状态栏颜色
                .setNeedCrop(false)//是否截取扫描框内的图片再解析
                .setTitleBackgroudColor(Color.parseColor("#12122B"))//状态栏颜色，见上
                .setTitleTextColor(Color.WHITE)//Titile颜色
                .setShowZoom(false)//显示滚动条缩放，可以调节摄像头的焦距
                .setAutoZoom(false)//自动缩放
                .setFingerZoom(false)//双指缩放
                .setScreenOrientation(1)//设置屏幕的方向
                .setDoubleEngine(false)//双识别，同时识别条形码与二维码
                .setAutoLight(false)//环境过暗，自动打开灯光
                .setShowVibrator(false)//扫码成功震动
                .setOpenAlbumText("选择要识别的二维码")//打开相册的文字
                .create()
        // startScan receives the host activity, and the lambda receives the scan result, whose
        // content is tested for emptiness before any parsing.
        QrManager.getInstance().init(config).startScan(activity) {
            if (AppUtils.stringIsNotEmpty(it.content)){
                val content = it.content
                // Example: "x?type=1&code=AB12" splits on "type=" into ["x?", "1&code=AB12"], then
                // on "&code=" into ["1", "AB12"], so qrcodeInfo("AB12") runs. With type=2, or with
                // no "&code=" after the type, the toast is shown instead.
                if (content.contains("type")&& content.contains("code")){
                    val data = it.content.split("type=")
                    // This content shadows the outer string. It is empty when "type" occurs
                    // without "type=", and the size check below then leads to the toast.
                    val content = if (data.size > 1) data[1].split("&code=") else emptyList()
                    if (content.size > 1 && content[0]=="1"){
                        qrcodeInfo(content[1])
                    }else{
                        showToast("请扫描myCards的积分二维码,如有疑问请联系客服。")
                    }

                }else{
                    showToast("请扫描myCards的积分二维码,如有疑问请联系客服。")
                }
            }else{
                showToast("请扫描myCards的积分二维码,如有疑问请联系客服。")
            }
        }
    }

    // Sends {"code": code} as JSON, passing null in the argument where other calls pass "token".
    // An isUsed value of 0 leads to the success dialog with integralCount; any other value shows
    // the dialog_qrcode_info layout.
    private fun qrcodeInfo(code: String) {
        val map: MutableMap<String, String> = HashMap()
        map["code"] = code
        val json = Gson().toJson(map).toString()

        OkUtil.postRequestJson(
                "https://api.service.example/user/qrcodeInfo", null,null, json,
                object : JsonCallback<ResponseBean<MineQrCodeInfoBean>>(mActivity) {
                    override fun onSuccess(response: Response<ResponseBean<MineQrCodeInfoBean>>) {
                        val isUsed = response.body().data.isUsed
                        if (isUsed == 0){
                            qrCodeInfoOkDialog(response.body().data.integralCount,code)
                        }else{
                            qrCodeInfoNoDialog()
                        }
                    }

                })
    }

    // Shows the dialog_qrcode_info layout with only a close button; nothing is redeemed on this
    // path.
    private fun qrCodeInfoNoDialog(){
        val contentView: View = layoutInflater.inflate(R.layout.dialog_qrcode_info, null)
        val dialog = MyDialog(mContext!!, 0, 0, contentView, R.style.DialogTheme)//创建Dialog并设置样式主题
        val ivClose: ImageView = contentView.findViewById(R.id.ivClose)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCancelable(true) //可以取消
        dialog.show()
    }

    // Sets the caption from the server's integralCount; for example, "50" gives 获得50积分. It calls
    // useQrcode before show, so the code is redeemed as soon as the dialog is built, not when the
    // user closes it.
    private fun qrCodeInfoOkDialog(integralCount: String, code: String) {
        val contentView: View = layoutInflater.inflate(R.layout.dialog_ok_qrcode_info, null)
        val dialog = MyDialog(mContext!!, 0, 0, contentView, R.style.DialogTheme)//创建Dialog并设置样式主题
        val ivClose: ImageView = contentView.findViewById(R.id.ivClose)
        contentView.tvCancel.text = "获得${integralCount}积分"
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        useQrcode(code)
        dialog.setCancelable(true) //可以取消
        dialog.show()
    }

    // Posts the same {"code": code} body, this time with the "token" argument. Success ignores the
    // response body and calls userInfo, so the header balance shows the redeemed points.
    private fun useQrcode(code: String) {
        val map: MutableMap<String, String> = HashMap()
        map["code"] = code
        val json = Gson().toJson(map).toString()
        OkUtil.postRequestJson(
                "https://api.service.example/user/useQrcode", null,"token", json,
                object : JsonCallback<ResponseBean<MineQrCodeInfoBean>>(mActivity) {
                    override fun onSuccess(response: Response<ResponseBean<MineQrCodeInfoBean>>) {
                        userInfo()
                    }
                })
    }

    // Uses getRequest, which takes no token argument; on success it only stores the data for
    // showMessageWeChat.
    private fun customerInfo() {
        val params: MutableMap<String, String> = HashMap()
        OkUtil.getRequest(
                "https://api.service.example/basis/customerInfo", null, params,
                object : JsonCallback<ResponseBean<MineCustomerInfoBean>>(mActivity) {
                    override fun onSuccess(response: Response<ResponseBean<MineCustomerInfoBean>>) {
                        customerInfoBean = response.body().data
                    }

                })

    }

    @SuppressLint("MissingInflatedId")
    private fun showMessageWeChat(){
        val contentView: View = layoutInflater.inflate(R.layout.dialog_message_we_chat, null)
        val dialog = MyDialog(mContext!!, 0, 0, contentView, R.style.DialogTheme)//创建Dialog并设置样式主题
        val tvCustomerWechat: TextView = contentView.findViewById(R.id.tvCustomerWechat)
        val tvCopy: TextView = contentView.findViewById(R.id.tvCopy)
        val btnNeg: TextView = contentView.findViewById(R.id.btn_neg)
        btnNeg.setOnClickListener {
            dialog.dismiss()
        }
        val rlQrCode: RelativeLayout = contentView.findViewById(R.id.rlQrCode)
        tvCopy.setOnClickListener {
            AppUtils.copy(tvCustomerWechat.text.toString(), mContext)
        }
        val ivQrCodeWe: ImageView = contentView.findViewById(R.id.ivQrCodeWe)
        val btnPos: TextView = contentView.findViewById(R.id.btn_pos)
        tvCustomerWechat.text = customerInfoBean!!.customerPhone
        ImageUtil.imageLoad(mContext, customerInfoBean!!.customerImage, ivQrCodeWe)
        btnPos.setOnClickListener {
            // The permission request finishes later, in its callback, while dismiss below runs
            // right after the request starts. The save runs only when every requested permission
            // is granted, using a bitmap taken from rlQrCode at that moment.
            PermissionX.init(activity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onExplainRequestReason { scope, deniedList ->
                        scope.showRequestReasonDialog(deniedList, "需要您同意以下权限才能正常使用","确定", "取消")
                    }
                    .onForwardToSettings { scope, deniedList ->
                        scope.showForwardToSettingsDialog(deniedList, "您需要在设置中手动允许必要的权限","确定", "取消")
                    }
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            DownloadSaveImg.downloadSaveImg(activity, AppUtils.getViewBitmap(rlQrCode))
                        } }
            dialog.dismiss()
        }
        dialog.setCancelable(true) //可以取消
        dialog.show()

    }

}
