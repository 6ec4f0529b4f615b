/*
 * Queries a course album's course list and its banner course, and uploads the study history.
 */
package com.welrerel.picture.mvp.model

import android.content.Context
import common.util.log.LogUtils
import com.welrerel.picture.mvp.contract.CourseContract
import com.welrerel.picture.network.HttpHelper

/**
 * Courses, the free banner course and the upload of the study history.
 */
class CourseModel(cxt: Context) : CourseContract.Model {

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    override fun queryCourseList(albumId: String, queryCallback: QueryCallback) {
        HttpHelper.query("course/list", mapOf("albumId" to albumId), queryCallback::querySuccess, queryCallback::queryError)
    }

    override fun queryBannerList(albumId: String, queryCallback: QueryCallback) {
        HttpHelper.query("course/banner", mapOf("albumId" to albumId), queryCallback::querySuccess, queryCallback::queryError)
    }

    /**
     * The upload is fire-and-forget: the answer's errorCode on success and the failure message
     * otherwise only go to the log, and the history JSON travels as one form field.
     */
    override fun saveCourseHistory(json: String, userId: String) {
        HttpHelper.post("history/save", mapOf("userId" to userId, "history" to json),
            { LogUtils.log("保存历史记录失败:$it") }) { LogUtils.log("保存历史记录:" + it.errorCode) }
    }
}
