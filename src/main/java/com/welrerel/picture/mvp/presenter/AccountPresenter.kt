/*
 * Handles WeChat registration, login and token checks for an account view, passing network work to
 * AccountModel and the WXManager singleton. On a successful code login the JSON reply is parsed
 * into a ThirdUserTicket, stored in App globals and serialized to disk. It is then turned into the
 * user info entity and the login flag is set, before study history is loaded and the view is told
 * which page to open. A model error, or a ticket with no data, reports a login error to the view.
 * checkWxToken reads the ticket already held in App, so a login must have filled it first.
 */
package com.welrerel.picture.mvp.presenter

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.bean.ThirdUserTicket
import com.welrerel.picture.bean.UserDoBean
import com.welrerel.picture.bean.UserInfoEntity
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.manager.WXManager
import com.welrerel.picture.mvp.contract.AccountContract
import com.welrerel.picture.mvp.model.AccountModel
import com.welrerel.picture.utils.SerializableUtils
import com.orhanobut.logger.Logger

class AccountPresenter(view: AccountContract.View,cxt: Context) : AccountContract.Presenter {

    /**
     * Nullable, so every callback reaches the view through safe calls.
     */
    private var view : AccountContract.View?= view
    private var mAccountModel: AccountModel? = AccountModel(cxt)
    private var mGson = Gson()
    private var mContext = cxt

    override fun regWx() {
        WXManager.getInstance().regToWx(mContext)
    }

    override fun loginWx() {
        WXManager.getInstance().login(mContext)
    }

    /**
     * Always returns true at once, without waiting for the check; the success callback only logs
     * the reply and errors are dropped.
     */
    override fun checkWxToken(cxt: Context): Boolean {
        //检测token是否过期
        mAccountModel?.checkWXToken(cxt,
                App.sThirdLoginTicket.data.thirdTokenDo.wxOpenId,
                App.sThirdLoginTicket.data.thirdTokenDo.userId.toString(),
                App.sThirdLoginTicket.data.thirdTokenDo.accessToken,
                App.sThirdLoginTicket.data.thirdTokenDo.refreshToken,object : AccountManager.QueryCallback {
            override fun querySuccess(json: String) {
                Logger.e("checkWxToken:" + json)
            }

            override fun queryError(msg: String) {
            }
        })
        return true
    }

    override fun loginByWxCode(cxt: Context, code: String) {
        mAccountModel!!.loginUserByWx(cxt, code,object : AccountManager.QueryCallback {
            override fun querySuccess(json: String) {
                val thirdUserTicket = mGson.fromJson(json, ThirdUserTicket::class.java)

                // A null parse result and a ticket whose data is null both count as a failed
                // login.
                if (null != thirdUserTicket ?.data) {
                    // Parses the same JSON a second time, only to copy the convert-VIP flag.
                    initIsConvertVip(json)
                    App.sThirdLoginTicket = thirdUserTicket
                    SerializableUtils.inputSerializableFile(thirdUserTicket, "login_third")
                    // Must follow the assignment above, because it reads the user from
                    // App.sThirdLoginTicket rather than from the local ticket.
                    App.sUserInfoEntity.setData(UserDoBean2DataBean(App.sThirdLoginTicket.data.userDo))
                    App.sUserInfoEntity.setTimeStamp(App.sThirdLoginTicket.timeStamp)//时间戳
                    SerializableUtils.inputSerializableFile(App.sUserInfoEntity, "userinfo")

                    App.sIsLogin = true
                    StudyManager.getInstance().initHistoryList()
                    //登录成功后回到来源页面，没有来源时跳转主页
                    if (!TextUtils.isEmpty(App.sFromByLogin)) {
                        view?.LoginSuccess(App.sFromByLogin, "loginByWxCode")
                        // Resetting to "home" means a later login with no new source still lands
                        // on the home page.
                        App.sFromByLogin = "home"
                    } else {
                        view?.LoginSuccess("home", "loginByWxCode")
                    }
                } else {
                    Logger.e("thirdUserTicket is null")
                    view?.LoginError("微信登录失败")
                }
            }

            override fun queryError(msg: String) {
                view?.LoginError("微信登录失败")
            }
        })
    }

    /**
     * Any exception, including one from the !! assertions when data or userDo is null, is caught
     * and printed, so App.sIsUserConvertVip keeps its old value.
     */
    fun initIsConvertVip(json: String) {
        try {
            var mUserInfoBean = mGson.fromJson(json,ThirdUserTicket::class.java)

            if (null != mUserInfoBean) {
                var mUserIsConvertVip = mUserInfoBean.data!!.userDo!!.isConvertVip
                App.sIsUserConvertVip = mUserIsConvertVip
                Logger.e("是否兑换过:" + App.sIsUserConvertVip)
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 转换数据类型
     * @param userNew
     * @return
     */
    fun UserDoBean2DataBean(userNew: UserDoBean): UserInfoEntity.DataBean {
        // Only the ten fields set below are copied; any other DataBean field keeps its default
        // value.
        val dataBean = UserInfoEntity.DataBean()
        dataBean.setUserId(userNew.userId)
        dataBean.setUserPortraitUrl(userNew.userPortraitUrl)
        dataBean.setUserPhone(userNew.userPhone)
        dataBean.setUserApplicationId(userNew.userApplicationId)
        dataBean.setUserIsDeleted(userNew.isUserIsDeleted)
        dataBean.setUserNickName(userNew.userNickName)
        dataBean.setUserSex(userNew.userSex)
        dataBean.setUserSchoolYear(userNew.userSchoolYear)
        dataBean.setUserValidityTime(userNew.userValidityTime)
        dataBean.setUserCreateTime(userNew.userCreateTime)
        return dataBean
    }

    /**
     * 专门用于调用后台接口的回调
     */
    interface ExcuteCallback {
        fun success()

        fun error()
    }

}
