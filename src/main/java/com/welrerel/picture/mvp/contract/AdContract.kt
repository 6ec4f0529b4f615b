/*
 * Declares the MVP roles for ads; only the presenter has a method, which queries the banner list
 * with a Context.
 */
package com.welrerel.picture.mvp.contract

import android.content.Context
import com.welrerel.picture.mvp.base.IBasePresenter
import com.welrerel.picture.mvp.base.IBaseView

interface AdContract {
    interface View : IBaseView<Presenter> {
    }

    interface Presenter : IBasePresenter {
        fun queryBannerList(cxt: Context)
    }

    interface Model {
    }
}
