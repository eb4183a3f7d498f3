/*
 * Binds a phone number to a third-party login whose identifiers (unionid, openid,
 * profile_image_url, name and an optional shareUserId) arrive as intent extras. Tapping
 * tvObtainVerification validates the phone, starts a 60-second countdown on that button and
 * requests a code with authCodeType 0. Tapping tvGoRegister validates the phone and code and posts
 * them, with the stored identifiers, through loginByWxAppAuth. On success the returned token and
 * userId are saved to MySharedPreferences and FragmentCusActivity is opened. The activity owns the
 * countdown timer and cancels it in onDestroy.
 */
package com.lorsalin.blindBox.Login

import android.os.CountDownTimer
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
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity  : BaseActivity(), View.OnClickListener{
    override fun getContentView(): Int = R.layout.activity_bind_phone

    // Filled from intent extras in initView and read only when loginByWxAppAuth builds its request
    // map.
    var unionid:String = ""
    var openid:String = ""
    var profile_image_url:String = ""
    var name:String = ""
    var shareUserId:String = ""

    // Counts down 60 s in 1 s steps. While it ticks the button cannot be clicked, so a second code
    // request cannot start until onFinish re-enables it. With 42300 ms left, onTick shows 42
    // because integer division drops the remainder.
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
        mToolbar.setNavigationOnClickListener { finish() }
        unionid = intent.getStringExtra("unionid")
        openid = intent.getStringExtra("openid")
        profile_image_url = intent.getStringExtra("profile_image_url")
        name = intent.getStringExtra("name")
        // shareUserId is the only optional extra: when it is missing it becomes an empty string,
        // which keeps its key out of the login request.
        shareUserId = intent.getStringExtra("shareUserId") ?: ""
        tvObtainVerification.setOnClickListener(this)
        tvGoRegister.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tvObtainVerification -> {
                // Input is rejected when stringIsNotEmpty returns false for it. The same test, not
                // negated, guards shareUserId below.
                if (!AppUtils.stringIsNotEmpty(et_register_phone.text.toString())) {
                    showToast("请输入手机号")
                    return
                }
                // Length is counted in characters, not digits, so any 11-character entry passes;
                // entries of 10 or 12 characters are rejected.
                if (et_register_phone.text.toString().length != 11) {
                    showToast("请输入有效手机号")
                    return
                }

                // The countdown starts before the request is sent and runs whatever the request's
                // result.
                countDownTimer.start()
                getAuthCode()
            }
            R.id.tvGoRegister -> {
                if (!AppUtils.stringIsNotEmpty(et_register_phone.text.toString())) {
                    showToast("请输入手机号")
                    return
                }
                if (et_register_phone.text.toString().length != 11) {
                    showToast("请输入有效手机号码")
                    return
                }
                // The code is only checked for presence; its length and content are left to the
                // server.
                if (!AppUtils.stringIsNotEmpty(et_obtain.text.toString())) {
                    showToast("请输入验证码")
                    return
                }
                loginByWxAppAuth()
            }
        }
    }

    private fun loginByWxAppAuth(){
        val map = HashMap<String, String>()
        map["phone"] = et_register_phone.text.toString()
        map["authCode"] = et_obtain.text.toString()
        map["openid"] =openid
        map["unionid"] =unionid
        map["profile_image_url"] = profile_image_url
        map["name"] = name
        // shareUserId is sent only when it passes the same stringIsNotEmpty test as the required
        // fields. Otherwise the key is left out of the JSON.
        if(AppUtils.stringIsNotEmpty(shareUserId)){
            map["shareUserId"] = shareUserId
        }
        val json = Gson().toJson(map)
        OkUtil.postRequestJson("https://api.shop.example/loginByWxAppAuth",null,null,json,object :
            JsonCallback<ResponseBean<LoginBean>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<LoginBean>>) {
                // Both values are written before navigating, so they are stored by the time the
                // next screen starts.
                MySharedPreferences.save(getMContext(),"token",response.body().token)
                MySharedPreferences.save(getMContext(),"userId",response.body().userInfo.userId)
                openActivity(FragmentCusActivity::class.java)
                // Runs after openActivity, and the class passed to it is the one that was just
                // opened.
                ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
            }
        })
    }

    private fun getAuthCode(){
        val map = HashMap<String, String>()
        map["phone"] = et_register_phone.text.toString()
        // This screen sends type 0; ForgetPassWordActivity sends 2 or 3 depending on its title.
        map["authCodeType"] = "0"
        val json = Gson().toJson(map)
        OkUtil.postRequestJson("https://api.shop.example/auth/getAuthCode",null,null,json,object :
            JsonCallback<ResponseBean<Any>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                showToast(response.body().msg)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick and onFinish from writing to tvObtainVerification after the
        // activity is destroyed.
        countDownTimer.cancel()
    }
}
