/*
 * Sends WeChat login requests to the app's server: the auth code from WeChat, and a check of saved
 * tokens.
 */
package com.welrerel.picture.mvp.model

import android.content.Context
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.mvp.contract.AccountContract
import com.welrerel.picture.network.HttpHelper

/**
 * WeChat login on the app's server.
 */
class AccountModel(cxt: Context) : AccountContract.Model {

    /**
     * Exchanges WeChat's auth code for the user's ticket.
     */
    fun loginUserByWx(cxt: Context, code: String, callback: AccountManager.QueryCallback) {
        // The answer's JSON reaches querySuccess only when errorCode is 0; otherwise queryError
        // gets errorMsg.
        HttpHelper.query("wx/login", mapOf("code" to code), callback::querySuccess, callback::queryError)
    }

    fun checkWXToken(cxt: Context, wxOpenId: String, userId: String, accessToken: String,
                     refreshToken: String, callback: AccountManager.QueryCallback) {
        val params = mapOf("wxOpenId" to wxOpenId, "userId" to userId,
            "accessToken" to accessToken, "refreshToken" to refreshToken)
        // All four token fields go to the server as separate form fields.
        HttpHelper.query("wx/checkToken", params, callback::querySuccess, callback::queryError)
    }
}
