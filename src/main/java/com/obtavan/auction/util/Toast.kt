package com.obtavan.auction.util

import android.content.Context
import android.widget.Toast

/**
 * 带时长的toast
 * @param [msg] toast内容
 * @param [time] toast时长
 */
    fun Context.toast(msg: String, time: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, msg, time).show()
    }
