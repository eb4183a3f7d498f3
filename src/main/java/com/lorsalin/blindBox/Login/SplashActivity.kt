/*
 * Shows the splash layout for half a second, then opens FragmentCusActivity and closes. initView
 * posts a delayed message tagged home to mHandler, whose handleMessage does the jump, and
 * onDestroy removes that message.
 */
package com.lorsalin.blindBox.Login

import android.os.Handler
import android.os.Message

import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Fragment.FragmentCusActivity
import com.lorsalin.blindBox.R

class SplashActivity : BaseActivity() {
    private val  home=1000
    private  val mHandler =object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == home) {
                openActivity(FragmentCusActivity::class.java,null)
                finish()
            }
        }
    }
    override fun initView() {
        // When the splash is not the task's root, the app is already running beneath it, so the
        // splash closes at once without posting the jump.
        if (!isTaskRoot) {
            finish()
            return
        }
        mHandler.sendEmptyMessageDelayed(home,500)
    }

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash before the jump cancels it.
        mHandler.removeMessages(home)
    }
}
