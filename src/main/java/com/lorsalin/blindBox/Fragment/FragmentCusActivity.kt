/*
 * Main screen that hosts fragments behind a bottom navigation bar and, until the user accepts the
 * terms, shows a consent dialog. initView builds the bar from the tab text, the two icon arrays
 * and the fragment list, then checks the agreement flag in MyPreferences. In the dialog, the
 * clickable spans open WebActivity, the negative button finishes the activity, and the positive
 * button saves the flag and starts push setup. EventBus delivers FragmentEvent to switch tabs.
 * Back presses go to BackHandlerHelper first, then need a second press within one second to exit.
 */
package com.lorsalin.blindBox.Fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.CallBack.DialogCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Easynavigation.EasyNavigationBar
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Login.WebActivity
import com.lorsalin.blindBox.Push.PushHelper
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.BackHandlerHelper
import com.lorsalin.blindBox.Utils.MyPreferences
import com.lzy.okgo.model.Response
import com.tencent.tauth.Tencent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils

import java.util.ArrayList
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页，带底部导航栏
 */
class FragmentCusActivity : BaseActivity() {

    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always toast.
     */
    private var lastBackPress: Long = 0
    /**
     * Fragments in tab order; index i must line up with tabText[i], both icon arrays and
     * FragmentEvent.message values. Entries are only ever appended, never cleared.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    /**
     * A var so showBasis can swap in a two-label array.
     */
    private var tabText = arrayOf("首页", "LUCKY盒", "我的")

    //icon
    private var normalIcon = intArrayOf(
        R.mipmap.home_fill,
        R.mipmap.lucky_fill, R.mipmap.mine_fill
    )
    /**
     * Parallel to normalIcon and tabText; all three arrays must stay the same length as fragments.
     */
    private var selectIcon = intArrayOf(
        R.mipmap.home,
        R.mipmap.lucky, R.mipmap.mine
    )

    override fun useEventBus(): Boolean {
        return true
    }

    override fun getContentView(): Int {
        return R.layout.activity_fragment_cus
    }

    override fun initView() {
        //初始化底部切换按钮
        initNavigationBar()
        // The flag is only set by the dialog's positive button, so the dialog reappears on every
        // launch until the user agrees.
        if (!MyPreferences.getInstance(this).hasAgreePrivacyAgreement()) {
            showProtocol()
        }
    }

    /**
     * 初始化底部导航栏
     */
    private fun initNavigationBar() {
        // Order fixes the tab indexes: 0 home, 1 lucky box, 2 mine.
        fragments.add(HomeFragment())
        fragments.add(LuckyBoxFragment())
        fragments.add(MineFragment())
        val navigationBar = findViewById<EasyNavigationBar>(R.id.navigationBar)
        // Reads the current field values, so the labels, icons and fragments must already be
        // filled in before build().
        navigationBar.titleItems(tabText)
            .normalIconItems(normalIcon)
            .selectIconItems(selectIcon)
            .fragmentList(fragments)
            .iconSize(30)
            .tabTextSize(12)
            .tabTextTop(5)
            .normalTextColor(resources.getColor(R.color.item_text_color_hui))
            .scaleType(ImageView.ScaleType.CENTER_INSIDE)
            .selectTextColor(Color.parseColor("#00D2FF"))
            .navigationBackground(Color.parseColor("#12122B"))
            .lineHeight(1)
            .lineColor(Color.parseColor("#12122B"))
            .fragmentManager(supportFragmentManager)
            .canScroll(false)
            .build()
    }


    /**
     * Same builder chain as initNavigationBar, so it picks up whatever arrays showBasis has just
     * assigned.
     */
    private fun showNavigationBar() {
        val navigationBar = findViewById<EasyNavigationBar>(R.id.navigationBar)
        navigationBar.titleItems(tabText)
            .normalIconItems(normalIcon)
            .selectIconItems(selectIcon)
            .fragmentList(fragments)
            .iconSize(30)
            .tabTextSize(12)
            .tabTextTop(5)
            .normalTextColor(resources.getColor(R.color.item_text_color_hui))
            .scaleType(ImageView.ScaleType.CENTER_INSIDE)
            .selectTextColor(Color.parseColor("#00D2FF"))
            .navigationBackground(Color.parseColor("#12122B"))
            .lineHeight(1)
            .lineColor(Color.parseColor("#12122B"))
            .fragmentManager(supportFragmentManager)
            .canScroll(false)
            .build()
    }

    private fun showBasis() {
        val params:MutableMap<String,String> = HashMap()
        OkUtil.getRequest("https://api.example/basis/show", null, params, object : DialogCallback<ResponseBean<String?>>(mActivity) {
            override fun onSuccess(response: Response<ResponseBean<String?>>) {
                // Only the exact string "1" picks the three-tab layout; any other value, including
                // null, drops the lucky box tab. For example, data "0" gives tabs 首页 and 我的 with
                // Home and Mine fragments.
                if (response.body().data == "1") { // 显示
                    fragments.add(HomeFragment())
                    fragments.add(LuckyBoxFragment())
                    fragments.add(MineFragment())
                    tabText = arrayOf("首页", "LUCKY盒", "我的")
                    selectIcon = intArrayOf(
                        R.mipmap.home,
                        R.mipmap.lucky, R.mipmap.mine
                    )
                    normalIcon = intArrayOf(
                        R.mipmap.home_fill,
                        R.mipmap.lucky_fill, R.mipmap.mine_fill
                    )
                } else {
                    fragments.add(HomeFragment())
                    fragments.add(MineFragment())
                    tabText = arrayOf("首页", "我的")
                    selectIcon = intArrayOf(
                        R.mipmap.home,
                        R.mipmap.mine
                    )
                    normalIcon = intArrayOf(
                        R.mipmap.home_fill,
                        R.mipmap.mine_fill
                    )
                }
                // Runs only inside onSuccess, so the bar is rebuilt only after a successful
                // response and after the arrays have been replaced.
                showNavigationBar()
            }
        })
    }

    private fun showProtocol() {
        val view = layoutInflater.inflate(R.layout.dialog_show_protocol, null)
        // Throws if mContext is null.
        val dialog = MyDialog(mContext!!, 0, 0, view, R.style.DialogTheme)
        val tvMsg = view.findViewById<TextView>(R.id.tvMsg)
        val btnNeg = view.findViewById<TextView>(R.id.btn_neg)
        val btnPos = view.findViewById<TextView>(R.id.btn_pos)
        // Declining closes the activity, so the screen cannot be used without agreeing.
        btnNeg.setOnClickListener { finish() }
        // The flag is saved before the SDK init, so the next launch skips the dialog even if the
        // init fails.
        btnPos.setOnClickListener {
            MyPreferences.getInstance(applicationContext).setAgreePrivacyAgreement(true)
            initUmengSDK()
            dialog.dismiss()
        }
        val msg = "请您仔细阅读并理解我们的《服务协议》和《隐私政策》,包括但不限于收集您的设备和个人信息。点击“同意”开始接受我们的服务。"
        val spannableString = SpannableStringBuilder(msg)
        // Offsets index into msg: 12..18 covers 《服务协议》 and 19..25 covers 《隐私政策》, both brackets
        // included. Any change to the wording of msg must move these numbers.
        spannableString.setSpan(TextAgreementClick(this), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(TextPrivacyClick(this), 19, 25, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // ClickableSpan taps only fire with LinkMovementMethod set; the transparent highlight
        // hides the pressed background.
        tvMsg.movementMethod = LinkMovementMethod.getInstance()
        tvMsg.highlightColor = resources.getColor(R.color.transparent)
        tvMsg.text = spannableString
        // Dismissing by back or by touching outside leaves the flag unset and skips initUmengSDK,
        // so the dialog shows again next launch.
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Opens WebActivity with the title extra 用户协议, and draws the link in cyan without an
     * underline.
     */
    private class TextAgreementClick(var mActivity: Activity) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(mActivity, WebActivity::class.java)
            intent.putExtra("title", "用户协议")
            mActivity.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#52EFFF")
            ds.isUnderlineText = false
        }
    }

    /**
     * Same as TextAgreementClick, but passes the title 隐私政策.
     */
    private class TextPrivacyClick(var mActivity: Activity) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#52EFFF")
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            val intent = Intent(mActivity, WebActivity::class.java)
            intent.putExtra("title", "隐私政策")
            mActivity.startActivity(intent)
        }
    }

    /**
     * Called only after consent. preInit runs on the calling thread; the full init is moved off
     * the main thread only in the main process.
     */
    private fun initUmengSDK() {
        UMConfigure.setLogEnabled(true)
        PushHelper.preInit(this)

        if (UMUtils.isMainProgress(this)) {
            Thread {
                // 在子线程中初始化，避免阻塞主线程
                PushHelper.init(applicationContext)
                // Only reached in the main-process branch; other processes skip this call.
                Tencent.setIsPermissionGranted(true)
            }.start()
        } else {
            // 非主进程中直接调用init
            PushHelper.init(applicationContext)
        }
    }

    /**
     * MAIN mode is needed because selectTab touches views. event.message is a tab index into
     * fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FragmentEvent) {
        val navigationBar = findViewById<EasyNavigationBar>(R.id.navigationBar)
        navigationBar.selectTab(event.message, true)
    }

    /**
     * 退出
     */
    override fun onBackPressed() {
        // BackHandlerHelper gets the press first; the exit logic runs only when it returns false.
        if (!BackHandlerHelper.handleBackPress(this)) {
            // Example: a press at t=5000 toasts and stores 5000; a press at 5800 (800 ms later)
            // exits, but one at 6200 toasts again and stores 6200.
            if (System.currentTimeMillis() - lastBackPress < 1000) {
                super.onBackPressed()
            } else {
                lastBackPress = System.currentTimeMillis()
                showToast("再按一次退出应用")
            }
        }
    }
}
