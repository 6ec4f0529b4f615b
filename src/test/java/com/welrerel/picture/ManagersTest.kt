/*
 * Calls the managers and models directly, without screens, against the test server's catalog. It
 * covers a phone login that survives an App.onCreate restart and is cleared by quitLogin, and
 * user-info refusals. It also covers price lists and payment orders, course and banner lists with
 * study history, and WeChat token checks. Each request goes through call{}, which passes the
 * callback to the method and gives back a result whose json and error fields the assertions read.
 */
package com.welrerel.picture

import com.google.gson.Gson
import com.welrerel.picture.bean.LoginEntity
import com.welrerel.picture.bean.UserInfoEntity
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.PayManager
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.mvp.model.AccountModel
import com.welrerel.picture.mvp.model.AdModel
import com.welrerel.picture.mvp.model.CourseModel
import com.welrerel.picture.PayChannel
import com.welrerel.picture.utils.SerializableUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ManagersTest : AppTest() {
    private val accounts = AccountManager.getInstance()

    @Test
    fun phoneLoginIsSavedRestoredAfterRestartAndClearedOnQuit() {
        // A new phone user starts with userSex -1 and without VIP, and the user info is saved as a
        // serialized file.
        val user = loginByPhone()
        assertEquals("13800138000", user.userPhone)
        assertEquals(-1, user.userSex)
        assertFalse(App.sIsVip)
        assertTrue(SerializableUtils.readSerializableFile("userinfo") is UserInfoEntity)

        // a new process: the login comes back from the saved file
        App.sIsLogin = false
        // The saved userinfo file is the only source left for the login after these resets, so a
        // true sIsLogin after onCreate shows it was restored from that file.
        App.sUserInfoEntity = UserInfoEntity()
        App.sLoginEntity = LoginEntity()
        (app as App).onCreate()
        assertTrue(App.sIsLogin)
        assertEquals(user.userId, App.sUserInfoEntity.data.userId)

        // A history entry is added first, so that the assertions can show quitLogin also empties
        // Constant.sHistoryList and deletes both saved files.
        Constant.sHistoryList.add(com.welrerel.picture.bean.CourseDo())
        accounts.quitLogin()
        assertFalse(App.sIsLogin)
        assertNull(App.sUserInfoEntity.data)
        assertTrue(Constant.sHistoryList.isEmpty())
        assertNull(SerializableUtils.readSerializableFile("userinfo"))
        assertNull(SerializableUtils.readSerializableFile("login"))
        assertEquals(AccountManager.LoginStateEnum.NOLOGIN, accounts.loginState)
    }

    @Test
    fun userInfoRefusesUnknownAndMissingUsers() {
        // With no login entity the query fails with the not-logged-in error. A login entity for an
        // unknown user id gives an empty error string instead.
        assertEquals("未登录", call { accounts.queryUserInfo(app, it) }.error)
        App.sLoginEntity = Gson().fromJson("""{"data":{"userId":"999"}}""", LoginEntity::class.java)
        assertEquals("", call { accounts.queryUserInfo(app, it) }.error)
        // A five-digit number comes back as an answer whose JSON body carries the format error in
        // errorMsg.
        assertEquals("手机号格式错误", Gson().fromJson(call { accounts.sendCaptcha(app, "12345", it) }.json,
            com.welrerel.picture.bean.SendCodeEntity::class.java).errorMsg)
    }

    @Test
    fun pricesAndOrders() {
        val prices = call { PayManager.getInstance().queryPriceList(app, it) }
        assertTrue(prices.json!!.contains("afpOriginalPrice"))
        // Without a login, ordering fails with the unknown-user error. After login, the Alipay
        // order string carries app_id and the 68.00 price, and the WeChat order carries prepayid
        // and partnerid.
        assertEquals("用户不存在", call { PayManager.getInstance().payOrder(app, PayChannel.ALI_PAY, 1, it) }.error)
        loginByPhone()
        val alipay = call { PayManager.getInstance().payOrder(app, PayChannel.ALI_PAY, 1, it) }.json!!
        assertTrue(alipay.contains("&app_id=") && alipay.contains("68.00"))
        val wechat = call { PayManager.getInstance().payOrder(app, PayChannel.WECHAT_PAY, 2, it) }.json!!
        assertTrue(wechat.contains("prepayid") && wechat.contains("partnerid"))
        // Product id 9 is not in the catalog, so the order is refused with the missing-product
        // error.
        assertEquals("商品不存在", call { PayManager.getInstance().payOrder(app, PayChannel.WECHAT_PAY, 9, it) }.error)

        // an empty price list passes; an answer that is no price list is "502"
        changeCatalog { it.add("prices", com.google.gson.JsonArray()) }
        // An empty price array is accepted with a null error, while a JSON null in its place gives
        // error "502".
        assertTrue(call { PayManager.getInstance().queryPriceList(app, it) }.error == null)
        changeCatalog { it.add("prices", com.google.gson.JsonNull.INSTANCE) }
        assertEquals("502", call { PayManager.getInstance().queryPriceList(app, it) }.error)
    }

    @Test
    fun coursesBannersAndHistory() {
        val courses = CourseModel(app)
        // The course and banner queries are checked only for a key or text expected in the raw
        // JSON, not parsed.
        assertTrue(call { courses.queryCourseList("YOUR_PROJECT_ID", it) }.json!!.contains("dataList"))
        assertTrue(call { courses.queryBannerList("YOUR_PROJECT_ID", it) }.json!!.contains("免费体验课"))
        assertTrue(call { AdModel(app).queryBannerList(it) }.json!!.contains("INNER_JUMP"))

        StudyManager.getInstance().initHistoryList()
        // Before any login, initHistoryList leaves the shared history list empty.
        assertTrue(Constant.sHistoryList.isEmpty())
        val user = loginByPhone()
        courses.saveCourseHistory("""[{"courseId":"c2","courseName":"认识动物"}]""", user.userId)
        // History is saved as a JSON array string for the user id. awaitHistorySaved waits for the
        // write, so the reload that follows finds one entry.
        awaitHistorySaved()
        StudyManager.getInstance().initHistoryList()
        await { Constant.sHistoryList.size == 1 }
        assertEquals("认识动物", Constant.sHistoryList[0].courseName)
    }

    @Test
    fun wechatTokensAreCheckedAgainstTheLogin() {
        val model = AccountModel(app)
        // The ticket from a WeChat login holds the openId, userId and tokens that the token checks
        // below send back.
        val ticket = Gson().fromJson(call { model.loginUserByWx(app, "wx-code-1", it) }.json,
            com.welrerel.picture.bean.ThirdUserTicket::class.java).data.thirdTokenDo
        assertEquals("授权码无效", call { model.loginUserByWx(app, "", it) }.error)
        assertTrue(call { model.checkWXToken(app, ticket.wxOpenId, ticket.userId, ticket.accessToken, ticket.refreshToken, it) }.error == null)
        // A token the server did not issue is refused with the expired-token error, while the
        // issued one passes with a null error.
        assertEquals("token已失效", call { model.checkWXToken(app, ticket.wxOpenId, ticket.userId, "stale", ticket.refreshToken, it) }.error)
    }
}
