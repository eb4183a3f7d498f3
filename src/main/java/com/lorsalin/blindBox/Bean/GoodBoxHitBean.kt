/*
 * Immutable holder of front and back URL strings plus isHit, which is an Int rather than a
 * Boolean.
 */
package com.lorsalin.blindBox.Bean

data class GoodBoxHitBean(
    val backUrl: String,
    val frontUrl: String,
    val isHit: Int
)
