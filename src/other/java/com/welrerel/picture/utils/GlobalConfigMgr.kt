/*
 * Counts launches and decides when to show a rating dialog. It keeps its state in PreferencesUtil
 * under the keys runcount, show_market and show_market_lasttime.
 */
package com.welrerel.picture.utils

import android.content.Context
import android.content.Intent
import com.dotools.privacy.PraiseDialog
import com.dotools.privacy.WebFeedBackActivity
import com.dotools.utils.TimeUtils

object GlobalConfigMgr {

    /**
     * Returns the count from before the increment, so the first call ever gives 0; each call adds
     * one.
     */
    fun getRunCount(): Int {
        val runCount = PreferencesUtil.getInt("runcount", 0)
        PreferencesUtil.saveValue("runcount", runCount + 1)
        return runCount
    }

    fun showAppMarketDialog(cxt: Context) {
        val showMarketLastTime: Long = PreferencesUtil.getLong("show_market_lasttime",0)
        // Stored in seconds, matching the value saved after the dialog is shown.
        val currentTimeMillis: Long = System.currentTimeMillis() / 1000
        val show_market:Boolean = PreferencesUtil.getBoolean("show_market", true)

        if (!show_market) {
            return;
        }

        if (TimeUtils.checkSameDay(showMarketLastTime, currentTimeMillis)) {
            return;
        }

        val mPraiseDialog = PraiseDialog(cxt, object : PraiseDialog.PraiseBtnClickListener {
            override fun onCloseClick() {
            }

            // Checking the box stores false and stops future dialogs; unchecking it stores true
            // again.
            override fun onCheckedClick(ischecked: Boolean) {
                PreferencesUtil.saveValue("show_market", !ischecked) //true 下次不再提示
            }

            override fun onThumbUpClick() {
                PreferencesUtil.saveValue("show_market", false) //false 不再提示
            }

            override fun onComplainClick() {
                PreferencesUtil.saveValue("show_market", false) //false 不再提示
                cxt.startActivity(Intent(cxt, WebFeedBackActivity::class.java))
            }
        })

        mPraiseDialog.show()

        // Saved as soon as the dialog is shown, whichever button is pressed, so the next call's
        // checkSameDay test compares against this moment.
        PreferencesUtil.saveValue("show_market_lasttime", System.currentTimeMillis() / 1000) //当次按键不在提示

    }

}
