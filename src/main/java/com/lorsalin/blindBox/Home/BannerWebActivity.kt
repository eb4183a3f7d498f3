/*
 * Loads one article, picked by the "id" intent extra, from the server and shows its title plus its
 * HTML content in a WebView. initView reads the id before article() uses it and sets up the
 * WebView before any content is loaded into it. The content is wrapped in a page with fixed
 * styling before display, and onDestroy tears the WebView down.
 */
package com.lorsalin.blindBox.Home

import android.graphics.Color
import android.webkit.WebSettings
import android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK
import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.HomeBannerWebBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_banner_web.*

class BannerWebActivity : BaseActivity() {
    var id: String = ""
    override fun getContentView(): Int = R.layout.activity_banner_web
    override fun initView() {
        mToolbar.setNavigationOnClickListener { finish() }
        // The !! throws if the activity was started without an "id" extra.
        id = intent.getStringExtra("id")!!
        initWebView()
        article()
    }


    private fun initWebView() {
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.background.alpha = 0   // 设置填充透明度 范围：0-255
        val webSettings = mWebView!!.settings
        webSettings.setBuiltInZoomControls(true)
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptEnabled = true
        // Cached resources are used whenever they exist, even stale ones, and the network is used
        // only when nothing is cached.
        webSettings.cacheMode = LOAD_CACHE_ELSE_NETWORK
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.pluginState = WebSettings.PluginState.ON
    }

    private fun article(){
        val items = HashMap<String, String>()
        items["id"] = id
        val data = Gson().toJson(items).toString()
        OkUtil.postRequestJson("https://api.blindbox.example/basis/article", null, null, data, object :
            JsonCallback<ResponseBean<HomeBannerWebBean>>(getMActivity()) {
            override fun onSuccess(response: Response<ResponseBean<HomeBannerWebBean>>) {
                // When the response has no data, the title and the WebView are left unchanged.
                if (response.body().data!=null){
                    tvTitle.text = response.body().data.title
                    // With a null base URL, relative links and images in the content cannot
                    // resolve against any site.
                    mWebView.loadDataWithBaseURL(null,getHtmlData(response.body().data.content),"text/html", "utf-8", null)
                }
            }
        })
    }


    private fun getHtmlData(bodyHTML: String): String {
        // The viewport fits the page to the device width, and images are scaled down to that
        // width. Every element gets zero margin, a dark background and grey text.
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;background-color:#080923;color:#999;}</style></head><body>"
        return "$head$bodyHTML</body></html>"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before destroy so that the WebView is released after the
        // activity finishes.
        mWebView.removeAllViews()
        mWebView.destroy()
    }
}
