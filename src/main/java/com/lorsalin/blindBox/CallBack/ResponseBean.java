package com.lorsalin.blindBox.CallBack;

import com.lorsalin.blindBox.Bean.LoginBean;

/**
 * 接口返回的外层：code 200 成功（201 微信未绑定手机），msg 提示；
 * data 普通数据，rows/total 列表分页，token/userInfo 登录，url 上传文件，orderId 下单
 */
public class ResponseBean<T> {
    public int code;
    public String msg;
    public T data;
    public T rows;
    public int total;
    public String token;
    public LoginBean userInfo;
    public String url;
    public String orderId;
}
