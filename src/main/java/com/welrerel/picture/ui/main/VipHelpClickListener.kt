/*
 * Click handler for the get-VIP float icon; it opens VipHelpActivity and logs a float_box_click
 * analytics event.
 */
package com.welrerel.picture.ui.main

import android.content.Intent
import android.view.View
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.picture.ui.my.VipHelpActivity

class VipHelpClickListener(private val mainActivity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        mainActivity.startActivity(Intent(mainActivity, VipHelpActivity::class.java))
        UMPostUtils.onEvent(mainActivity, "float_box_click")
    }
}
