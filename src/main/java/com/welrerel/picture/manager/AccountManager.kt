package com.welrerel.picture.manager

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.Constant
import com.welrerel.picture.bean.LoginEntity
import com.welrerel.picture.bean.ThirdUserTicket
import com.welrerel.picture.bean.UserInfoEntity
import com.welrerel.picture.dialog.ClipClearDialog
import com.welrerel.picture.dialog.VipCodeFindLoginDialog
import com.welrerel.picture.network.HttpHelper
import com.welrerel.picture.utils.SerializableUtils

/**
 * The user's account on the server: captcha, login, profile, logout, the WeChat QR code and VIP
 * codes.
 */
class AccountManager private constructor() {

    /**
     * loginState is derived from App.sIsLogin alone.
     */
    enum class LoginStateEnum {
        NOLOGIN, LOGIN
    }

    interface QueryCallback {
        fun querySuccess(json: String)
        fun queryError(msg: String)
    }

    interface ConvertCodeCallback {
        fun Success()
        fun Error(msg: String, code: Int)
    }

    private val gson = Gson()

    val loginState: LoginStateEnum
        get() = if (App.sIsLogin) LoginStateEnum.LOGIN else LoginStateEnum.NOLOGIN

    /**
     * 发送短信验证码; every answer goes to querySuccess, which reads data and errorMsg.
     */
    fun sendCaptcha(cxt: Context, phone: String, callback: QueryCallback) {
        // Uses post, not query, so a refusal also reaches querySuccess with its errorMsg. Only
        // network or HTTP failures reach queryError.
        HttpHelper.post("sms/send", mapOf("phone" to phone), callback::queryError) {
            callback.querySuccess(it.json)
        }
    }

    /**
     * 手机号+验证码登录; a refusal answers queryError with the server's message.
     */
    fun loginUser(cxt: Context, phone: String, code: String, callback: QueryCallback) {
        // Success passes the whole answer's JSON. A refusal passes errorMsg, which may be "".
        HttpHelper.query("user/login", mapOf("phone" to phone, "code" to code), callback::querySuccess, callback::queryError)
    }

    /**
     * Fills App.sUserInfoEntity and App.sIsVip and saves "userinfo" before querySuccess; a user the
     * server does not know answers queryError("").
     */
    fun queryUserInfo(cxt: Context, callback: QueryCallback) {
        // Prefers the saved profile's userId. Right after a phone login the profile is still
        // empty, so the login answer supplies it.
        val userId = App.sUserInfoEntity.data?.userId ?: App.sLoginEntity.data?.userId
        if (userId == null) {
            callback.queryError("未登录")
            return
        }
        HttpHelper.post("user/info", mapOf("userId" to userId), callback::queryError) {
            if (!it.isOk) {
                // Only 404 becomes "", so callers can tell an unknown user from other refusals by
                // the empty message.
                callback.queryError(if (it.errorCode == 404) "" else it.errorMsg)
                return@post
            }
            val user = gson.fromJson(it.json, UserInfoEntity::class.java)
            // App state and the "userinfo" file are updated before querySuccess, so the callback
            // already sees the new user. sIsLogin is not touched here.
            App.sUserInfoEntity = user
            App.sIsVip = user.isVip
            SerializableUtils.inputSerializableFile(user, "userinfo")
            callback.querySuccess(it.json)
        }
    }

    /**
     * 修改昵称与性别, then reads the user back with queryUserInfo.
     */
    fun updateUserInfo(cxt: Context, nickName: String, sex: Int, callback: QueryCallback) {
        // With no profile, "" is sent as the userId.
        val params = mapOf("userId" to (App.sUserInfoEntity.data?.userId ?: ""),
            "userNickName" to nickName, "userSex" to sex.toString())
        HttpHelper.post("user/update", params, callback::queryError) {
            // Reading the user back refreshes App state and the saved file. Its callback reports
            // the final outcome.
            if (it.isOk) queryUserInfo(cxt, callback) else callback.queryError(it.errorMsg)
        }
    }

    /**
     * 退出登录: clears the user, the history and the saved login files.
     */
    fun quitLogin() {
        App.sIsLogin = false
        App.sIsVip = false
        App.sIsUserConvertVip = false
        App.sUserInfoEntity = UserInfoEntity()
        App.sLoginEntity = LoginEntity()
        App.sThirdLoginTicket = ThirdUserTicket()
        Constant.sHistoryList.clear()
        // Without deleting the files, restoreLogin would log the user back in at the next start.
        SerializableUtils.delSerializableFile("userinfo")
        SerializableUtils.delSerializableFile("login")
        SerializableUtils.delSerializableFile("login_third")
    }

    /**
     * 获取微信二维码地址
     */
    fun queryWXQRcode(callback: QueryCallback) {
        HttpHelper.query("app/qrcode", emptyMap(), callback::querySuccess, callback::queryError)
    }

    /**
     * 清除剪贴板中的兑换码
     */
    fun clearClipValue(cxt: Context) {
        App.clipContent = ""
        val clipboard = cxt.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // An empty plain-text clip replaces the code, so a later checkAutoVipCode finds nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, ""))
    }

    /**
     * A code on the clipboard: a logged-out user is asked to log in first, a logged-in one whether
     * to convert it. The outcome goes only to callback.
     */
    fun checkAutoVipCode(act: Activity, callback: ConvertCodeCallback) {
        val clipboard = act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the first item is read, and it is trimmed. No clip, or no items, gives "".
        App.clipContent = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
            ?.getItemAt(0)?.coerceToText(act)?.toString()?.trim() ?: ""
        // Nothing on the clipboard: the callback is not called.
        if (TextUtils.isEmpty(App.clipContent)) return
        if (loginState == LoginStateEnum.NOLOGIN) {
            // Logged out: only the dialog is shown, and the callback is not called.
            VipCodeFindLoginDialog(act, null).show()
            return
        }
        ClipClearDialog(act, object : ClipClearDialog.ClipClearListener {
            override fun onOk() {
                // Reads App.clipContent when OK is tapped, not when the dialog opened.
                convertVipCode(act, App.clipContent, callback)
            }
        }).show()
    }

    /**
     * 兑换VIP码: on success the clipboard value is cleared and the user read again before
     * Success(); a refusal answers Error with the server's message and code.
     */
    fun convertVipCode(act: Activity, code: String, callback: ConvertCodeCallback) {
        val params = mapOf("userId" to (App.sUserInfoEntity.data?.userId ?: ""), "code" to code)
        // A network or HTTP failure reports code -1.
        HttpHelper.post("vip/convert", params, { callback.Error(it, -1) }) {
            if (!it.isOk) {
                callback.Error(it.errorMsg, it.errorCode)
                return@post
            }
            // The clipboard is cleared before re-reading the user, so the same code is not offered
            // again.
            clearClipValue(act)
            queryUserInfo(act, object : QueryCallback {
                override fun querySuccess(json: String) = callback.Success()
                // The conversion already succeeded, so a failed re-read still reports Success.
                override fun queryError(msg: String) = callback.Success()
            })
        }
    }

    companion object {
        /**
         * Created once when the companion loads; the constructor is private.
         */
        private val instance = AccountManager()

        @JvmStatic
        fun getInstance(): AccountManager = instance
    }
}
