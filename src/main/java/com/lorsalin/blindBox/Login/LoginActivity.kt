/*
 * Runs the login screen, which offers three ways in: phone number with an SMS code, phone number
 * with a password, and WeChat authorization through the UMeng social SDK. All button clicks go
 * through one onClick dispatcher. Its state fields (agree, loginMode, newPass) decide which checks
 * run and which request goLogin sends. On window focus, shareUserId is filled from a clipboard
 * marker or from an IP lookup, then attached to phone-login and bind-phone requests. A successful
 * login stores token and userId in MySharedPreferences, opens FragmentCusActivity and pops other
 * activities; countDownTimer throttles code requests and is cancelled in onDestroy.
 */
package com.lorsalin.blindBox.Login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View

import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.LoginBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.ClipboardContentUtils
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.Utils.sendEvent
import com.lzy.okgo.model.Response
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {
    // Agreement checkbox state; both the WeChat button and the phone login refuse to proceed while
    // it is false.
    private var agree = false
    // Password visibility toggle: 1 means masked, 2 means shown as plain text.
    private var newPass = 1
    // Selects which field goLogin sends: 1 sends the password, 2 sends the verification code.
    private var loginMode = 2//默认验证码登陆，可切换密码登录
    // Read from the "type" intent extra; only the exact string "true" makes the back arrow simply
    // finish this screen.
    private var type = ""
    // Referrer id sent with login and bind requests; set in onWindowFocusChanged or by the
    // getIpUser callback, and left empty if neither yields a value.
    var shareUserId = ""
    override fun initView() {
        // The listener reads type when clicked, so assigning type after this line still takes
        // effect. Any type other than "true" returns to FragmentCusActivity and clears the rest of
        // the stack.
        mToolbar.setNavigationOnClickListener {
            if (type == "true") {
                finish()
            } else {
                openActivity(FragmentCusActivity::class.java)
                //杀死除首页外的其他页面栈收集Activity
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                sendEvent(FragmentEvent(0))
            }
        }
        type = intent.getStringExtra("type") ?: ""
        AppUtils.NoEnter(et_login_pass)
        AppUtils.NoEnter(et_login_phone)
        AppUtils.NoEnter(et_Obtain)
        rl_register_pass.setOnClickListener(this)
        tvObtainLogin.setOnClickListener(this)
        tvPassWordLogin.setOnClickListener(this)
        tv_obtain_verification.setOnClickListener(this)
        tv_forget_password.setOnClickListener(this)
        tvGoLogin.setOnClickListener(this)
        ivXuanZhong.setOnClickListener(this)
        ivLogin.setOnClickListener(this)
        // The span offsets are hard-coded against this exact text. Index 7 is the first 《 and
        // index 22 its closing 》, so span 7..23 covers the user-agreement title. Span 24..40 runs
        // from the second 《 to the end of the 40-character string. Editing the text means
        // recounting both ranges.
        val stringBuilder = SpannableStringBuilder("我已阅读并同意《My Cards潮玩用户协议》、《My Cards潮玩隐私政策》")
        stringBuilder.setSpan(
            TextAgreementClick(this),
            7, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        stringBuilder.setSpan(
            TextPrivacyClick(this),
            24, 40, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the default press background.
        tvUserAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvUserAgreement.highlightColor = resources.getColor(R.color.transparent)
        tvUserAgreement.text = stringBuilder
    }

    // Styles the agreement span blue without underline and opens WebActivity with a "title" extra
    // naming the user agreement.
    private class TextAgreementClick(var mActivity: Activity) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#0074CE")//更改字体颜色
            ds.isUnderlineText = false // 去掉下划线

        }

        override fun onClick(widget: View) {
            val intent = Intent(mActivity, WebActivity::class.java)
            intent.putExtra("title", "用户协议")
            mActivity.startActivity(intent)
        }
    }

    // Same as TextAgreementClick, but passes the privacy-policy title to WebActivity.
    private class TextPrivacyClick(var mActivity: Activity) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#0074CE")//更改字体颜色
            ds.isUnderlineText = false // 去掉下划线
        }

        override fun onClick(widget: View) {
            val intent = Intent(mActivity, WebActivity::class.java)
            intent.putExtra("title", "隐私政策")
            mActivity.startActivity(intent)
        }

    }

    // Single dispatcher for every view registered in initView, keyed by view id.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivLogin -> {
                if (!agree) {
                    showToast("请阅读并勾选下方协议")
                } else {
                    // WeChat login runs only after the agreement is ticked and the WeChat client
                    // is installed. The auth config is set before getPlatformInfo, and the result
                    // arrives later in authListener.
                    val mShareAPI = UMShareAPI.get(mContext)
                    if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                        val config = UMShareConfig()
                        config.isNeedAuthOnGetUserInfo(true)
                        mShareAPI.setShareConfig(config)
                        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener)

                    } else {
                        AppUtils.showToast("您的设备未安装微信客户端")
                    }

                }

            }
            R.id.rl_register_pass -> {
                // Flips between masked and plain-text password display and swaps the eye icon to
                // match.
                if (newPass == 1) {
                    newPass = 2
                    iv_register_pass.setImageResource(R.mipmap.login_zhengyan)
                    et_login_pass.transformationMethod = HideReturnsTransformationMethod.getInstance();
                } else {
                    newPass = 1
                    iv_register_pass.setImageResource(R.mipmap.login_biyan)
                    et_login_pass.transformationMethod = PasswordTransformationMethod.getInstance();
                }

            }
            R.id.tv_obtain_verification -> {
                // The phone must be non-empty and exactly 11 characters; a 10-digit entry gets the
                // "invalid number" toast. The timer starts before the request is sent, so the
                // button stays locked for 60 s even if the request fails.
                if (!AppUtils.stringIsNotEmpty(
                        et_login_phone.text.toString()
                    )
                ) {
                    showToast("请输入手机号")
                } else if (et_login_phone.text.toString().length != 11) {
                    showToast("请输入有效手机号")
                } else {
                    countDownTimer.start()
                    getAuthCode()
                }

            }
            R.id.tv_forget_password -> {
                var bundle = Bundle()
                bundle.putString("title", "忘记密码")
                openActivity(ForgetPassWordActivity::class.java, bundle)
            }
            // Switches to code mode. The password row becomes INVISIBLE (keeping its layout space)
            // and the forgot-password link is hidden.
            R.id.tvObtainLogin -> {
                loginMode = 2
                tvPassWordLogin.visibility = View.VISIBLE
                tvObtainLogin.visibility = View.GONE
                rlObtain.visibility = View.VISIBLE
                rlPassWord.visibility = View.INVISIBLE
                tv_forget_password.visibility = View.GONE
            }

            // Switches to password mode, mirroring the code-mode branch.
            R.id.tvPassWordLogin -> {
                loginMode = 1
                tvPassWordLogin.visibility = View.GONE
                tvObtainLogin.visibility = View.VISIBLE
                rlPassWord.visibility = View.VISIBLE
                rlObtain.visibility = View.INVISIBLE
                tv_forget_password.visibility = View.VISIBLE
            }
            R.id.ivXuanZhong -> {
                if (!agree) {
                    agree = true
                    ivXuanZhong.setImageResource(R.mipmap.xuanzhong)
                } else {
                    agree = false
                    ivXuanZhong.setImageResource(R.mipmap.weixuanzhong)
                }
            }
            R.id.tvGoLogin -> {
                // Checks run in this order: phone present, phone length 11, then the mode-specific
                // field, then the agreement box. Only the first failing check shows a toast. The
                // password format itself is decided by AppUtils.checkPassword.
                if (!AppUtils.stringIsNotEmpty(
                        et_login_phone.text.toString()
                    )
                ) {
                    showToast("请输入手机号")
                } else if (et_login_phone.text.toString().length != 11) {
                    showToast("请输入有效手机号")
                } else if (loginMode == 1) {
                    if (!AppUtils.stringIsNotEmpty(
                            et_login_pass.text.toString()
                        )
                    ) {
                        showToast("请输入密码")
                    } else if (!AppUtils.checkPassword(
                            et_login_pass.text.toString()
                        )
                    ) {
                        showToast("密码必须为6-18位")
                    } else if (!agree) {
                        showToast("请阅读并勾选下方协议")
                    } else {
                        goLogin()
                    }
                } else if (loginMode == 2) {
                    if (!AppUtils.stringIsNotEmpty(
                            et_Obtain.text.toString()
                        )
                    ) {
                        showToast("请输入验证码")
                    } else if (!agree) {
                        showToast("请阅读并勾选下方协议")
                    } else {
                        goLogin()
                    }

                }

            }

        }
    }

    // Runs each time the window gains focus, so the clipboard is re-read and shareUserId can be
    // replaced on every return to this screen. For clipboard text "abc myCardsId:42", split gives
    // ["abc ", "42"] and index 1 yields "42"; with a second marker, only the text between the two
    // markers is kept.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            val clipboardContent =
                ClipboardContentUtils.getClipboardContent(mContext)
            if (AppUtils.stringIsNotEmpty(clipboardContent)) {
                if (clipboardContent!!.contains("myCardsId:")) {
                    shareUserId = clipboardContent.split("myCardsId:")[1]
                } else {
                    getIpUser()
                }
            } else {
                getIpUser()
            }
        }
    }

    /**
     * 根据 IP 获取UserId
     * */
    private fun getIpUser() {
        // The IP lookup sends no parameters; the server infers the user from the request.
        val hashMap = HashMap<String, String>()
        OkUtil.getRequest(
            "https://api.shop.example/basis/getIpUser",
            null,
            hashMap,
            object : JsonCallback<ResponseBean<String>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<String>>) {
                    // An empty result leaves any existing shareUserId untouched.
                    if (AppUtils.stringIsNotEmpty(response.body().data)) {
                        shareUserId = response.body().data
                    }
                }
            })

    }

    /**
     * 第三方 授权登录
     * */
    private var authListener: UMAuthListener = object : UMAuthListener {
        // Only a completed authorization acts, passing the SDK's user map to tryLogin; cancel,
        // error and start callbacks do nothing.
        override fun onComplete(
            platform: SHARE_MEDIA,
            action: Int,
            data: MutableMap<String, String>
        ) {
            tryLogin(data)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
        }

        override fun onStart(platform: SHARE_MEDIA) {
        }

    }

    /**
     * 尝试登录
     * */
    private fun tryLogin(data: MutableMap<String, String>) {
        // Only openid is sent. The !! throws if the SDK map has no "openid" entry.
        var inputparams = HashMap<String, Any>()
        inputparams["openid"] = data["openid"]!!
        val json = Gson().toJson(inputparams)
        OkUtil.postRequestJson(
            "https://api.shop.example/tryLogin",
            null,
            null,
            json,
            object : JsonCallback<ResponseBean<LoginBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<LoginBean>>) {
                    // Code 201 opens BindPhoneActivity, carrying the WeChat profile fields and
                    // shareUserId when one is known. Any other code reaching onSuccess is handled
                    // as a finished login, storing token and userId before returning to
                    // FragmentCusActivity.
                    if (response.body().code == 201) {
                        var bundle = Bundle()
                        bundle.putString("openid", data["openid"])
                        bundle.putString("unionid", data["unionid"])
                        bundle.putString(
                            "profile_image_url",
                            data["profile_image_url"]
                        )
                        bundle.putString("name", data["name"])
                        if (AppUtils.stringIsNotEmpty(shareUserId)) {
                            bundle.putString("shareUserId", shareUserId)
                        }
                        openActivity(BindPhoneActivity::class.java, bundle)
                    } else {
                        MySharedPreferences.save(
                            mContext,
                            "token",
                            response.body().token
                        )
                        MySharedPreferences.save(
                            mContext,
                            "userId",
                            response.body().userInfo.userId
                        )
                        openActivity(FragmentCusActivity::class.java)
                        //杀死除首页外的其他页面栈收集Activity
                        ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                    }
                }
            })


    }


    /**
     * 获得验证码
     * */
    private fun getAuthCode() {
        // Sends the phone and a fixed authCodeType to the code endpoint. The server's msg is shown
        // as-is, whatever the outcome.
        val hashMap = HashMap<String, String>()
        hashMap["phone"] = et_login_phone.text.toString()
        hashMap["authCodeType"] = "0"
        val json = Gson().toJson(hashMap)
        OkUtil.postRequestJson(
            "https://api.shop.example/auth/getAuthCode",
            null,
            null,
            json,
            object : JsonCallback<ResponseBean<LoginBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<LoginBean>>) {
                    showToast(response.body().msg)
                }
            })

    }

    /**
     * 验证码 / 密码登录
     * */
    private fun goLogin() {
        // The body always has phone, plus exactly one of password or authCode depending on
        // loginMode, plus shareUserId only when it is non-empty.
        val hashMap = HashMap<String, String>()
        hashMap["phone"] = et_login_phone.text.toString()
        when (loginMode) {
            1 -> {
                hashMap["password"] = et_login_pass.text.toString()
            }
            2 -> {
                hashMap["authCode"] = et_Obtain.text.toString()
            }
        }
        if (AppUtils.stringIsNotEmpty(shareUserId)) {
            hashMap["shareUserId"] = shareUserId
        }
        val json = Gson().toJson(hashMap)
        OkUtil.postRequestJson(
            "https://api.shop.example/loginByApp",
            null,
            null,
            json,
            object : JsonCallback<ResponseBean<LoginBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<LoginBean>>) {
                    // The token is saved before userId, and both are saved before navigation, so
                    // the next screen can read them.
                    MySharedPreferences.save(
                        mContext,
                        "token",
                        response.body().token
                    )
                    MySharedPreferences.save(
                        mContext,
                        "userId",
                        response.body().userInfo.userId
                    )
                    openActivity(FragmentCusActivity::class.java)
                    //杀死除首页外的其他页面栈收集Activity
                    ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                }
            }
        )

    }

    // Releases the UMeng share instance and cancels the timer so onTick and onFinish no longer
    // touch this activity's views.
    override fun onDestroy() {
        super.onDestroy()
        UMShareAPI.get(this).release();
        countDownTimer.cancel()
    }

    // Counts down 60 000 ms in 1 000 ms ticks. Each tick disables the button and shows whole
    // seconds left; integer division truncates, so 59 500 ms shows "59秒".
    private val countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            tv_obtain_verification.isClickable = false//设置不可点击
            tv_obtain_verification.text = (millisUntilFinished / 1000).toString() + "秒"

        }

        // Restores the button label and makes it clickable again once the minute has passed.
        override fun onFinish() {
            tv_obtain_verification.text = "发送验证码"
            tv_obtain_verification.isClickable = true//重新获得点击

        }
    }

    // Supplies the layout that BaseActivity inflates for this screen.
    override fun getContentView(): Int {
        return R.layout.activity_login
    }

}
