/*
 * Runnable that VipHelpActivity posts half a second after each resume; it asks AccountManager to
 * check the automatic VIP code for that activity, passing a ConvertCodeCallback.
 */
package com.welrerel.picture.ui.my

import com.welrerel.picture.manager.AccountManager

class VipHelpCodeTask(private val activity: VipHelpActivity) : Runnable {
    override fun run() {
        AccountManager.getInstance().checkAutoVipCode(activity, VipHelpCodeCallback())

    }

    private class VipHelpCodeCallback : AccountManager.ConvertCodeCallback {
        override fun Error(msg: String, code: Int) {
        }

        override fun Success() {
        }

    }

}
