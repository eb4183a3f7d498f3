/*
 * Immutable user profile holder; the integral balance is kept as a String, while the invite and
 * lottery counts are Int.
 */
package com.lorsalin.blindBox.Bean

data class MineUserInfoBean(
    val avatar: String,
    val nickName: String,
    val remainIntegral: String,
    val status: String,
    val userId: String,
    val wxMiniOpenId: String,
    val wxUnionId: String,
    val remainValidInvite: Int,
    val freeLotteryId: Int,
)
