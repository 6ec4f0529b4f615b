/*
 * Drives the login screens under Robolectric against the test server. It covers the phone-code
 * screen, the WeChat entry callback, the profile step for a new user, and the settings and about
 * screens. phoneLogin fills in the shared number, asks for a code, reads back the code the server
 * recorded, taps login and returns the screen. Each test can then follow which activity comes next
 * through nextStartedAfter. The tests read and reset the App statics (sIsLogin, sUserInfoEntity,
 * sThirdLoginTicket) and the saved login files, so the order of steps inside each test matters.
 */
package com.welrerel.picture

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welrerel.picture.bean.UserInfoEntity
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.mvp.presenter.AccountPresenter
import com.welrerel.picture.ui.LoginPhoneActivity
import com.welrerel.picture.ui.LoginWXActivity
import com.welrerel.picture.ui.Setting.MakeUserInfoActivity
import com.welrerel.picture.ui.Setting.SettingActivity
import com.welrerel.picture.ui.main.MainActivity
import com.welrerel.picture.ui.my.AboutActivity
import com.welrerel.picture.ui.pay.BuyActivity
import com.welrerel.picture.utils.PreferencesUtil
import com.welrerel.picture.utils.SerializableUtils
import com.welrerel.picture.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    /**
     * Every phone login in this class uses this number, and server.smsTo(phone) returns the code
     * the server sent to it.
     */
    private val phone = "13912345678"

    /**
     * The "from" extra is handed to the screen as given. With "pay" the flow ends at BuyActivity
     * after the profile step, and with null a known user ends at MainActivity.
     */
    private fun phoneLogin(from: String?): LoginPhoneActivity {
        val login = Robolectric.buildActivity(LoginPhoneActivity::class.java,
            Intent().putExtra("from", from)).setup().get()
        login.findViewById<EditText>(R.id.phone_edit).setText(phone)
        login.findViewById<TextView>(R.id.getcode_txt).performClick()
        // Sending the code is asynchronous, so the test waits for the sent toast before reading
        // smsTo, which could otherwise still be null.
        await { ShadowToast.getTextOfLatestToast() == "验证码已发送,请注意查收!" }
        // The get-code label ends with the seconds unit only while its countdown runs, so this
        // proves the countdown started after a successful send.
        assertTrue(login.findViewById<TextView>(R.id.getcode_txt).text.endsWith("秒"))
        // The typed code is exactly the one the server recorded for this number, so the login tap
        // that follows should pass the code check.
        login.findViewById<EditText>(R.id.code_edit).setText(server.smsTo(phone))
        login.findViewById<Button>(R.id.login_btn).performClick()
        return login
    }

    @Test
    fun phoneLoginRefusesBadPhoneAndWrongCode() {
        val login = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        // A seven-digit number is refused on both buttons, each with its own toast: a bad-number
        // toast for get-code and an incomplete-input toast for login, since no code was entered.
        login.findViewById<EditText>(R.id.phone_edit).setText("1391234")
        login.findViewById<TextView>(R.id.getcode_txt).performClick()
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast())
        login.findViewById<Button>(R.id.login_btn).performClick()
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.phone_edit).setText(phone)
        // The tick image turns visible as soon as the field holds a valid number, before any
        // button is tapped.
        assertEquals(View.VISIBLE, login.findViewById<ImageView>(R.id.ok_img).visibility)
        login.findViewById<TextView>(R.id.getcode_txt).performClick()
        await { server.smsTo(phone) != null }
        // The typed code is chosen to differ from the real one: if the server sent 123456 the test
        // types 654321, otherwise it types 123456.
        login.findViewById<EditText>(R.id.code_edit).setText(if (server.smsTo(phone) == "123456") "654321" else "123456")
        val button = login.findViewById<Button>(R.id.login_btn)
        button.performClick()
        // The login button stays unclickable while the request is pending and becomes clickable
        // again once the wrong-code toast appears.
        assertFalse(button.isClickable)
        await { ShadowToast.getTextOfLatestToast() == "验证码错误!" }
        assertTrue(button.isClickable)
        assertFalse(App.sIsLogin)
    }

    @Test
    fun newUserMakesProfileThenGoesWhereLoginStarted() {
        val login = phoneLogin("pay")
        val make = nextStartedAfter(login)
        assertEquals(MakeUserInfoActivity::class.java.name, make.component!!.className)
        // At this point the profile screen has been offered and the login file is saved, but
        // sIsLogin stays false until the profile is saved.
        assertTrue(PreferencesUtil.getBoolean("makeuser_showed"))
        assertFalse(App.sIsLogin)
        assertNotNull(SerializableUtils.readSerializableFile("login"))

        // The intent captured from the login screen is reused, so the profile screen gets the same
        // extras, including the "pay" origin that decides where it goes after saving.
        val profile = Robolectric.buildActivity(MakeUserInfoActivity::class.java, make).setup().get()
        // A nickname containing an emoji is refused with a toast and the screen stays open.
        profile.findViewById<EditText>(R.id.nickname_edit).setText("小明😀")
        profile.findViewById<Button>(R.id.save_btn).performClick()
        assertEquals("请输入昵称(不能含表情)", ShadowToast.getTextOfLatestToast())
        profile.findViewById<EditText>(R.id.nickname_edit).setText("小红")
        profile.findViewById<RadioButton>(R.id.female_rb).isChecked = true
        profile.findViewById<Button>(R.id.save_btn).performClick()
        await { profile.isFinishing }
        assertTrue(App.sIsLogin)
        assertEquals("小红", App.sUserInfoEntity.data.userNickName)
        // Choosing the female radio button stores userSex as 1.
        assertEquals(1, App.sUserInfoEntity.data.userSex)
        assertEquals(BuyActivity::class.java.name, nextStarted(profile)!!.component!!.className)
    }

    @Test
    fun knownUserIsLoggedInAndSentToMain() {
        // Makes the user known to the server with a nickname, then clears the in-memory login. The
        // phone flow below therefore has to log in again, this time as an existing user.
        loginByPhone(phone)
        call { AccountManager.getInstance().updateUserInfo(app, "老王", 0, it) }
        App.sIsLogin = false
        App.sUserInfoEntity = UserInfoEntity()
        val login = phoneLogin(null)
        // A known user skips the profile screen. The login screen shows the success toast, sets
        // sIsLogin and finishes, then starts MainActivity because from is null.
        await { login.isFinishing }
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast())
        assertTrue(App.sIsLogin)
        assertEquals(MainActivity::class.java.name, nextStartedAfter(login).component!!.className)
    }

    @Test
    fun wechatLoginThroughWXEntryActivity() {
        val screen = Robolectric.buildActivity(LoginWXActivity::class.java).setup().get()
        screen.findViewById<LinearLayout>(R.id.login_wx_layout).performClick()
        // Tapping the WeChat button registers this screen as LoginWXActivity.currentInstance
        // before any code is delivered.
        assertSame(screen, LoginWXActivity.currentInstance)

        // WeChat refuses (an empty code): no login
        wechatHandsCode("")
        // Gives any queued work a turn, so that a login wrongly started by the empty code would
        // already be visible in sIsLogin.
        await { true }
        assertFalse(App.sIsLogin)

        val entry = wechatHandsCode("auth-code-1")
        // The entry activity finishes right after handing on the code, while the login itself
        // completes asynchronously afterwards.
        assertTrue(entry.isFinishing)
        await { App.sIsLogin }
        assertNotNull(App.sThirdLoginTicket.data.thirdTokenDo.accessToken)
        // The user in the third-party ticket becomes the current user, and the ticket and the user
        // info are both written to their own saved files.
        assertEquals(App.sThirdLoginTicket.data.userDo.userId, App.sUserInfoEntity.data.userId)
        assertNotNull(SerializableUtils.readSerializableFile("login_third"))
        assertNotNull(SerializableUtils.readSerializableFile("userinfo"))
        // With the ticket now saved, the presenter's token check returns true.
        assertTrue(AccountPresenter(screen, screen).checkWxToken(screen))

        screen.findViewById<TextView>(R.id.phone_txt).performClick()
        // The phone link opens the phone login screen, while skip on a second screen opens
        // MainActivity and closes that screen.
        assertEquals(LoginPhoneActivity::class.java.name, nextStarted(screen)!!.component!!.className)
        val other = Robolectric.buildActivity(LoginWXActivity::class.java).setup().get()
        other.findViewById<TextView>(R.id.skip_txt).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(other)!!.component!!.className)
        assertTrue(other.isFinishing)
    }

    /**
     * Builds what WeChat would deliver: a SendAuth.Resp holding the code, written into a Bundle
     * and then into the intent extras that WXEntryActivity reads.
     */
    private fun wechatHandsCode(code: String): WXEntryActivity {
        val resp = SendAuth.Resp().apply { this.code = code }
        val extras = Bundle().also { resp.toBundle(it) }
        return Robolectric.buildActivity(WXEntryActivity::class.java, Intent().putExtras(extras)).setup().get()
    }

    @Test
    fun settingsShowTheUserAndLogOut() {
        loginByPhone(phone)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Settings shows the logged-in number after a fixed prefix; logging out clears sIsLogin,
        // deletes the userinfo file and closes the screen.
        assertEquals("手机号: $phone", settings.findViewById<TextView>(R.id.phone_txt).text.toString())
        settings.findViewById<Button>(R.id.logout_btn).performClick()
        assertFalse(App.sIsLogin)
        assertNull(SerializableUtils.readSerializableFile("userinfo"))
        assertTrue(settings.isFinishing)

        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("版本 111", about.findViewById<TextView>(R.id.version_txt).text.toString())
        assertEquals(about.getString(R.string.app_name), about.findViewById<TextView>(R.id.name_txt).text.toString())
    }

    /**
     * The next activity is started from an asynchronous callback, so the test waits for this one
     * to finish first; the !! fails the test if nothing was started.
     */
    private fun nextStartedAfter(activity: android.app.Activity): Intent {
        await { activity.isFinishing }
        return nextStarted(activity)!!
    }
}
