/*
 * Wraps a three-column OptionsPickerView of NewAddressParentBean items whose columns are filled
 * independently. A caller builds the view with optionsPicker, fills each column with its own
 * setter, and registers callbacks for a scroll in column one, a scroll in column two, and the
 * final confirmation. Each setter stores its list and then pushes all three stored lists back into
 * the view, so columns set earlier keep their items. lastOne and lastTwo hold the previous
 * selection so that a change event can be traced to the column that moved.
 */
package com.lorsalin.blindBox.Utils

import android.content.Context
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.lorsalin.blindBox.Bean.NewAddressParentBean

/**
 * 省市区三级选择器（三列不联动，每列由调用方分别设置）
 */
class OptionsPickerUtils {
    private var one: List<NewAddressParentBean> = ArrayList()
    private var two: List<NewAddressParentBean> = ArrayList()
    private var three: List<NewAddressParentBean> = ArrayList()
    private var lastOne = 0
    private var lastTwo = 0
    private var itemOneListener: ((Int) -> Unit)? = null
    private var itemTwoListener: ((Int) -> Unit)? = null
    private var optionsListener: ((Int, Int, Int) -> Unit)? = null

    fun optionsPicker(context: Context): OptionsPickerView<*> =
        OptionsPickerBuilder(context) { o1, o2, o3, _ -> optionsListener?.invoke(o1, o2, o3) }
            .setOptionsSelectChangeListener { o1, o2, _ ->
                // 判断是哪一列变了
                if (o1 != lastOne) itemOneListener?.invoke(o1) else if (o2 != lastTwo) itemTwoListener?.invoke(o2)
                // Saved after every change so the next event compares against this one; e.g. going
                // from (2, 3) to (2, 5) fires only itemTwoListener with 5, and if both columns
                // change at once only itemOneListener fires.
                lastOne = o1
                lastTwo = o2
            }
            .build<NewAddressParentBean>()

    fun showOptionsPicker(pv: OptionsPickerView<*>?) {
        pv?.show()
    }

    fun setNPickerOne(pv: OptionsPickerView<*>?, items: List<NewAddressParentBean>) {
        one = items
        setNPicker(pv)
    }

    fun setNPickerTwo(pv: OptionsPickerView<*>?, items: List<NewAddressParentBean>) {
        two = items
        setNPicker(pv)
    }

    fun setNPickerThree(pv: OptionsPickerView<*>?, items: List<NewAddressParentBean>) {
        three = items
        setNPicker(pv)
    }

    /**
     * The cast is unchecked and holds only for views built by optionsPicker, whose item type is
     * NewAddressParentBean; a null view is skipped.
     */
    @Suppress("UNCHECKED_CAST")
    private fun setNPicker(pv: OptionsPickerView<*>?) {
        (pv as OptionsPickerView<NewAddressParentBean>?)?.setNPicker(one, two, three)
    }

    fun setOnItemOneSelectClickListener(listener: (position: Int) -> Unit) {
        itemOneListener = listener
    }

    fun setOnItemTwoSelectClickListener(listener: (position: Int) -> Unit) {
        itemTwoListener = listener
    }

    fun setOnOptionsSelectClickListener(listener: (o1: Int, o2: Int, o3: Int) -> Unit) {
        optionsListener = listener
    }
}
