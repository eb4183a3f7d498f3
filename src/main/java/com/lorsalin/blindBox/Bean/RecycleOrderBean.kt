/*
 * Mutable holder of a recover subtype and a nullable order-id list.
 */
package com.lorsalin.blindBox.Bean

class RecycleOrderBean {
    var recoverSubType = ""
    var orderIdList: List<String>? = null
}
