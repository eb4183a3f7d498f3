package com.lorsalin.blindBox.Pay;

/**
 * 支付宝支付参数：服务端签好的订单串
 */
public class AlipayInfoImpli {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
