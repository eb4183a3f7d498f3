package com.lorsalin.blindBox.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.lorsalin.blindBox.R;
import com.lorsalin.blindBox.Utils.ActivityUtils;
import com.lorsalin.blindBox.Utils.AppUtils;
import com.lorsalin.blindBox.Utils.MEventBusUtilsKt;
import com.lorsalin.blindBox.Utils.MySharedPreferences;
import com.lorsalin.blindBox.Utils.ProgressDialogUtils;

/**
 * 所有Activity的基类，与BaseFragment对应（无懒加载）
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity mActivity;
    private ProgressDialogUtils progressDialog; //加载progress

    //布局、mContext和mActivity在initView之前就绪
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        mContext = this;
        mActivity = this;
        ActivityUtils.INSTANCE.addActivity(this);
        if (useEventBus()) MEventBusUtilsKt.register(this); //用到EventBus时注册
        //Loading进度条
        progressDialog = new ProgressDialogUtils(this, R.style.dialog_transparent_style);
        //状态栏设置
        StatusBarUtil.setColor(this, Color.parseColor("#12122B"));
        initView();
    }

    /*
     * 获取当前布局页面id
     * **/
    protected abstract int getContentView();

    /**
     * 找控件id并初始化
     */
    protected abstract void initView();

    /*
     * 设置是否使用EventBus
     * ***/
    protected boolean useEventBus() {
        return false;
    }

    public Context getMContext() {
        return mContext;
    }

    public Activity getMActivity() {
        return mActivity;
    }

    /**
     * 吐丝
     */
    public void showToast(String text) {
        AppUtils.INSTANCE.showToast(text);
    }

    /*
     * 获取sp存的值
     * **/
    public String getShardValue(String key) {
        return MySharedPreferences.INSTANCE.getValueByKey(mContext, key);
    }

    /*
     * 清除sp存值
     * **/
    public void removeShardValue(String key) {
        MySharedPreferences.INSTANCE.remove(mContext, key);
    }

    protected void openActivity(Class<?> pClass) {
        openActivity(pClass, null);
    }

    /**
     * @Description 跳转界面，可传Bundle
     */
    protected void openActivity(Class<?> pClass, Bundle pBundle) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) intent.putExtras(pBundle);
        startActivity(intent);
    }

    /**
     * 显示progressDialog
     */
    public void showProgressDialog(String text) {
        progressDialog.showProgressDialogWithText(text);
    }

    /**
     * 关闭progressDialog
     */
    public void dismissProgressDialog() {
        progressDialog.dismissProgressDialog();
    }

    /*
     * 销毁对应页面
     * **/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        if (useEventBus()) MEventBusUtilsKt.unregister(this);
        ActivityUtils.INSTANCE.removeActivity(this);
    }
}
