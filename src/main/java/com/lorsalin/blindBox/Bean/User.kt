/*
 * Read-only user profile with an avatar, a nickname and a string user ID.
 */
package com.lorsalin.blindBox.Bean

data class User(
    val avatar: String,
    val nickName: String,
    val userId: String
)
