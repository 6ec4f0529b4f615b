/*
 * Declares the MVP roles for courses. The presenter loads courses and banners, saves history and
 * opens the player from a banner or a list. The view receives banners, a course list as a JSON
 * string, a list refresh or a no-course signal. Model loads by album id and reports through
 * CourseModel.QueryCallback.
 */
package com.welrerel.picture.mvp.contract

import android.app.Activity
import com.welrerel.picture.bean.BannerDo
import com.welrerel.picture.bean.CourseDo
import com.welrerel.picture.bean.CourseEntity
import com.welrerel.picture.mvp.base.IBasePresenter
import com.welrerel.picture.mvp.base.IBaseView
import com.welrerel.picture.mvp.model.CourseModel

interface CourseContract {
    interface View : IBaseView<Presenter> {
        fun refreshBanner(courseDo: CourseDo?)
        fun refreshBannerList(list: List<BannerDo>)
        fun refreshCourseList(json: String)
        fun refreshListView()
        fun courseNone()
    }

    interface Presenter : IBasePresenter {
        fun queryCourseList()
        fun queryBannerList()
        fun queryBannerCourse()
        fun saveHistory(course: CourseDo)
        /**
         * This overload takes a URL and returns a Boolean, while the CourseDo overload returns
         * nothing.
         */
        fun saveHistory(url: String): Boolean
        fun jumpPlayerForBanner(act: Activity)
        fun jumpPlayerForBannerList(act: Activity, position: Int)
        fun jumpPlayerForBannerDefault(act: Activity, position: Int)
        fun jumpPlayerForCourseList(act: Activity, courese: CourseDo, position: Int)
        fun jumpPlayerForCourseListForHistory(act: Activity, courese: CourseDo, courseListInAlbum: ArrayList<String?>, position: Int)
        fun saveBannerCourseToHistory(bannerCourse: CourseEntity)
    }

    interface Model {
        fun queryCourseList(albumId: String, queryCallback: CourseModel.QueryCallback)
        fun queryBannerList(albumId: String, queryCallback: CourseModel.QueryCallback)
        fun saveCourseHistory(json: String, userId: String)
    }

    /**
     * success passes an untyped Any, so each receiver must cast it to the type it expects.
     */
    interface CallBackModel {
        fun success(obj: Any)
        fun error(msg: String)
    }
}
