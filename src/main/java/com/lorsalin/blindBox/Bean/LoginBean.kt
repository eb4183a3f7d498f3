/*
 * Immutable record of a user's account and profile values, every field held as a String.
 */
package com.lorsalin.blindBox.Bean

data class LoginBean(
    val avatar: String,
    val needAuthInfo: String,
    val nickName: String,
    val remainIntegral: String,
    val status: String,
    val userId: String,
    val wxMiniOpenId: String,
    val wxUnionId: String
)
