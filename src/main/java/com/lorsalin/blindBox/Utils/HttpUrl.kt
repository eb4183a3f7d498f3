/*
 * Holds the backend endpoint addresses as compile-time string constants, each built by appending a
 * path to httpUrl through a string template. Because every entry is a const val, the templates are
 * resolved when compiling, so changing the base address means editing httpUrl and rebuilding.
 * Entries are grouped by path prefix: user, basis, lotteryOrder, invite, address, order, product,
 * lottery and common.
 */
package com.lorsalin.blindBox.Utils

/**
 * 脱单盲盒地址
 */
object HttpUrl {
    /**
     * 脱单盲盒地址 httpUrl
     */
    const val httpUrl = "https://backend.example"//正式类

    const val tryLogin = "$httpUrl/tryLogin" // 免登陆
    const val logout = "$httpUrl/logout" // 登出

    const val getAuthCode = "$httpUrl/auth/getAuthCode" // 后台 发送微信验证码
    const val loginByApp = "$httpUrl/loginByApp" // APP端手机号验证码登录
    const val loginByWxAppAuth = "$httpUrl/loginByWxAppAuth" // 微信登录：第三方应用微信登录
    const val forgetPwd = "$httpUrl/user/forgetPwd" // 忘记密码：发送短信验证码
    const val changePwd = "$httpUrl/user/changePwd" // 忘记密码：修改密码
    const val saveUserInfo = "$httpUrl/user/saveUserInfo" // 修改用户信息

    /**
     * Points to lotteryOrder/orderStatics, not the order/orderStatics entry further down.
     */
    const val lotteryOrderStatics = "$httpUrl/lotteryOrder/orderStatics" // 抽赏订单统计
    const val qrcodeInfo = "$httpUrl/user/qrcodeInfo" // 查询邀请券码
    const val useQrcode = "$httpUrl/user/useQrcode" // 使用邀请券码
    const val cancelAccount = "$httpUrl/user/cancelAccount" // 注销账号
    const val getInviteShareUrl = "$httpUrl/user/getInviteShareUrl" // 获取推荐好友分享链接
    const val pointRecordList = "$httpUrl/user/pointRecordList" // 分页查询金币变化记录

    /**
     * The basis entries share one prefix and differ only in their last path segment.
     */
    const val getIpUser = "$httpUrl/basis/getIpUser" // 估算IP用户数
    const val areaList = "$httpUrl/basis/areaList" // 查询城市列表（含行政区）
    const val carousel = "$httpUrl/basis/carousel" // 轮播图列表

    const val article = "$httpUrl/basis/article" // 图文详情
    const val customerInfo = "$httpUrl/basis/customerInfo" // 客服二维码和电话
    const val newestNotice = "$httpUrl/basis/newestNotice" // 最新公告
    const val newestVersion = "$httpUrl/basis/newestVersion" // 最新版本
    const val protocolInfo = "$httpUrl/basis/protocolInfo" // 协议信息
    const val question = "$httpUrl/basis/question" // 查询问题列表
    /**
     * The constant name reverses the path, which is basis/show.
     */
    const val showBasis = "$httpUrl/basis/show" //商品界面下为显示条件

    /**
     * The lotteryOrder entries belong to draw orders and are kept apart from the order entries for
     * product orders.
     */
    const val abandon = "$httpUrl/lotteryOrder/abandon" // 抽赏订单：重新抽赏
    const val computeDeliveryMoney = "$httpUrl/lotteryOrder/computeDeliveryMoney" // 抽赏订单商品列表：计算取货费用

    /**
     * Despite the similar purpose, this resolves to lotteryOrder/createOrder, while create below
     * resolves to order/create.
     */
    const val createOrder = "$httpUrl/lotteryOrder/createOrder" // 抽赏订单：确认订单
    const val lotteryOrderInfo = "$httpUrl/lotteryOrder/info" // 抽赏订单详情
    const val lotteryOrderListAll = "$httpUrl/lotteryOrder/listAll" // 抽赏订单商品列表：查询待拆盒订单列表
    const val lotteryOrderList = "$httpUrl/lotteryOrder/list" // 抽赏订单商品列表：分页条件查询抽赏订单列表
    const val lotteryOrderReceive = "$httpUrl/lotteryOrder/receive" // 抽赏订单：确认收货
    const val lotteryOrderRecover = "$httpUrl/lotteryOrder/recover" // 抽赏订单：撤销随机填充地址
    const val lotteryOrderRemove = "$httpUrl/lotteryOrder/remove" // 抽赏订单：删除订单
    const val lotterySendOrder = "$httpUrl/lotteryOrder/sendOrder" // 抽赏订单：打包出货
    /**
     * Draw results come from lotteryOrder/getLotteryResult, while payment results use
     * order/getResult.
     */
    const val getLotteryResult = "$httpUrl/lotteryOrder/getLotteryResult" // 抽奖结果
    /**
     * The same address check also exists for product orders as order/valiProductAddress.
     */
    const val valiLotteryAddress = "$httpUrl/lotteryOrder/valiLotteryAddress" // 验证是否存在填充地址

    const val getFreeCount = "$httpUrl/invite/getFreeCount" // 查询邀请码使用和免费赠送情况
    /**
     * The name is just invite, but the path is invite/list.
     */
    const val invite = "$httpUrl/invite/list" // 分页查询邀请码列表
    const val inviteRecordList = "$httpUrl/invite/inviteRecordList" // 分页查询用户抽赏历史记录

    const val removeAddress = "$httpUrl/address/remove" // 收货地址：逻辑删除
    const val getDefault = "$httpUrl/address/getDefault" // 收货地址：查询默认地址
    const val addressList = "$httpUrl/address/list" // 收货地址：查询收货地址列表
    const val saveAddress = "$httpUrl/address/save" // 收货地址：创建或修改

    const val orderCancel = "$httpUrl/order/cancel" // 商品订单：取消
    const val orderReceive = "$httpUrl/order/receive" // 商品订单：确认收货
    const val orderRemove = "$httpUrl/order/remove" // 商品订单：删除订单
    /**
     * This short generic name maps to order/create.
     */
    const val create = "$httpUrl/order/create" // 商品订单：确认订单
    const val valiProductAddress = "$httpUrl/order/valiProductAddress" // 验证是否存在填充地址

    const val getResult = "$httpUrl/order/getResult" // 获取支付结果
    const val payAgain = "$httpUrl/order/payAgain" // 重新支付
    const val orderInfo = "$httpUrl/order/info" // 商品订单详情
    const val orderList = "$httpUrl/order/list" // 商品订单列表：分页条件查询商品订单
    const val orderStatics = "$httpUrl/order/orderStatics" // 商品订单统计

    /**
     * Unlike most entries this ends with a slash, so it forms a path prefix rather than a complete
     * endpoint.
     */
    const val productInfo = "$httpUrl/product/productInfo/" // 商品信息：查询商品详情
    const val productList = "$httpUrl/product/productList" // 商品信息：查询商品列表（优先在架，其次下架）
    /**
     * The constant name capitalises Box, while the path uses blessingboxInfo in lower case.
     */
    const val blessingBoxInfo = "$httpUrl/product/blessingboxInfo" // 随机商品库
    /**
     * Also ends with a slash, like productInfo.
     */
    const val blessingboxInfoImageList = "$httpUrl/product/blessingboxInfoImageList/" // 福袋随机商品图片组



    /**
     * The lottery entries cover blind boxes themselves, while lotteryOrder covers orders placed on
     * them.
     */
    const val lotteryInfo = "$httpUrl/lottery/info" // 查询盲盒信息
    const val priceList = "$httpUrl/lottery/priceList" // 查询盲盒抽赏价格
    const val lotteryList = "$httpUrl/lottery/list" // 查询盲盒列表
    const val lotteryRecordList = "$httpUrl/lottery/recordList" // 分页查询盲盒记录

    // 文件上传
    const val upload = "$httpUrl/common/upload" // 文件上传
}
