/*
 * Read-only user profile that carries only an avatar and a nickname, with no ID.
 */
package com.lorsalin.blindBox.Bean

data class UserXX(
    val avatar: String,
    val nickName: String
)
