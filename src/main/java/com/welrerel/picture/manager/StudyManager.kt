/*
 * Loads the logged-in user's study history from the server into the shared Constant.sHistoryList.
 */
package com.welrerel.picture.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrerel.picture.App
import com.welrerel.picture.Constant
import com.welrerel.picture.bean.CourseDo
import com.welrerel.picture.db.entity.ResponseData
import com.welrerel.picture.network.HttpHelper

/**
 * The study record (history) of the logged-in user.
 */
class StudyManager private constructor() {

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(errorInfo: String)
    }

    private val gson = Gson()

    /**
     * 初始化历史记录: the server's history of the logged-in user into Constant.sHistoryList.
     */
    fun initHistoryList() {
        // Cleared first, so a logged-out user or a failed call leaves an empty list rather than an
        // older user's.
        Constant.sHistoryList.clear()
        val userId = App.sUserInfoEntity.data?.userId
        if (!App.sIsLogin || userId == null) return
        // Failures are dropped; the list simply stays empty.
        HttpHelper.post("history/list", mapOf("userId" to userId), {}) {
            // The TypeToken keeps the generic List<CourseDo> type, which a plain class literal
            // would lose.
            val type = object : TypeToken<ResponseData<List<CourseDo>>>() {}.type
            val history = gson.fromJson<ResponseData<List<CourseDo>>>(it.json, type)?.data
            if (it.isOk && history != null) {
                // Cleared again because another call may have filled the list while this one
                // waited.
                Constant.sHistoryList.clear()
                Constant.sHistoryList.addAll(history)
            }
        }
    }

    companion object {
        private val instance = StudyManager()

        @JvmStatic
        fun getInstance(): StudyManager = instance
    }
}
