/*
 * Drives the banner area and course data for a CourseView: banners come from BannerRepository,
 * courses from CourseRepository, and results are pushed to the view. When the banner list is
 * missing, empty or fails to load, control falls back to loadBannerEntity, which loads a single
 * free course and shows it through showCourse. The banner list and the free-course entity are kept
 * as fields, so onBannerClick and playBannerCourse only act after a successful load. Played
 * courses go into CourseCache's history through addToHistory, which hands the whole history to
 * CourseRepository.saveHistory.
 */
package com.welrerel.picture.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import common.log.core.LogUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.CourseCache
import com.welrerel.picture.bean.BannerDo
import com.welrerel.picture.bean.CourseDo
import com.welrerel.picture.bean.CourseEntity
import com.welrerel.picture.bean.CourseListEntity
import com.welrerel.picture.contract.CourseListener
import com.welrerel.picture.contract.CourseView
import com.welrerel.picture.db.entity.ResponseData
import com.welrerel.picture.network.BannerRepository
import com.welrerel.picture.network.CourseRepository
import com.welrerel.picture.ui.play.PlayerActivity

class BannerPresenter(private val view: CourseView, cxt: Context) :
  CourseListener {
  /**
   * Replaced by the parsed free-course response in loadBannerEntity; playBannerCourse does nothing
   * while its data is null.
   */
  private var bannerEntity = CourseEntity()
  private val courseModel = CourseRepository(cxt)
  private val bannerModel = BannerRepository(cxt)
  private val gson = Gson()

  /**
   * Set only when the banner request returns a non-empty list. Until then it stays null and
   * onBannerClick does nothing.
   */
  private var bannerList: List<BannerDo>? = null

  override fun loadBannerList() {
    bannerModel.loadBanners(object : BannerRepository.BannerCallback {
      override fun onSuccess(json: String) {
        val data =
          gson.fromJson<ResponseData<List<BannerDo>>?>(json, BannerListTypeToken().type)
        // A null response, null data and an empty list all count as no banners, so the single free
        // course is loaded instead.
        if (data?.getData() == null || data.getData().isNullOrEmpty()) {
          LogUtils.log("多功能banner接口无数据")
          loadBannerEntity()
          return
        }
        bannerList = data.getData()

        view.showBanners(bannerList!!)

      }

      override fun onError(msg: String) {
        LogUtils.log("多功能banner接口错误:$msg")
        loadBannerEntity()
      }
    })
  }

  override fun loadCourseList() {
    courseModel.queryCourseList(
      "YOUR_APP_ID",
      object : CourseRepository.QueryCallback {
        override fun querySuccess(json: String) {
          CourseCache.appConstant.setCourseListJson(json)
          // The parsed list cached here is what onBannerClick's EVERYDAY_API branch searches to
          // match a course by video URL.
          CourseCache.appConstant.setCourseList(gson.fromJson(json, CourseListEntity::class.java))
          view.showError(json)
          view.hideLoading()
        }

        override fun queryError(msg: String) {
          // A failed course request hides loading and passes the message to showError.
          view.showError(msg)
          view.hideLoading()
        }
      })

  }

  override fun loadBannerEntity() {
    courseModel.queryFreeCourses(
      "YOUR_APP_ID",
      object : CourseRepository.QueryCallback {
        override fun querySuccess(json: String) {
          // Kept in bannerEntity so a later playBannerCourse call can start this course; on
          // failure the previous entity stays.
          bannerEntity = gson.fromJson(json, CourseEntity::class.java)
          view.showCourse(bannerEntity.getData())

        }

        override fun queryError(msg: String) {
          LogUtils.log("单功能banner请求失败")
        }
      })
  }

  override fun playBannerCourse(act: Activity) {
    if (bannerEntity.getData() != null) {


      // Starts the player with request code 1, flagged as free, then copies six fields of the free
      // course into a CourseDo so it can be added to the history.
      val intent = Intent(act, PlayerActivity::class.java)
      intent.putExtra(
        "videoUrl", bannerEntity.data
          .courseVideoUrl
      )
      intent.putExtra("isfree", true)

      act.startActivityForResult(intent, 1)
      if (bannerEntity.getData() != null) {
        val courseDo = CourseDo()
        courseDo.setCourseCoverImageUrl(bannerEntity.getData().getCourseCoverImageUrl())
        courseDo.setCourseDuratio(bannerEntity.getData().getCourseDuratio())
        courseDo.setCourseNo(bannerEntity.getData().getCourseNo())
        courseDo.setCourseVideoUrl(bannerEntity.getData().getCourseVideoUrl())
        courseDo.setCourseId(bannerEntity.getData().getCourseId())
        courseDo.setCourseName(bannerEntity.getData().getCourseName())
        addToHistory(courseDo)
      }
    }

  }

  // Adds the course to the saved history once per course id, only for a logged-in user.
  @SuppressLint("CheckResult")
  override fun addToHistory(course: CourseDo) {
    if (!App.sIsLogin) {
      return
    }
    var isExit = false
    // If iterating the history throws, the error is only printed and isExit stays false, so the
    // course is still appended.
    try {
      for (courseDo in CourseCache.appConstant.getHistoryList()) {
        if (courseDo.getCourseId() == course.getCourseId()) {
          isExit = true
          break
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    if (!isExit) {
      CourseCache.appConstant.getHistoryList().add(course)
      // The whole list, not just the new course, is serialized and saved under the logged-in
      // user's id.
      val history = gson.toJson(CourseCache.appConstant.getHistoryList())
      courseModel.saveHistory(history, App.sUserInfoEntity.getData().getUserId())
    }
  }

  override fun onBannerClick(act: Activity, i: Int) {
    if (bannerList != null && bannerList!!.isNotEmpty()) {
      when (bannerList!![i].getBannerActionType()) {
        "DOWNLOAD", "OPEN_URL" -> {
          val actionUrl = bannerList!![i].getBannerActionUrl()
          if (!TextUtils.isEmpty(actionUrl)) {
            try {
              // DOWNLOAD and OPEN_URL both hand the URL to whatever app handles VIEW; a failure to
              // start it is printed and ignored.
              val intent = Intent()
              intent.action = "android.intent.action.VIEW"
              val contentUrl = Uri.parse(actionUrl)
              intent.data = contentUrl
              act.startActivity(intent)
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
        }
        "EVERYDAY_API" -> {
          val intent = Intent(act, PlayerActivity::class.java)
          intent.putExtra("videoUrl", bannerList!![i].getBannerActionUrl())
          act.startActivityForResult(intent, 1)
          // After the player starts, the cached course list is scanned and only the first course
          // whose video URL equals the banner URL is added to history.
          val actionUrl = bannerList!![i].getBannerActionUrl()
          if (TextUtils.isEmpty(actionUrl)) return


          val listEntity: CourseListEntity.DataList =
            CourseCache.appConstant.getCourseList().getDataList()
          for (courseDo in listEntity.getData()) {

            if (courseDo.getCourseVideoUrl() == actionUrl) {
              addToHistory(courseDo)
              return
            }
          }

        }
        "INNER_JUMP" -> {
          val uri =
            Uri.parse("scheme://${act.packageName}${bannerList!![i].getBannerActionUrl()}")
          val intent = Intent(Intent.ACTION_VIEW, uri)
          act.startActivity(intent)
          UMPostUtils.onEvent(act, "how_get_vip_banner_click")
          return
        }
      }
    }
  }
}
