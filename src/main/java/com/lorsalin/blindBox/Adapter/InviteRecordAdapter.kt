/*
 * Lists invited users in item_invite_record rows. Each bind loads item.user.avatar as a circular
 * image and shows the user's nickName and phonenumber. It then turns the Int isValid into a status
 * label and text colour.
 */
package com.lorsalin.blindBox.Adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.InviteRecordBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.ImageUtil

class InviteRecordAdapter : BaseQuickAdapter<InviteRecordBean, BaseViewHolder>(R.layout.item_invite_record, null) {
    override fun convert(helper: BaseViewHolder, item: InviteRecordBean) {
        val tvNickName = helper.getView<TextView>(R.id.tvName)
        val tvStatus = helper.getView<TextView>(R.id.tvStatus)
        val ivHand = helper.getView<ImageView>(R.id.ivHand)
        val tvPhone = helper.getView<TextView>(R.id.tvPhone)
        ImageUtil.imageLoadCircle(mContext, item.user.avatar, ivHand)
        tvNickName.text = item.user.nickName
        tvPhone.text = item.user.phonenumber
        //是否消费
        when (item.isValid) {
            0 -> {
                tvStatus.text = "未消费"
                tvStatus.setTextColor(Color.parseColor("#E6BC91"))
            }
            1 -> {
                tvStatus.text = "已消费"
                tvStatus.setTextColor(Color.parseColor("#999999"))
            }
        }
    }
}
