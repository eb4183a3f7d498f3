/*
 * Holds one invite record with a nested UserX; ids and flags are Int, while createTime stays a
 * String.
 */
package com.lorsalin.blindBox.Bean

data class InviteRecordBean(
    val alreadyUsed: Int,
    val createTime: String,
    val id: Int,
    val isValid: Int,
    val prevUserId: Int,
    val user: UserX,
    val userId: Int
)
