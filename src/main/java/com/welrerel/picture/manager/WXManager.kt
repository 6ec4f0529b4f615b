package com.welrerel.picture.manager

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat sign-in: registers the app with WeChat and sends the auth request; WeChat hands its answer
 * to wxapi.WXEntryActivity.
 */
class WXManager private constructor() {

    /**
     * Null until regToWx; login creates it on first use.
     */
    var api: IWXAPI? = null
        private set

    fun regToWx(cxt: Context) {
        api = WXAPIFactory.createWXAPI(cxt, APP_ID, true)
        api!!.registerApp(APP_ID)
    }

    fun login(cxt: Context) {
        if (api == null) regToWx(cxt)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // WeChat returns state with its answer, so the receiver can match the request.
        req.state = "wechat_login"
        api!!.sendReq(req)
    }

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        private val instance = WXManager()

        @JvmStatic
        fun getInstance(): WXManager = instance
    }
}
