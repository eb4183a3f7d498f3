/*
 * Immutable record of one entry whose four fields are all non-null Strings.
 */
package com.lorsalin.blindBox.Bean

data class LuckyRecordListBean(
    val avatar: String,
    val createTime: String,
    val lotteryTag: String,
    val nickName: String
)
