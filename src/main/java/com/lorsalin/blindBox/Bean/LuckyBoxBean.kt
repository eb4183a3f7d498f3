/*
 * Immutable data class for one blind box, holding its contents as LotteryDetail entries; isPublish
 * is typed Any, so it accepts any value type.
 */
package com.lorsalin.blindBox.Bean

data class LuckyBoxBean(
    val id: Int,
    val isPublish: Any,
    val lotteryDetailList: List<LotteryDetail>,
    val lotteryName: String, //盲盒名称
    val mainImg: String, //盲盒图片
    val needInviteCount: Int,
    val payType: Int,
    val permitFree: Int,
    val price: Double, //盲盒金额
    val saleCount: Int,
    val sendWay: Int,
    val shopId: Int,
    val repeatCount: Int,
    val shopName: String
)
