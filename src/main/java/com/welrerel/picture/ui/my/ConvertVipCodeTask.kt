/*
 * Runnable that, when run, asks AccountManager to check the automatic VIP code for the given
 * ConvertVipActivity, passing in a ConvertCodeCallback.
 */
package com.welrerel.picture.ui.my

import com.welrerel.picture.manager.AccountManager

class ConvertVipCodeTask(private val activity: ConvertVipActivity) : Runnable {
    override fun run() {
        AccountManager.getInstance().checkAutoVipCode(activity, ConvertVipCodeCallback())
    }

    private class ConvertVipCodeCallback : AccountManager.ConvertCodeCallback {
        override fun Error(msg: String, code: Int) {
        }

        override fun Success() {
        }

    }

}
