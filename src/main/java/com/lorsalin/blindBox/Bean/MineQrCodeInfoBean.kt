/*
 * Immutable value holder for one QR code record; it gets equality, hashing and copy from being a
 * data class.
 */
package com.lorsalin.blindBox.Bean

data class MineQrCodeInfoBean(
    val batchId: String,
    val createTime: String,
    val id: Int,
    val integralCount: String,
    val isUsed: Int,
    val qrcodeUrl: String,
    val useDate: String,
    val useUserId: Int
)
