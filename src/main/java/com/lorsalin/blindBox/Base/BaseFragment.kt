/*
 * Gives every screen fragment a fixed setup order. onCreateView inflates the layout from
 * getContentView, caches context and activity, and optionally registers for EventBus.
 * onViewCreated then runs initView, builds the loading dialog, hands over saved state, colors the
 * status bar and runs initData. lazyLoad is called once, from whichever of onViewCreated or
 * setUserVisibleHint first finds the view ready and the fragment visible. Subclasses also get
 * helpers for toasts, shared-preference strings, starting activities and the loading dialog.
 */
package com.lorsalin.blindBox.Base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jaeger.library.StatusBarUtil
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.MySharedPreferences
import com.lorsalin.blindBox.Utils.ProgressDialogUtils
import com.lorsalin.blindBox.Utils.register
import com.lorsalin.blindBox.Utils.unregister

abstract class BaseFragment : Fragment() {
    var mContext: Context? = null
    var mActivity: Activity? = null
    private var isViewPrepare = false//是否已经准备就绪，避免在onCreateView方法没有初始化而调用懒加载
    private var hasLoadData = false//是否已经调用过加载网络数据，避免自动加载后因不可见重新变为可见后还会加载一次网络数据
    private var progressDialog: ProgressDialogUtils? = null //加载progress

    //mContext和mActivity放在onCreateView中赋值
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getContentView(), container, false)
        mContext = context
        mActivity = activity
        // Paired with the unregister in onDestroy, which checks useEventBus again, so an override
        // should return the same value both times.
        if (useEventBus()) register(this) //用到EventBus时注册
        return view
    }

    //在onViewCreated中调用初始化控件和数据请求
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before the lazy-load check at the end of this method, so a fragment that is already
        // visible loads here.
        isViewPrepare = true
        initView(view)
        //Loading进度条
        progressDialog = ProgressDialogUtils(context, R.style.dialog_transparent_style)
        savedStanceState(savedInstanceState)
        //状态栏设置
        StatusBarUtil.setColor(mActivity, Color.parseColor("#12122B"))
        //内容添加与设置
        initData()
        //懒加载
        lazyLoadDataIfPrepared()

    }

    /*
    * 获取当前布局页面id
    * **/
    protected abstract fun getContentView(): Int


    /*
    * 设置是否使用EventBus
    * ***/
    open fun useEventBus(): Boolean {
        return false
    }

    /*
    * 使用savedInstanceState
    * ***/
    open fun savedStanceState(savedInstanceState: Bundle?) {}

    /**
     * 找控件id并初始化
     */
    protected abstract fun initView(view: View)

    /**
     * 添加数据
     */
    open fun initData() {}


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    private fun lazyLoadDataIfPrepared() {
        // For example, in a pager the visible hint may turn true before the view exists; that call
        // skips because isViewPrepare is false, and onViewCreated loads instead. hasLoadData is
        // never cleared, so lazyLoad runs at most once per fragment instance.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()
            hasLoadData = true
        }
    }


    /**
     * 吐丝
     */
    fun showToast(text: String?) {
        AppUtils.showToast(text)
    }

    /*
    * 获取sp存的值
    * **/
    fun getShardValue(key: String?): String? {
        // mContext stays null until onCreateView has run, and the same holds for the save and
        // remove helpers below.
        return MySharedPreferences.getValueByKey(mContext, key)
    }

    /*
     * 储存sp值
     * **/
    fun saveShardValue(key: String?, value: String?) {
        MySharedPreferences.save(mContext, key, value)
    }

    /*
  * 清除sp存值
  * **/
    fun removeShardValue(key: String?) {
        MySharedPreferences.remove(mContext, key)
    }

    /**
     *
     * @Description 跳转界面，可传Bundle
     */
    protected fun openActivity(pClass: Class<*>?, pBundle: Bundle?) {
        val intent = Intent(activity, pClass)
        // Extras are added only when a bundle is given; a null bundle starts the activity with a
        // bare intent.
        pBundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }

    /*
       *懒加载过程
       * **/
    protected abstract fun lazyLoad()

    /*
         * loading弹窗
         * **/

    /**
     * 显示progressDialog
     *
     * @param text
     */
    fun showProgressDialog(text: String) {
        progressDialog?.showProgressDialogWithText(text)
    }

    /**
     * 关闭progressDialog
     */
    fun dismissProgressDialog() {
        progressDialog?.dismissProgressDialog()
    }

    /*
     * 销毁对应页面
     * **/
    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) unregister(this)
    }


}
