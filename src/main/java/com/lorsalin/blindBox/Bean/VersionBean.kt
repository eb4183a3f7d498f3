/*
 * Mutable version record that implements Serializable so it can be written out and passed whole;
 * each of its fields is a String.
 */
package com.lorsalin.blindBox.Bean

import java.io.Serializable

class VersionBean : Serializable {

    /**
     * Reading any lateinit field before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var content: String
    lateinit var createTime: String
    lateinit var fileUrl: String
    lateinit var id: String
    lateinit var isMust: String
    lateinit var platform: String
    lateinit var updateTime: String
    lateinit var version: String
}
