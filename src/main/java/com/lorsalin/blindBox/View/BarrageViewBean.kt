package com.lorsalin.blindBox.View

/**
 * 弹幕内容与头像地址
 */
class BarrageViewBean(val content: String, val headPictureUrl: String?)
