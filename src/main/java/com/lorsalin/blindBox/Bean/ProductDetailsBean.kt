/*
 * Holds one product's details as an immutable value whose equals, hashCode and copy are generated
 * from every field, nested lists included.
 */
package com.lorsalin.blindBox.Bean

/**
 * Every parameter is non-null with no default, so all must be supplied.
 */
data class ProductDetailsBean(
    val productStock: Int ,
    val shareImg: String ,
    val productOccupyStock: Int ,
    val attrSize: String ,
    val carsoulJson: String ,
    val cnUnitPrice: String ,
    val id: String ,
    val isPublish: String ,
    val mainImg: String ,
    val noMailArea: String ,
    val noSendArea: String ,
    val payType: String ,
    val productContent: String ,
    val productName: String ,
    val productType: String ,
    val sendWay: String ,
    val shopName: String ,
    val spec: String ,
    val stock: String ,
    val unit: String ,
    val usUnitPrice: String ,
    val productSubList: List<ProductSubList> ,
    val blessingResult: List<BlessingResult>
)
