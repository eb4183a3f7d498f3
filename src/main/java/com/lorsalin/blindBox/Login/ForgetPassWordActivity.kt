/*
 * Resets or changes a password through phone verification, with the mode chosen by the title
 * intent extra, which is also shown in textView3. The title sets both the authCodeType sent by
 * getAuthCode (2 or 3) and the endpoint used by forgetPassWord, so the code request and the submit
 * use the same mode. Two eye toggles switch each password field between masked and plain text,
 * tracked by newPass and newOkPass. A 60-second countdown locks the code button after each send
 * and is cancelled in onDestroy. On a successful submit the server's message is shown and the
 * activity finishes.
 */
package com.lorsalin.blindBox.Login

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
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.PassWordCheckUtils
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_forget_pass_word.*

class ForgetPassWordActivity : BaseActivity(), View.OnClickListener{
    override fun getContentView(): Int = R.layout.activity_forget_pass_word
    // 1 means the field is masked and shows the closed-eye icon; 2 means plain text with the
    // open-eye icon. Each click flips between the two values.
    private var newPass = 1
    private var newOkPass = 1
    // Read once in initView, then compared as an exact string in forgetPassWord and getAuthCode.
    private var title = ""

    // Same 60-second, 1-second-step countdown as the bind screen. The code button shows the
    // remaining whole seconds and cannot be clicked until onFinish.
    private val countDownTimer = object: CountDownTimer(60*1000, 1000){
        override fun onTick(millisUntilFinished: Long) {
            tvObtainVerification.isClickable = false
            tvObtainVerification.text = (millisUntilFinished/1000).toString() + "秒"
        }

        override fun onFinish() {
            tvObtainVerification.text = "发送验证码"
            tvObtainVerification.isClickable = true
        }

    }

    override fun initView() {
        title = intent.getStringExtra("title")
        textView3.text = title
        mToolbar.setNavigationOnClickListener { finish() }
        tvObtainVerification.setOnClickListener(this)
        tvGoRegister.setOnClickListener(this)
        rl_register_pass.setOnClickListener(this)
        rl_ok_register_pass.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.rl_register_pass ->{
                if (newPass == 1) {
                    newPass = 2
                    iv_register_pass.setImageResource(R.mipmap.login_zhengyan)
                    // HideReturnsTransformationMethod shows the characters;
                    // PasswordTransformationMethod in the else branch masks them again.
                    et_register_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    newPass = 1
                    iv_register_pass.setImageResource(R.mipmap.login_biyan)
                    et_register_pass.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
            R.id.rl_ok_register_pass ->{
                if (newOkPass == 1) {
                    newOkPass = 2
                    iv_ok_register_pass.setImageResource(R.mipmap.login_zhengyan)
                    et_ok_register_pass.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    newOkPass = 1
                    iv_ok_register_pass.setImageResource(R.mipmap.login_biyan)
                    et_ok_register_pass.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
            R.id.tvObtainVerification ->{
                // Input is rejected when stringIsNotEmpty returns false for it.
                if (!AppUtils.stringIsNotEmpty(et_register_phone.text.toString())) {
                    showToast("请输入手机号")
                    return
                }
                if (et_register_phone.text.toString().length != 11) {
                    showToast("请输入有效手机号")
                    return
                }

                countDownTimer.start()
                getAuthCode()
            }
            R.id.tvGoRegister ->{

                if (!AppUtils.stringIsNotEmpty(et_register_phone.text.toString())) {
                    showToast("请输入手机号")
                    return
                }
                if (et_register_phone.text.toString().length != 11) {
                    showToast("请输入有效手机号码")
                    return
                }
                // Checks run in order, and the first failure shows its toast and returns. The
                // order is: phone present, phone of 11 characters, checkPassword, isLetterDigit,
                // then both entries equal. This toast reports a 6-18 length rule, but the rule
                // actually applied is whatever checkPassword tests.
                if (!AppUtils.checkPassword(et_register_pass.text.toString())) {
                    showToast("密码必须为6-18位")
                    return
                }

                if (!PassWordCheckUtils.isLetterDigit(et_register_pass.text.toString())) {
                    showToast("密码必须包含数字以及字母")
                    return
                }

                // Plain string comparison, so "abc123" and "abc123 " with a trailing space count
                // as different.
                if (et_register_pass.text.toString() != et_ok_register_pass.text.toString()) {
                    showToast("两次密码不一致")
                    return
                }

                forgetPassWord()
            }
        }
    }

    private fun forgetPassWord(){
        val map = HashMap<String, String>()
        map["phone"] = et_register_phone.text.toString()
        map["password"] = et_register_pass.text.toString()
        map["authCode"] = et_obtain.text.toString()
        val json = Gson().toJson(map)
        // If the title matches neither of the two strings compared below, url stays empty and the
        // request is still posted with it.
        var url = ""
        if(title == "忘记密码"){
            url = "https://api.shop.example/user/forgetPwd"
        }else if(title == "修改密码"){
            url = "https://api.shop.example/user/changePwd"
        }
        // Unlike the getAuthCode call, this call passes "token" as the third argument to
        // postRequestJson.
        OkUtil.postRequestJson(url,null,"token",json,object : JsonCallback<ResponseBean<LoginBean>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<LoginBean>>) {
                showToast(response.body().msg)
                // finish runs from onSuccess, after the server's message has been shown.
                finish()
            }
        })
    }

    private fun getAuthCode(){
        val map = HashMap<String, String>()
        map["phone"] = et_register_phone.text.toString()
        // Type 2 pairs with the forgetPwd endpoint and type 3 with changePwd. For any other title,
        // no authCodeType key is added to the JSON.
        if(title == "忘记密码"){
            map["authCodeType"] = "2"
        }else if(title == "修改密码"){
            map["authCodeType"] = "3"
        }
        val json = Gson().toJson(map)
        OkUtil.postRequestJson("https://api.shop.example/auth/getAuthCode",null,null,json,object : JsonCallback<ResponseBean<Any>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                showToast(response.body().msg)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its callbacks no longer touch tvObtainVerification after the
        // activity is destroyed.
        countDownTimer.cancel()
    }
}
