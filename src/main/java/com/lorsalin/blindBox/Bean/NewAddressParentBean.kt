/*
 * Area record that can be shown as an entry in a picker view.
 */
package com.lorsalin.blindBox.Bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * Every field is a read-only val that defaults to an empty string or zero.
 */
class NewAddressParentBean : IPickerViewData {
    val areaKey: String =""
    val areaName: String = ""
    val areaSort: Int = 0
    val id: Int = 0
    val isShow: Int = 0
    val level: Int = 0
    val pid: Int = 0
    /**
     * The picker displays areaName, so an area with no name shows as blank text.
     */
    override fun getPickerViewText(): String = areaName
}
