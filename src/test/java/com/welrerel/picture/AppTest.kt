package com.welrerel.picture

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.welrerel.picture.bean.CourseListEntity
import com.welrerel.picture.bean.LoginEntity
import com.welrerel.picture.bean.PriceEntity
import com.welrerel.picture.bean.ThirdUserTicket
import com.welrerel.picture.bean.UserInfoEntity
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.PayManager
import com.welrerel.picture.mvp.model.AdModel
import com.welrerel.picture.mvp.model.CourseModel
import com.welrerel.picture.ui.main.MainActivity
import com.welrerel.picture.ui.my.AboutActivity
import com.welrerel.picture.utils.PreferencesUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.AppServer

/**
 * Base of the app's tests: a fresh server replacement per test, the app's process state as a new
 * process has it, and a wait that runs the main looper until the app has its answers.
 */
abstract class AppTest {
    lateinit var server: AppServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** the catalog the server starts with, plus the VIP codes the tests convert (it ships none); a test may change it */
    open fun catalog(): JsonObject = AppServer.loadCatalog().apply {
        // Adds two codes worth 30 and 365 days, each with a far expiry so they stay valid.
        for ((code, days) in listOf("VIP30DAYS" to 30, "VIP365DAYS" to 365)) getAsJsonArray("vipCodes").add(
            JsonObject().apply { addProperty("code", code); addProperty("days", days); addProperty("expires", "2099-12-31") })
    }

    @Before
    fun startServerAndResetApp() {
        // A new server per test, so catalog changes never carry over.
        server = AppServer(0, catalog())
        server.start()
        // The app sends its requests to sServerUrl, so it must point at this test's server.
        Constant.sServerUrl = server.url()
        // static state outlives a test in Robolectric's sandbox: start each as a new process would
        App.sIsLogin = false
        App.sIsVip = false
        App.sIsUserConvertVip = false
        App.sFromByLogin = ""
        App.sLoginEntity = LoginEntity()
        App.sThirdLoginTicket = ThirdUserTicket()
        App.sUserInfoEntity = UserInfoEntity()
        App.sPriceEntity = PriceEntity()
        App.sWxQrcodeImgPath = ""
        App.sWxQrcodeImgUri = null
        App.clipContent = ""
        Constant.sCourseListEntityJson = ""
        Constant.sCourseList = CourseListEntity()
        Constant.sHistoryList.clear()
        // Saved preferences would outlive the test just like the statics.
        PreferencesUtil.clear()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until [done] holds (answers from the server arrive on it). */
    fun await(done: () -> Boolean) {
        // Gives up after 10 seconds with "timed out waiting".
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs everything queued on the main looper, where the server's answers are posted.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // Leaves time for the server's threads between rounds.
            Thread.sleep(10)
        }
    }

    /** What a callback was answered. */
    class Answer : AccountManager.QueryCallback, PayManager.QueryCallback, CourseModel.QueryCallback,
        AdModel.QueryCallback, AccountManager.ConvertCodeCallback {
        var json: String? = null
        var error: String? = null
        var code = 0
        /**
         * Success sets json to "", so a success also counts as done.
         */
        val done get() = json != null || error != null
        override fun querySuccess(json: String) { this.json = json }
        override fun queryError(msg: String) { error = msg }
        override fun Success() { json = "" }
        override fun Error(msg: String, code: Int) { error = msg; this.code = code }
    }

    /**
     * Returns only once the callback has been answered, or fails on the await timeout.
     */
    fun call(block: (Answer) -> Unit): Answer = Answer().also { block(it); await { it.done } }

    /** Logs in by phone through AccountManager, as LoginPhoneActivity does. */
    fun loginByPhone(phone: String = "13800138000"): UserInfoEntity.DataBean {
        val accounts = AccountManager.getInstance()
        call { accounts.sendCaptcha(app, phone, it) }
        // smsTo gives the captcha the server sent, so sendCaptcha must come first.
        val login = call { accounts.loginUser(app, phone, server.smsTo(phone), it) }
        App.sLoginEntity = Gson().fromJson(login.json, LoginEntity::class.java)
        call { accounts.queryUserInfo(app, it) }
        // The login flag is set last, after the user info is in place.
        App.sIsLogin = true
        return App.sUserInfoEntity.data
    }

    /** Converts a VIP code for the logged-in user. */
    fun convert(code: String): Answer {
        // AboutActivity serves only as the Activity that convertVipCode needs.
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        return call { AccountManager.getInstance().convertVipCode(activity, code, it) }
    }

    /** Restarts the server replacement with a changed catalog. */
    fun changeCatalog(change: (JsonObject) -> Unit) {
        server.stop()
        // catalog() runs again, so the VIP codes are added before change is applied. The server
        // may end up on another port, hence the new url.
        server = AppServer(0, catalog().also(change))
        server.start()
        Constant.sServerUrl = server.url()
    }

    /** MainActivity as SplashActivity opens it, for a user who granted the permissions. */
    fun openMain(isResume: Boolean = false): MainActivity {
        grantStoragePermissions()
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("isResume", isResume)).setup().get()
        // the my page has shown the WeChat QR code (and its hint) once this is done
        await { main.myFragment?.view?.findViewById<ImageView>(R.id.qr_code_img)?.drawable != null }
        return main
    }

    /** Waits until the history upload (CourseModel.saveCourseHistory) has been answered. */
    fun awaitHistorySaved() = await { ShadowLog.getLogsForTag("LogUtils").any { it.msg == "保存历史记录:0" } }

    fun grantStoragePermissions() {
        // READ_PHONE_STATE is granted together with storage, as SplashActivity asks for it too.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
