/*
 * Declares the MVP roles for account login. The presenter logs in with a WeChat code or checks a
 * token, the view hears of success, failure or a UI refresh, and Model is empty.
 */
package com.welrerel.picture.mvp.contract

import android.content.Context
import com.welrerel.picture.mvp.base.IBasePresenter
import com.welrerel.picture.mvp.base.IBaseView

interface AccountContract {
    interface View : IBaseView<Presenter> {
        fun LoginSuccess(from: String, funName: String)
        fun LoginError(msg: String)
        fun refreshUI(funName: String)
    }

    interface Presenter : IBasePresenter {
        fun loginByWxCode(cxt: Context, code: String)
        fun checkWxToken(cxt: Context): Boolean
        fun regWx()
        fun loginWx()
    }

    interface Model {
    }
}
