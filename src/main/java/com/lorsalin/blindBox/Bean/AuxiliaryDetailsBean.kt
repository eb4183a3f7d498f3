/*
 * Immutable value holder whose eight fields are all strings, so any counts or times arrive
 * unparsed.
 */
package com.lorsalin.blindBox.Bean

data class AuxiliaryDetailsBean(
    val changeCount: String,
    val createTime: String,
    val flowType: String,
    val id: String,
    val recordType: String,
    val remarinCount: String,
    val remark: String,
    val userId: String
)
