/*
 * Immutable data class holding one question, its answer, and a seq ordering number.
 */
package com.lorsalin.blindBox.Bean

data class QuestionBean (
    val answer:String,
    /**
     * 问题
     */
    val question:String,
    /**
     * 排列顺序
     */
    val seq:Int
)
