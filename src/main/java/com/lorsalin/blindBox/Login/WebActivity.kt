/*
 * Shows lottery rules passed in by intent or a protocol text fetched from the server inside a
 * WebView, chosen by the title extra. initView maps that title to a type code and sets up the
 * WebView. It then either wraps the rules HTML directly or calls protocolInfo, whose success
 * callback sets the title bar and loads the fetched content. getHtmlData adds the same head and
 * styles on both paths, and onDestroy tears the WebView down.
 */
package com.lorsalin.blindBox.Login

import android.annotation.SuppressLint
import android.graphics.Color
import android.webkit.WebSettings

import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.WebProtocolInfoBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_web.*

import java.util.HashMap

class WebActivity : BaseActivity() {
    override fun initView() {
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        // A title other than the four listed leaves type empty, yet it still goes to protocolInfo
        // with that empty type.
        title = intent.getStringExtra("title")
        if (title != null) {
            when(title){
                "价格明细"-> type = "1"
                "规则"-> {
                    tvTitle.text = title
                    // Only the rules case reads the lotteryRole extra and sets the bar text here;
                    // for the other titles the bar text comes from the server response.
                    lotteryRole = intent.getStringExtra("lotteryRole")
                }
                "用户协议"-> type = "0"
                "隐私政策"-> type = "3"
            }
        }

        initWebView()
        if (title == "规则") {
            lotteryRole = getHtmlData(lotteryRole)
            mWebView.loadDataWithBaseURL(null, lotteryRole, "text/html", "utf-8", null)
        }else {
            protocolInfo()
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_web
    }

    var title: String? = null
    var type: String = ""

    var lotteryRole: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() { /* 设置背景色 */
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        // Zero background alpha together with a transparent color lets the activity's own
        // background show behind the page.
        mWebView.background.alpha = 0
        val webSettings: WebSettings = mWebView.getSettings()
        webSettings.setBuiltInZoomControls(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setJavaScriptEnabled(true)
        // 缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.setAppCacheEnabled(true)
        // 使用localStorage则必须打开
        webSettings.setDomStorageEnabled(true)
        webSettings.setPluginState(WebSettings.PluginState.ON)
    }

    /**
     * Wraps any body in a fixed head: a non-zoomable device-width viewport, images scaled to full
     * width, and zero margins with a dark background and grey text on every element.
     */
    private fun getHtmlData(bodyHTML: String?): String {
        val head = ("<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%;" +
                " width:100%;" +
                " height:auto;}" +
                "*{margin:0px;background-color:#080923;color:#999;}" +
                "</style>" +
                "</head>")
        return "" + head + "<body>" + bodyHTML + "</body></html>"
    }

    private fun protocolInfo() {
        val map = HashMap<String, String>()
        map["platformType"] = "1"
        map["type"] = type
        val json = Gson().toJson(map).toString()
        // On success the protocol's name becomes the bar title, and its content is wrapped by
        // getHtmlData before loading.
        OkUtil.postRequestJson("https://api.blindbox.example/basis/protocolInfo",null,null,json,object : JsonCallback<ResponseBean<WebProtocolInfoBean>>(mActivity){
            override fun onSuccess(response: Response<ResponseBean<WebProtocolInfoBean>>) {
                tvTitle.text = response.body().data.name
                mWebView.loadDataWithBaseURL(null, getHtmlData(response.body().data.content), "text/html", "utf-8", null)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed first and then the WebView is destroyed, so it stops its work
        // together with the activity.
        mWebView.removeAllViews()
        mWebView.destroy()
    }
}
