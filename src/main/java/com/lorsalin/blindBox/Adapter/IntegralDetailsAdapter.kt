/*
 * Binds IntegralDetailsBean records into item_charge_details rows. remark, integralCount,
 * createTime and remainIntegral fill four TextViews, and flowType sets the sign beside the count.
 * It reads the same view ids and uses the same sign rule as AuxiliaryDetailsAdapter, but with
 * different bean fields.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.IntegralDetailsBean
import com.lorsalin.blindBox.R

class IntegralDetailsAdapter : BaseQuickAdapter<IntegralDetailsBean, BaseViewHolder>(R.layout.item_charge_details, null) {
    override fun convert(helper: BaseViewHolder, item: IntegralDetailsBean) {
        val tvMoney = helper.getView<TextView>(R.id.tvMoney)
        val tvNumber = helper.getView<TextView>(R.id.tvNumber)
        val tvTime = helper.getView<TextView>(R.id.tvTime)
        val tvSurplus = helper.getView<TextView>(R.id.tvSurplus)
        val tvAddOrSubtraction = helper.getView<TextView>(R.id.tvAddOrSubtraction)
        tvMoney.text = item.remark
        tvNumber.text = item.integralCount
        tvTime.text = item.createTime
        tvSurplus.text = item.remainIntegral
        // flowType is compared as a string: "0" yields "-" and "1" yields "+".
        if (item.flowType == "0") {
            tvAddOrSubtraction.text = "-"
        } else if (item.flowType == "1") {
            tvAddOrSubtraction.text = "+"
        }
    }
}
