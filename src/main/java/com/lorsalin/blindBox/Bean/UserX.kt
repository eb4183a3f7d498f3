/*
 * Read-only user profile that adds a phone number and keeps userId as an Int.
 */
package com.lorsalin.blindBox.Bean

data class UserX(
    val avatar: String,
    val nickName: String,
    val userId: Int,
    val phonenumber: String
)
