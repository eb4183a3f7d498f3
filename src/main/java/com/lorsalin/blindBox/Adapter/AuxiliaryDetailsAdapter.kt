/*
 * Binds one AuxiliaryDetailsBean record to each item_auxiliary_details row. remark, changeCount,
 * createTime and remarinCount go straight into four TextViews, and flowType picks the sign shown
 * beside the amount.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.AuxiliaryDetailsBean
import com.lorsalin.blindBox.R

class AuxiliaryDetailsAdapter : BaseQuickAdapter<AuxiliaryDetailsBean, BaseViewHolder>(R.layout.item_auxiliary_details, null) {
    override fun convert(helper: BaseViewHolder, item: AuxiliaryDetailsBean) {
        val tvMoney = helper.getView<TextView>(R.id.tvMoney)
        val tvNumber = helper.getView<TextView>(R.id.tvNumber)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvSurplus = helper.getView<TextView>(R.id.tvSurplus)
        val tvAddOrSubtraction = helper.getView<TextView>(R.id.tvAddOrSubtraction)
        tvMoney.text = item.remark
        tvNumber.text = item.changeCount
        tvTime.text = item.createTime
        tvSurplus.text = item.remarinCount
        // The sign depends only on flowType, compared as a string: "0" gives "-" and "1" gives
        // "+".
        if (item.flowType == "0") {
            tvAddOrSubtraction.text = "-"
        } else if (item.flowType == "1") {
            tvAddOrSubtraction.text = "+"
        }
    }
}
