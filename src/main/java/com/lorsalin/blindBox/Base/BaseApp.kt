/*
 * Sets up app-wide libraries when the process starts. onCreate stores the application and its
 * context in the companion, points Glide's view tag at a resource id, configures OkGo's shared
 * HTTP client and registers the Album image loader. It starts Umeng push only when stored privacy
 * consent exists. The companion fields are filled only in onCreate, so instance() and mContext
 * must not be read earlier.
 */
package com.lorsalin.blindBox.Base

import android.content.Context
import com.bumptech.glide.request.target.ViewTarget
import com.obrelia.getcard.Loder.MediaLoader
import com.lorsalin.blindBox.CallBack.ApiDns
import com.lorsalin.blindBox.Push.PushHelper
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.MyPreferences
import com.lzy.okgo.OkGo
import com.tencent.tauth.Tencent
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

//Application主要设置static变量存储整个应用的context环境
class BaseApp : LibApplication() {

    private var isBackground = true

    override fun onCreate() {
        super.onCreate()
        // Assigns this class's own companion mContext; LibApplication's separate one was already
        // set by super.onCreate.
        mContext = applicationContext
        application = this
        // Glide keeps its request on the view under this id, which leaves each view's plain setTag
        // free for other uses.
        ViewTarget.setTagId(R.id.glide_tag)
        okHttp()
        Album.initialize(
            AlbumConfig.newBuilder(this)
                .setAlbumLoader(MediaLoader())
                .build()
        )
        if (MyPreferences.getInstance(this).hasAgreePrivacyAgreement()) { // 只有用户同意了才预初始化
            initUmengSDK()
        }
    }

    private fun okHttp() {
        //在Application中初始化的代码
        OkGo.getInstance().init(this)
        //----------建造者模式构建OkGo请求client------------
        val builder = OkHttpClient.Builder()
        //超时时间设置，60秒
        builder.readTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)      //全局的读取超时时间
        builder.writeTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)     //全局的写入超时时间
        builder.connectTimeout(OkGo.DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)     //全局的连接超时时间
        // Host names for every OkGo request are resolved through ApiDns instead of the default
        // system lookup.
        builder.dns(ApiDns())
        OkGo.getInstance().init(this)
            .setOkHttpClient(builder.build())               //自定义OkHttpClient
            .setRetryCount(3)                               //超时重连次数
    }

    companion object {
        /*
  * 实例化当前application
  * **/
        var application: BaseApp? = null
        var mContext: Context? = null
    }

    /**
     * 获取当前application
     */
    fun instance(): BaseApp {
        // Throws NullPointerException if called before onCreate has assigned application.
        return application!!
    }

    private fun initUmengSDK() {
        UMConfigure.setLogEnabled(true)
        PushHelper.preInit(this)

        // In the main process, the full push setup and the Tencent permission flag run on a new
        // background thread, off the main thread; other processes run PushHelper.init
        // synchronously.
        if (UMUtils.isMainProgress(this)) {
            Thread {
                PushHelper.init(applicationContext)
                Tencent.setIsPermissionGranted(true)
            }.start()
        } else {
            PushHelper.init(applicationContext)
        }
    }
}
