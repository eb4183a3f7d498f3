/*
 * Immutable holder of an image URL, a link string and an Int linkType.
 */
package com.lorsalin.blindBox.Bean

data class HomeBannerBean(
    val imgUrl: String,
    val link: String,
    val linkType: Int
)
