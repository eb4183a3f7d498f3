/*
 * Lets a user sign up with a phone number, a password typed twice and an SMS code, then saves the
 * returned token and moves to FragmentCusActivity. A single onClick handles every tappable view
 * and routes taps by view id. The code button checks the number, then starts both a 60-second
 * countdown and the code request. The register button runs a chain of checks before goRegister
 * posts the form. The agree flag and the newPass/newOkPass toggles are read and written only by
 * onClick, and onDestroy cancels the countdown.
 */
package com.lorsalin.blindBox.Login

import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.LoginBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.Utils.PassWordCheckUtils
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_register.*

import java.util.HashMap

class RegisterActivity : BaseActivity(),View.OnClickListener{
    /**
     * Sends all seven clickable views to this activity's onClick, so each view wired here needs a
     * branch in its when or its taps do nothing; the toolbar's back arrow only closes the screen.
     */
    override fun initView() {
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        tvObtainVerification.setOnClickListener(this)
        tvGoRegister.setOnClickListener(this)
        rl_register_pass.setOnClickListener(this)
        rl_ok_register_pass.setOnClickListener(this)
        rlXuanZhong.setOnClickListener(this)
        tvUserAgreement.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
    }

    override fun getContentView(): Int {
        return R.layout.activity_register
    }

    /**
     * Whether the agreement box is ticked; it starts false, only rlXuanZhong flips it, and
     * registration is refused while it is false.
     */
    private var agree:Boolean = false

    override fun onClick(v: View) {
        when (v.id) {
            // Each tap flips agree and swaps the checkbox image to match, so the icon and the flag
            // stay in step.
            R.id.rlXuanZhong -> {
                if (!agree){
                    agree = true
                    ivXuanZhong.setImageResource(R.mipmap.xuanzhong)
                }else{
                    agree = false
                    ivXuanZhong.setImageResource(R.mipmap.weixuanzhong)
                }
            }
            //用户协议
            R.id.tvUserAgreement -> {
                // WebActivity chooses which protocol to fetch by matching this exact title string,
                // so the text must stay identical to its branch there; the privacy branch below
                // works the same way.
                val bundle = Bundle()
                bundle.putString("title","用户协议")
                openActivity(WebActivity::class.java,bundle)
            }
            //隐私政策
            R.id.tvPrivacy -> {
                val bundle = Bundle()
                bundle.putString("title","隐私政策")
                openActivity(WebActivity::class.java,bundle)
            }
            //获取验证码
            R.id.tvObtainVerification ->{
                // A false result from stringIsNotEmpty leads to the enter-number prompt, so the rest
                // of this chain only runs for a non-empty number.
                if(!AppUtils.stringIsNotEmpty(et_register_phone.text.toString())){
                    showToast("请输入手机号")
                }else if(et_register_phone.text.toString().length!=11){
                    showToast("请输入有效手机号")
                }else{
                    // The countdown starts before the request and whatever its outcome, so the
                    // button stays locked for 60 seconds even if sending fails.
                    countDownTimer.start()
                    getAuthCode()
                }
            }
            //注册
            R.id.tvGoRegister ->{
                // Checks run in order and stop at the first failure, so only one toast appears:
                // number present, exactly 11 characters, password passes checkPassword and then
                // isLetterDigit, both password fields equal, agreement ticked.
                if(!AppUtils.stringIsNotEmpty(et_register_phone.text.toString())){
                    showToast("请输入手机号")
                }else if(et_register_phone.text.toString().length!=11){
                    showToast("请输入有效手机号码")
                }else if(!AppUtils.checkPassword(et_register_pass.text.toString())){
                    showToast("密码必须为6-18位")
                }else if(!PassWordCheckUtils.isLetterDigit(et_register_pass.text.toString())){
                    showToast("密码必须包含数字以及字母")
                }else if(et_register_pass.text.toString() != et_ok_register_pass.text.toString()){
                    showToast("两次密码不一致")
                }else if(!agree){
                    showToast("请同意《My Cards潮玩用户协议》、《My Cards潮玩隐私政策》")
                }else{
                    goRegister()
                }
            }
            //密码
            R.id.rl_register_pass ->{
                // A value of 1 means the field is masked; the tap switches to 2 and
                // HideReturnsTransformationMethod, which shows the text as typed, while the else
                // branch masks it again and resets to 1.
                if(newPass==1){
                    newPass =2
                    iv_register_pass.setImageResource(R.mipmap.login_zhengyan)
                    et_register_pass.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }else{
                    newPass =1
                    iv_register_pass.setImageResource(R.mipmap.login_biyan)
                    et_register_pass.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }

            //确认密码
            R.id.rl_ok_register_pass ->{
                // Same toggle as above with its own counter, so the confirm field can be shown or
                // hidden on its own.
                if(newOkPass==1){
                    newOkPass =2
                    iv_ok_register_pass.setImageResource(R.mipmap.login_zhengyan)
                    et_ok_register_pass.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                }else{
                    newOkPass =1
                    iv_ok_register_pass.setImageResource(R.mipmap.login_biyan)
                    et_ok_register_pass.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }
        }
    }

    /**
     * Ticks once per second for 60 seconds; integer division turns the remaining milliseconds into
     * whole seconds, e.g. 42700 ms shows 42秒.
     */
    private val countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Set on every tick so the code button stays unclickable until onFinish restores it.
            tvObtainVerification.isClickable = false
            tvObtainVerification.text =  ((millisUntilFinished / 1000)).toString() + "秒"
        }

        override fun onFinish() {
            tvObtainVerification.text = "发送验证码"
            tvObtainVerification.isClickable = true
        }
    }

    /**
     * Eye-icon state for the two password fields, flipped between 1 and 2 by onClick; 2 means the
     * text is currently shown.
     */
    private var newPass = 1
    private var newOkPass = 1

    //注册
    private fun goRegister() {
        // Posts phone, password and the code typed into et_obtain as one JSON object; the code is
        // not checked locally, so an empty code is still sent.
        val map = HashMap<String, String>()
        map["phone"] = et_register_phone.text.toString()
        map["password"] = et_register_pass.text.toString()
        map["authCode"] = et_obtain.text.toString()
        val json = Gson().toJson(map)

        // Only success is handled here; any other outcome is left to JsonCallback.
        OkUtil.postRequestJson("https://api.blindbox.example/loginByApp",null,null, json,
            object : JsonCallback<ResponseBean<LoginBean>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<LoginBean>>) {
                    // The token from the response body is stored under the key "token" before
                    // navigating, so screens opened afterwards can read it.
                    MySharedPreferences.save(
                        mContext,
                        "token",
                        response.body().token
                    );//token
                    openActivity(FragmentCusActivity::class.java)
                    // After FragmentCusActivity is opened, ActivityUtils is asked to pop every
                    // activity except it.
                    ActivityUtils.popAllActivityExceptMain(
                            FragmentCusActivity::class.java)
                }
            })
    }

    //获取验证码
    private fun getAuthCode() {
        // Sends the phone with authCodeType fixed to "0"; on success the server's msg is shown as
        // a toast.
        val map = HashMap<String, String>()
        map["phone"] = et_register_phone.text.toString()
        map["authCodeType"] = "0"
        val json = Gson().toJson(map)

        OkUtil.postRequestJson("https://api.blindbox.example/auth/getAuthCode",null,null, json,
            object : JsonCallback<ResponseBean<Any>>(mActivity) {
                override fun onSuccess(response: Response<ResponseBean<Any>>) {
                    showToast(response.body().msg)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from writing to the code button after the activity is
        // gone.
        countDownTimer.cancel()
    }

}
