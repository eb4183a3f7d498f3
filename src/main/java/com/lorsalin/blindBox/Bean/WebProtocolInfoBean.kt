/*
 * Data class bundling one text record's content, name, type, paging and audit fields, all strings
 * except the nested Params value.
 */
package com.lorsalin.blindBox.Bean

data class WebProtocolInfoBean(
    val content: String,
    val createBy: String,
    val createTime: String,
    val delFlag: String,
    val id: String,
    val name: String,
    val pageNum: String,
    val pageSize: String,
    val params: Params,
    val platformType: String,
    val remark: String,
    val searchValue: String,
    val type: String,
    val updateBy: String,
    val updateTime: String
)
