/*
 * Immutable value pairing front and back URL strings, an Int subNo and a UserXX.
 */
package com.lorsalin.blindBox.Bean

data class BlessingResult(
    val backUrl: String,
    val frontUrl: String,
    val subNo: Int,
    val user: UserXX
)
