/*
 * Immutable pair of Int counts, allCount and curCount, with no range checks between them.
 */
package com.lorsalin.blindBox.Bean

data class FreeCountBean(
    val allCount: Int,
    val curCount: Int
)
