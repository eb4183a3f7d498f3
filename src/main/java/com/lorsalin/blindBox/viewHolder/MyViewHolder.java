/*
 * Adds a public countDownTimer field to the adapter library's view holder so that a row's timer
 * stays with its holder.
 */
package com.lorsalin.blindBox.viewHolder;

import android.os.CountDownTimer;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 带倒计时的ViewHolder：复用时先停掉旧的倒计时
 */
public class MyViewHolder extends BaseViewHolder {
    public CountDownTimer countDownTimer;

    public MyViewHolder(View view) {
        super(view);
    }
}
