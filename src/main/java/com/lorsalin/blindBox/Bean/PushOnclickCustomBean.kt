/*
 * Immutable data class pairing a type string with a serviceId string.
 */
package com.lorsalin.blindBox.Bean

data class PushOnclickCustomBean(
        val type: String,
        val serviceId: String
)
