/*
 * Presenter that implements the ad contract but drives a course-contract view. It keeps an AdModel
 * built from the given context, a Gson parser and a CourseEntity field named for banners.
 */
package com.welrerel.picture.mvp.presenter

import android.content.Context

import com.google.gson.Gson
import com.welrerel.picture.bean.CourseEntity
import com.welrerel.picture.mvp.contract.AdContract
import com.welrerel.picture.mvp.contract.CourseContract
import com.welrerel.picture.mvp.model.AdModel

class AdPresenter(view: CourseContract.View, cxt: Context) : AdContract.Presenter {

    private var mBannerEntity = CourseEntity()
    private var mAdModel: AdModel? = AdModel(cxt)
    private var view: CourseContract.View?= view
    private var mGson = Gson()
    private var mContext = cxt
    override fun queryBannerList(cxt: Context) {

    }

}
