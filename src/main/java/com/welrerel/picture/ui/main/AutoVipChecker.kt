/*
 * Runs the account manager's automatic VIP code check for the main activity. On success it
 * refreshes the profile and home VIP state, moves the pager to page 0 and schedules a delayed
 * float-icon update; errors are ignored.
 */
package com.welrerel.picture.ui.main

import com.welrerel.picture.manager.AccountManager

class AutoVipChecker(private val mainActivity: MainActivity) : Runnable {
    override fun run() {
        AccountManager.getInstance().checkAutoVipCode(mainActivity, object : AccountManager.ConvertCodeCallback{
            override fun Success() {
                mainActivity.myFragment?.refreshUserInfo()
                mainActivity.homeFragment?.refreshVipState()
                mainActivity.home_vp.setCurrentItem(0)
                MainActivity.scheduleVipIconUpdate(mainActivity)
            }

            override fun Error(errorInfo: String, errorCode: Int) {

            }

        })

    }
}
