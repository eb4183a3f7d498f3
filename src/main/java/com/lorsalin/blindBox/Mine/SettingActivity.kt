/*
 * Settings screen that sends five text rows through one onClick: questions, password change, two
 * WebActivity pages that differ only in their title extra, and account cancellation. Password
 * change and cancellation first test the stored token with AppUtils.stringIsNotEmpty. If that
 * fails, LoginActivity opens with type "true". Cancellation shows a confirmation dialog, and only
 * its positive button sends the cancel request. On success, the screen moves to
 * FragmentCusActivity, clears the rest of the back stack, sends FragmentEvent(0) and removes the
 * stored token.
 */
package com.lorsalin.blindBox.Mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.CallBack.DialogCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.Dialog.MyDialog
import com.lorsalin.blindBox.Event.FragmentEvent
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.Login.ForgetPassWordActivity
import com.lorsalin.blindBox.Login.LoginActivity
import com.lorsalin.blindBox.Login.WebActivity
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ActivityUtils
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.sendEvent
import com.lzy.okgo.model.Response

class SettingActivity : BaseActivity(),View.OnClickListener{

    private val mToolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.mToolbar)
    }

    private val tvQuestion: TextView by lazy { findViewById(R.id.tvQuestion) }
    private val tvModifyPassword: TextView by lazy { findViewById(R.id.tvModifyPassword) }
    private val tvCancel: TextView by lazy { findViewById(R.id.tvCancel) }
    private val tvYinSi: TextView by lazy { findViewById(R.id.tvYinSi) }
    private val tvXieYi: TextView by lazy { findViewById(R.id.tvXieYi) }

    override fun getContentView(): Int = R.layout.activity_setting

    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }


        tvQuestion.setOnClickListener (this)
        tvModifyPassword.setOnClickListener (this)
        tvYinSi.setOnClickListener (this)
        tvXieYi.setOnClickListener (this)
        tvCancel.setOnClickListener (this)
    }

    /**
     * Builds the confirmation from the universal_dialog layout. The negative button only dismisses
     * it. The positive button sends the request and dismisses at once, without waiting for the
     * response.
     */
    private fun dialog(){
        val dialogView = layoutInflater.inflate(R.layout.universal_dialog, null)
        val universalDialog = MyDialog(this, 0, 0, dialogView, R.style.DialogTheme)
        val tvMsg = dialogView.findViewById<TextView>(R.id.tvMsg)
        val btnNeg = dialogView.findViewById<TextView>(R.id.btn_neg)
        val btnPos = dialogView.findViewById<TextView>(R.id.btn_pos)
        tvMsg.text =
            "您确定要注销账号么,注销后您当前账号的订单信息、积分、助力值、等重要信息都将会被清空并且不能恢复。"
        btnNeg.setOnClickListener { universalDialog.dismiss() }
        btnPos.setOnClickListener {
            cancelAccount()
            universalDialog.dismiss()
        }
        // Cancelable means the back key closes the dialog without sending anything, the same as
        // the negative button.
        universalDialog.setCancelable(true)
        universalDialog.show()
    }
    /**
     * The request has no body. Failures go to DialogCallback's own handling, since only onSuccess
     * is overridden here.
     */
    private fun cancelAccount() {

        OkUtil.postRequestJson<Any>(
            "https://api.shop.example/user/cancelAccount",
            null,
            "token",
            null,
            object : DialogCallback<ResponseBean<String>>(mActivity){
                override fun onSuccess(response: Response<ResponseBean<String>>) {
                    showToast(response.body().msg)
                    // FragmentCusActivity is opened first, so popAllActivityExceptMain has it to
                    // keep while it closes the others, including this one.
                    openActivity(FragmentCusActivity::class.java)
                    ActivityUtils.popAllActivityExceptMain(FragmentCusActivity::class.java)
                    // The event is sent before the token is removed. Listeners that read the token
                    // during this event may still find it.
                    sendEvent(FragmentEvent(0))
                    removeShardValue("token")
                }
            })
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tvCancel -> {
                // When stringIsNotEmpty returns true for the stored token, the confirmation dialog
                // opens. Otherwise LoginActivity opens with type "true". The password row uses the
                // same gate.
                if (AppUtils.stringIsNotEmpty(getShardValue("token"))) {
                    dialog()
                } else {
                    val bundle = Bundle()
                    bundle.putString("type", "true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
            // Opens with no extras and no token check.
            R.id.tvQuestion -> openActivity(QuestionActivity::class.java,null)

            R.id.tvModifyPassword -> {
                if (AppUtils.stringIsNotEmpty(getShardValue("token"))) {
                    val bundle = Bundle()
                    // The same target and title key serve both changing and resetting the
                    // password. Only the title value differs.
                    bundle.putString("title", "修改密码")
                    openActivity(ForgetPassWordActivity::class.java, bundle);
                } else {
                    val bundle = Bundle()
                    bundle.putString("type", "true")
                    openActivity(LoginActivity::class.java, bundle)
                }
            }
            R.id.tvYinSi -> {
                val bundle = Bundle()
                // Both web rows open WebActivity and pass only a title string.
                bundle.putString("title", "隐私政策")
                openActivity(WebActivity::class.java, bundle)
            }
            R.id.tvXieYi -> {
                val bundle = Bundle()
                bundle.putString("title", "用户协议")
                openActivity(WebActivity::class.java, bundle)
            }
        }
    }
}
