/*
 * Handles WeChat login for a LoginView through WXManager and ThirdLoginRepository. registerToWx
 * registers the app with WXManager, login starts the WeChat flow, and loginByWxCode exchanges a
 * code from that flow for a user ticket. On success the ticket and derived user info are stored in
 * App's static fields and in CacheUtils, the session is flagged as logged in, history is
 * initialised and the view is told where to go next. Any failure reaches the view as LoginError.
 */
package com.welrerel.picture.presenter

import android.content.Context
import android.text.TextUtils
import common.data.cache.CacheUtils
import common.log.core.LogUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.bean.ThirdUserTicket
import com.welrerel.picture.bean.ThirdUserTicketTest
import com.welrerel.picture.bean.UserDoBean
import com.welrerel.picture.bean.UserInfoEntity
import com.welrerel.picture.contract.HomeContract
import com.welrerel.picture.contract.LoginView
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.manager.WXManager
import com.welrerel.picture.network.ThirdLoginRepository

class WxLoginPresenter(private val view: LoginView, cxt: Context) : HomeContract {
  private val model = ThirdLoginRepository(cxt)
  private val context = cxt
  private val gson = Gson()
  override fun registerToWx() {
    WXManager.getInstance().regToWx(context)
  }


  override fun login() {
    WXManager.getInstance().login(context)
  }

  override fun loginByWxCode(cxt: Context, code: String) {
    model.loginByWx(cxt, code, object : AccountManager.QueryCallback {
      override fun querySuccess(json: String) {

        val thirdUserTicket = gson.fromJson(json, ThirdUserTicket::class.java)
        if (thirdUserTicket?.data != null) {
          // Convert-VIP state is read from the same JSON separately, so a failure there cannot
          // stop the login.
          saveConvertVipState(json)
          // The ticket must be stored in App before the next lines, which read the user and
          // timestamp back from App.sThirdLoginTicket.
          App.sThirdLoginTicket = thirdUserTicket

          CacheUtils.saveObject(thirdUserTicket, "login_third")
          App.sUserInfoEntity.setData(toUserInfoData(App.sThirdLoginTicket.data.userDo))
          App.sUserInfoEntity.setTimeStamp(App.sThirdLoginTicket.timeStamp)
          CacheUtils.saveObject(App.sUserInfoEntity, "userinfo")
          // BannerPresenter.addToHistory records nothing until this flag is true.
          App.sIsLogin = true
          StudyManager.getInstance().initHistoryList()
          // A pending destination is passed once and then reset to home; when none is set, home is
          // used.
          if (!TextUtils.isEmpty(App.sFromByLogin)) {
            view.LoginSuccess(App.sFromByLogin, "loginByWxCode")
            App.sFromByLogin = "home"
          } else {
            view.LoginSuccess("home", "loginByWxCode")
          }
        } else {
          // A response with no data is reported with the same message as a request error.
          LogUtils.log("thirdUserTicket is null")
          view.LoginError("微信登录失败")
        }
      }

      override fun queryError(msg: String) {
        view.LoginError("微信登录失败")
      }
    })
  }

  fun saveConvertVipState(json: String) {
    try {
      // A missing nested data or userDo throws and is caught, leaving App.sIsConvertVip at its
      // previous value.
      val data = gson.fromJson(json, ThirdUserTicketTest::class.java)
      if (data != null) {
        App.sIsConvertVip = data.data.userDo.isConvertVip
        LogUtils.log("是否兑换过:" + App.sIsConvertVip)
      }
    }catch (e:Exception){
      e.printStackTrace()
    }
    }



  /**
   * Copies ten profile fields from the login user into a fresh DataBean; any other fields keep the
   * DataBean's defaults.
   */
  fun toUserInfoData(userNew: UserDoBean): UserInfoEntity.DataBean {
    val userInfoBean = UserInfoEntity.DataBean()


    userInfoBean.setUserId(userNew.getUserId())
    userInfoBean.setUserPortraitUrl(userNew.getUserPortraitUrl())
    userInfoBean.setUserPhone(userNew.getUserPhone())
    userInfoBean.setUserApplicationId(userNew.getUserApplicationId())
    userInfoBean.setUserIsDeleted(userNew.isUserIsDeleted())
    userInfoBean.setUserNickName(userNew.getUserNickName())
    userInfoBean.setUserSex(userNew.getUserSex())
    userInfoBean.setUserSchoolYear(userNew.getUserSchoolYear())
    userInfoBean.setUserValidityTime(userNew.getUserValidityTime())
    userInfoBean.setUserCreateTime(userNew.getUserCreateTime())
    return userInfoBean
  }
}
