/*
 * Shows or hides the get-VIP float icon on the main activity. The icon is shown, with a
 * float_box_show event, when the user is logged out or not VIP; it is hidden only for a logged-in
 * VIP user.
 */
package com.welrerel.picture.ui.main

import android.view.View
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.picture.App
import com.welrerel.picture.manager.AccountManager

class VipIconUpdater(private val mainActivity: MainActivity) : Runnable {
    override fun run() {
        //未登录，任然走弹窗
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN){
            UMPostUtils.onEvent(mainActivity, "float_box_show")
            mainActivity.img_getvip.visibility = View.VISIBLE
        } else{
            // The VIP flag is read only after the login state check passes.
            if (App.sIsVip)
                mainActivity.img_getvip.visibility = View.GONE
            else{
                UMPostUtils.onEvent(mainActivity, "float_box_show")
                mainActivity.img_getvip.visibility = View.VISIBLE
            }
        }
    }
}
