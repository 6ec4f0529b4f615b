/*
 * Asks the server for the VIP price list and submits orders, through one shared instance. Each
 * call posts with HttpHelper and answers its callback on the main thread; network and HTTP
 * failures go straight to queryError.
 */
package com.welrerel.picture.manager

import android.content.Context
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.PayChannel
import com.welrerel.picture.bean.PriceEntity
import com.welrerel.picture.network.HttpHelper

/**
 * VIP prices and orders.
 */
class PayManager private constructor() {

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(errorInfo: String)
    }

    private val gson = Gson()

    /**
     * An answer that is no price list answers queryError("502").
     */
    fun queryPriceList(cxt: Context, callback: QueryCallback) {
        HttpHelper.post("price/list", emptyMap(), callback::queryError) {
            // A body Gson cannot parse becomes null here instead of throwing on the main thread,
            // so it falls to the "502" branch.
            val price = try { gson.fromJson(it.json, PriceEntity::class.java) } catch (e: Exception) { null }
            if (it.isOk && price?.data != null) callback.querySuccess(it.json) else callback.queryError("502")
        }
    }

    /**
     * 下单: Alipay answers the order string, WeChat the whole answer with its pay fields.
     */
    fun payOrder(cxt: Context, channel: PayChannel, afpId: Int, callback: QueryCallback) {
        // Without a user id the order is still sent, with userId "".
        val params = mapOf("userId" to (App.sUserInfoEntity.data?.userId ?: ""),
            "afpId" to afpId.toString(), "payChannel" to channel.name)
        HttpHelper.post("order/submit", params, callback::queryError) {
            when {
                !it.isOk -> callback.queryError(it.errorMsg)
                // Alipay gets only data as a string; if data is not a string this is "".
                channel == PayChannel.ALI_PAY -> callback.querySuccess(it.dataString)
                else -> callback.querySuccess(it.json)
            }
        }
    }

    companion object {
        private val instance = PayManager()

        @JvmStatic
        fun getInstance(): PayManager = instance
    }
}
