/*
 * Immutable record with an Int id, a title, content, and create and update times kept as strings.
 */
package com.lorsalin.blindBox.Bean

data class HomeBannerWebBean(
    val content: String,
    val createTime: String,
    val id: Int,
    val title: String,
    val updateTime: String
)
