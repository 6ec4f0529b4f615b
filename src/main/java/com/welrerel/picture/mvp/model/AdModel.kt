/*
 * Fetches the home page banners through HttpHelper.query; a refusal or failure goes to queryError
 * with a message.
 */
package com.welrerel.picture.mvp.model

import android.content.Context
import com.welrerel.picture.mvp.contract.AdContract
import com.welrerel.picture.network.HttpHelper

/**
 * The home page's banners.
 */
class AdModel(cxt: Context) : AdContract.Model {

    /**
     * Both callbacks run on the main thread.
     */
    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    fun queryBannerList(queryCallback: QueryCallback) {
        HttpHelper.query("banner/list", emptyMap(), queryCallback::querySuccess, queryCallback::queryError)
    }
}
