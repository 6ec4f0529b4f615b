/*
 * Presenter for the course screen: it asks the course and ad models for course lists and banners,
 * parses the returned JSON with Gson and pushes the results to the view. It also opens the player
 * or other screens when the user taps an item, and records watched courses in a shared history.
 * Banner loading has a fallback: queryBannerList asks for the multi-item ad banners, and if that
 * fails or returns no items, queryBannerCourse loads a single banner course instead. Both banner
 * results are kept in fields, so the banner jump methods only act after the matching query has
 * succeeded. History lives in Constant.sHistoryList, and it is written only for a logged-in user.
 */
package com.welrerel.picture.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrerel.picture.App
import com.welrerel.picture.Constant
import com.welrerel.picture.bean.BannerDo
import com.welrerel.picture.bean.CourseDo
import com.welrerel.picture.bean.CourseEntity
import com.welrerel.picture.bean.CourseListEntity
import com.welrerel.picture.db.entity.ResponseData
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.mvp.contract.CourseContract
import com.welrerel.picture.mvp.model.AdModel
import com.welrerel.picture.mvp.model.CourseModel
import com.welrerel.picture.ui.play.PlayerActivity
import com.welrerel.picture.utils.Utils
import com.orhanobut.logger.Logger

class CoursePresenter(view: CourseContract.View, cxt: Context) : CourseContract.Presenter {
    private var mGson = Gson()
    /**
     * Starts as an empty CourseEntity, so jumpPlayerForBanner does nothing until queryBannerCourse
     * replaces it with a parsed response whose data is set.
     */
    private var mBannerEntity = CourseEntity()
    /**
     * Set only when the ad banner response has at least one item; jumpPlayerForBannerList indexes
     * into it by the tapped position.
     */
    private var mBannerList: List<BannerDo>? = null
    private var courseModel: CourseModel = CourseModel(cxt)
    private var adModel : AdModel = AdModel(cxt)
    private var view: CourseContract.View? = null
    private var mContext: Context? = null

    init {
        this.view = view
        this.mContext = cxt
    }

    override fun queryCourseList() {
        courseModel.queryCourseList("YOUR_PROJECT_ID",
            object : CourseModel.QueryCallback {
                override fun querySuccess(json: String) {
                    // Both the raw JSON and the parsed list are stored in Constant statics.
                    // saveHistory(url) later searches Constant.sCourseList, so URL-based history
                    // only works after this success.
                    Constant.sCourseListEntityJson = json
                    Constant.sCourseList = mGson.fromJson(json, CourseListEntity::class.java)
                    view?.refreshCourseList(json)
                    view?.refreshListView()
                }

                override fun queryError(msg: String) {
                    view?.courseNone()
                }
            })
    }

    override fun queryBannerList() {
        adModel.queryBannerList(object : AdModel.QueryCallback{
            override fun querySuccess(json: String) {
                // The TypeToken keeps the generic List<BannerDo> type, which a plain class literal
                // would lose to erasure, so the items are parsed as BannerDo objects.
                val responseData =
                    mGson.fromJson<ResponseData<List<BannerDo>>>(
                        json,
                        object : TypeToken<ResponseData<List<BannerDo>>>() {}.type
                    )
                // A null response, null data or an empty list all fall through to the
                // single-course banner request, just as a network error does.
                if (responseData!=null && responseData.data != null && !responseData.data!!.isEmpty()) {
                    mBannerList = responseData.data
                    view?.refreshBannerList(mBannerList!!)
                } else {
                    Logger.e("多功能banner接口无数据")
                    queryBannerCourse()
                }
            }

            override fun queryError(msg: String) {
                Logger.e("多功能banner接口错误:$msg")
                queryBannerCourse()
            }

        })
    }

    override fun jumpPlayerForBannerList(act: Activity, position: Int) {
        if (mBannerList != null && !mBannerList!!.isEmpty()) {
            // The action type picks the behaviour. "EVERYDAY_API" plays bannerActionUrl as a video
            // and records it, and "INNER_JUMP" builds a deep link. "DOWNLOAD" and "OPEN_URL" open
            // a browser, and every other type does nothing.
            when (mBannerList!![position].bannerActionType) {
                "EVERYDAY_API" -> {
                    val intent = Intent(act, PlayerActivity::class.java)
                    intent.putExtra(
                        "videoUrl",
                        mBannerList!![position].bannerActionUrl
                    )
                    act.startActivityForResult(intent, 1)

                    //添加操作记录
                    saveHistory(mBannerList!![position].bannerActionUrl!!)

                }
                "TOUTIAO" -> {
                }
                "INNER_JUMP" -> {
                    val uri = Uri.parse("scheme://" + act.packageName + mBannerList!![position].bannerActionUrl)
                    val inSchemeIntent = Intent(Intent.ACTION_VIEW, uri)
                    act.startActivity(inSchemeIntent)

                    UMPostUtils.onEvent(act, "how_get_vip_banner_click")

                }
                "WXAPP" -> {
                }
                "DOWNLOAD", "OPEN_URL" -> Utils.jumpBrowserByUrl(mBannerList!![position].bannerActionUrl, act)
                else -> {
                }
            }
        }
    }


    /**
     * Used for the default banners: index 0 opens the VIP help screen by deep link, and index 1
     * plays the banner course loaded by queryBannerCourse. Other indexes are ignored.
     */
    override fun jumpPlayerForBannerDefault(act: Activity, index: Int) {
        if (index == 0) {
            val uri = Uri.parse("scheme://" + act.packageName + "/VipHelpActivity")
            val inSchemeIntent = Intent(Intent.ACTION_VIEW, uri)
            act.startActivity(inSchemeIntent)
            UMPostUtils.onEvent(act, "how_get_vip_banner_click")
        } else if (index == 1) {
            jumpPlayerForBanner(act)
            UMPostUtils.onEvent(act, "recommend_banner_click")
        }
    }

    override fun queryBannerCourse() {
        courseModel.queryBannerList("YOUR_PROJECT_ID",
            object : CourseModel.QueryCallback {
                override fun querySuccess(json: String) {
                    // A successful response without data passes null, and the view shows its
                    // default banner.
                    mBannerEntity = mGson.fromJson(json, CourseEntity::class.java)
                    view?.refreshBanner(mBannerEntity.data)
                }

                override fun queryError(msg: String) {
                    Logger.e("单功能banner请求失败")
                }
            })
    }

    override fun jumpPlayerForBanner(act: Activity) {
        if (mBannerEntity != null && mBannerEntity.data != null) {
            val intent = Intent(act, PlayerActivity::class.java)
            intent.putExtra("videoUrl", mBannerEntity.data!!.courseVideoUrl)
            // Only the banner course sets isfree to true; the course-list jumps never send it.
            intent.putExtra("isfree", true)
            act.startActivityForResult(intent, 1)

            //添加操作记录
            saveBannerCourseToHistory(mBannerEntity)

        }
    }

    override fun jumpPlayerForCourseList(
        act: Activity,
        courese: CourseDo,
        position: Int
    ) {

        //添加操作记录
        saveHistory(courese)

        val intent = Intent(act, PlayerActivity::class.java)
        intent.putExtra("videoUrl", courese.courseVideoUrl)
        intent.putExtra("videoindex", position)
        act.startActivityForResult(intent, 1)
    }

    override fun jumpPlayerForCourseListForHistory(
        act: Activity,
        courese: CourseDo,
        courseListInAlbum: ArrayList<String?>,
        position: Int
    ) {


        //添加操作历史记录
        saveHistory(courese)

        //跳转播放界面
        val intent = Intent(act, PlayerActivity::class.java)
        intent.putExtra("videoindex", position)
        intent.putExtra("name", courese.courseName)
        intent.putExtra("videoUrl", courese.courseVideoUrl)
        // Unlike the plain list jump, this starts the player without a result and passes the whole
        // album URL list along with the index.
        intent.putStringArrayListExtra("videoUrlList", courseListInAlbum)
        act.startActivity(intent)
    }

    /**
     * 保存历史记录
     */
    override fun saveBannerCourseToHistory(bannerCourse: CourseEntity) {
        if (bannerCourse.data==null)
            return
        // Copies the banner course fields into a CourseDo so it can be checked for duplicates by
        // courseId and stored like a list course.
        val course=CourseDo()
        course.courseCoverImageUrl=bannerCourse.data!!.courseCoverImageUrl
        course.courseDuratio=bannerCourse.data!!.courseDuratio
        course.courseNo=bannerCourse.data!!.courseNo
        course.courseVideoUrl=bannerCourse.data!!.courseVideoUrl
        course.courseId=bannerCourse.data!!.courseId
        course.courseName=bannerCourse.data!!.courseName
        //添加操作记录
        saveHistory(course)

    }

    override fun saveHistory(course: CourseDo) {

        // Returns before touching the history, so logged-out users never gain entries, and the
        // userId below is only read when logged in.
        if (!App.sIsLogin)
            return

        // A course whose courseId is already in the list is neither added nor saved again.
        // Otherwise the complete list, not just the new course, is serialized and sent.
        if (!checkIsHave(course)){
            Constant.sHistoryList.add(course)
            courseModel.saveCourseHistory(mGson.toJson(Constant.sHistoryList),App.sUserInfoEntity.data!!.userId!!)
        }
    }

    private fun checkIsHave(course: CourseDo): Boolean{
        // Any exception during the scan is printed and treated as not found, which lets the course
        // be added.
        try {
            for (item in Constant.sHistoryList) {
                if (item.courseId == course.courseId)
                    return true
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return false
    }

    override fun saveHistory(url: String): Boolean {
        if (TextUtils.isEmpty(url))
            return false
        // Linear search by courseVideoUrl: the first match is saved and the method returns true.
        // If nothing matches it returns false, as it does for an empty URL.
        Constant.sCourseList.dataList!!.data!!.forEach {
            if (it.courseVideoUrl==url){
                saveHistory(it)
                return true
            }
        }
        return false
    }

}
