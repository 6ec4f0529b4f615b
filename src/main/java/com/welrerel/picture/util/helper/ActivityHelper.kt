package com.welrerel.picture.util.helper

import android.app.Activity
import com.welrerel.picture.App
import com.welrerel.picture.dialog.VipHintDialog

object ActivityHelper {
    /**
     * 从播放页返回: a user who is not VIP is told how to get VIP.
     */
    fun handleResult(activity: Activity) {
        // VIP state is read at the moment of return, so a user who became VIP while playing sees
        // no hint.
        if (!App.sIsVip) {
            VipHintDialog(activity, "player").show()
        }
    }
}
