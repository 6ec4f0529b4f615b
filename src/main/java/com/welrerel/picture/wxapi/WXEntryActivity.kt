/*
 * Receives WeChat SDK callbacks. Each incoming intent, whether from creation or a new intent, goes
 * to the registered API, which reports back through onReq and onResp, and then the activity
 * finishes. A successful SendAuth response passes its code to AccountPresenter, using the
 * LoginWXActivity currently showing as the view. If no such activity exists, the code is dropped.
 */
package com.welrerel.picture.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.welrerel.picture.manager.WXManager
import com.welrerel.picture.mvp.presenter.AccountPresenter
import com.welrerel.picture.ui.LoginWXActivity

/**
 * WeChat hands its answer to the auth request here; the code goes on to the server login of the
 * login screen that asked.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the intent being handled.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Registers the API first if the WXManager singleton has none yet, because the !! on the
        // next line needs it.
        if (WXManager.getInstance().api == null) WXManager.getInstance().regToWx(this)
        WXManager.getInstance().api!!.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
            val view = LoginWXActivity.currentInstance ?: return
            AccountPresenter(view, this).loginByWxCode(this, resp.code)
        }
    }
}
