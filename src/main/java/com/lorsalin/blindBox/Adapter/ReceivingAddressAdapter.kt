/*
 * Binds each ReceivingAddressBean to an address row showing the name, the phone number, a
 * space-joined full address and a default badge. Delete, edit and select are registered as child
 * clicks, so the screen's item-child listener decides by view id what each one does.
 */
package com.lorsalin.blindBox.Adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.ReceivingAddressBean
import com.lorsalin.blindBox.R

class ReceivingAddressAdapter : BaseQuickAdapter<ReceivingAddressBean, BaseViewHolder>(R.layout.item_receiving_address, null) {
    override fun convert(helper: BaseViewHolder, item: ReceivingAddressBean) {
        val userName = helper.getView<TextView>(R.id.userName)
        val mobileNumber = helper.getView<TextView>(R.id.mobileNumber)
        val rlDefault = helper.getView<RelativeLayout>(R.id.rlDefault)
        val address = helper.getView<TextView>(R.id.address)
        userName.text = item.receiveUserName
        mobileNumber.text = item.receiveUserPhone
        // Province, city, district and detail are joined by single spaces, so the parts "A", "B",
        // "C" and "D" give "A B C D".
        address.text = item.provinceName+" "+item.cityName+" "+item.districtName+" "+item.addressDetail
        // Only the exact string "1" shows the badge. Both branches set the visibility, so a
        // recycled row never keeps another address's badge.
        if (item.isDefault=="1"){
            rlDefault.visibility =View.VISIBLE
        }else{
            rlDefault.visibility =View.GONE
        }
        helper.addOnClickListener(R.id.rlDeleteAddress)//删除地址
            .addOnClickListener(R.id.rlAddressEditing)//编辑地址
            .addOnClickListener(R.id.ll_all_address)//选择地址
    }

}
