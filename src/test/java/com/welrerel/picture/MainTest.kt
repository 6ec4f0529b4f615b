/*
 * Checks MainActivity and its "my" page. It covers how the bottom bar and the pager follow each
 * other and the price list loaded at start. It also covers the VIP button, which appears only
 * after a delay, and how the my page follows user changes. Two tests cover a user the server no
 * longer knows and answers that arrive after the page is removed. Most checks wait, because the
 * user and price data come back asynchronously and text() reads the my fragment's view only as it
 * stands at that moment.
 */
package com.welrerel.picture

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import common.date.util.TimeFormatUtils
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.ui.LoginWXActivity
import com.welrerel.picture.ui.SplashActivity
import com.welrerel.picture.ui.Setting.SettingActivity
import com.welrerel.picture.ui.main.MainActivity
import com.welrerel.picture.ui.my.VipHelpActivity
import com.welrerel.picture.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainTest : AppTest() {

    /**
     * Both !! operators throw if the my fragment or its view is not present, which makes the test
     * fail at that point.
     */
    private fun text(main: MainActivity, id: Int) = main.myFragment!!.view!!.findViewById<TextView>(id).text.toString()

    @Test
    fun mainScreenKeepsBarAndPagerInStepAndLoadsPrices() {
        // With the first-agreement flag set to false and storage granted, the splash starts an
        // activity whose intent is then used to build MainActivity.
        PreferencesUtil.saveValue("isFirstAgreement", false)
        grantStoragePermissions()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(splash)).setup().get()
        await { App.sPriceEntity.data != null }
        // The first entry of the loaded price list carries the catalog price of 68.0.
        assertEquals(68.0, App.sPriceEntity.data[0].afpPrice, 0.0)

        // Selecting item_city in the bar moves the pager to page 2, and setting the pager back to
        // 0 selects item_home, so each one follows the other.
        main.bottomView.selectedItemId = R.id.item_city
        assertEquals(2, main.home_vp.currentItem)
        main.home_vp.currentItem = 0
        assertEquals(R.id.item_home, main.bottomView.selectedItemId)

        // The get-VIP button is checked only after 1100 ms of main-looper time. It is visible here
        // for a user without VIP, and GONE in the next test, where the user is VIP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(View.VISIBLE, main.img_getvip.visibility)
        main.img_getvip.performClick()
        assertEquals(VipHelpActivity::class.java.name, nextStarted(main)!!.component!!.className)
        main.myFragment!!.view!!.findViewById<TextView>(R.id.nickname).performClick()
        assertEquals(LoginWXActivity::class.java.name, nextStarted(main)!!.component!!.className)
    }

    @Test
    fun myPageShowsTheUserAndFollowsChanges() {
        loginByPhone()
        call { AccountManager.getInstance().updateUserInfo(app, "老王", 0, it) }
        // Converting the VIP code first makes the user a VIP, which gives an expiry date and hides
        // the get-VIP button.
        convert("VIP30DAYS")
        val main = openMain()
        await { text(main, R.id.nickname) == "老王" }
        // userValidityTime is divided by 1000 before formatting, so it is held in milliseconds and
        // formatDate is given seconds.
        assertEquals(TimeFormatUtils.formatDate(App.sUserInfoEntity.data.userValidityTime / 1000), text(main, R.id.vip_expire_date))
        val sex = main.myFragment!!.view!!.findViewById<ImageView>(R.id.sex_image)
        // A userSex of 0, as set by updateUserInfo above, shows the male icon.
        assertEquals(R.mipmap.dt_icon_male, shadowOf(sex.drawable).createdFromResId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(View.GONE, main.img_getvip.visibility)
        sex.performClick()
        assertEquals(SettingActivity::class.java.name, nextStarted(main)!!.component!!.className)

        // Changing the nickname directly in the statics does not refresh the page by itself. The
        // text changes only after the ACTION_UPDATE_USER local broadcast.
        App.sUserInfoEntity.data.userNickName = "小王"
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("ACTION_UPDATE_USER"))
        await { text(main, R.id.nickname) == "小王" }
    }

    @Test
    fun aUserTheServerNoLongerKnowsIsLoggedOutOnResume() {
        loginByPhone()
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        grantStoragePermissions()
        val main = controller.setup().get()
        // After this catalog rebuild with no edits, the server no longer knows the logged-in user.
        changeCatalog { }
        // Delivering a new intent with isResume set makes the activity check the user again. That
        // check logs out, shows the expired-user toast and opens WeChat login.
        controller.newIntent(Intent().putExtra("isResume", true))
        await { !App.sIsLogin }
        assertEquals("用户不存在或已过期请重新登录!", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginWXActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertEquals(AccountManager.LoginStateEnum.NOLOGIN, AccountManager.getInstance().loginState)
    }

    @Test
    fun answersThatComeAfterTheMyPageIsGoneAreIgnored() {
        loginByPhone()
        val main = openMain()
        val my = main.myFragment!!
        changeCatalog { }
        App.sWxQrcodeImgPath = ""
        // Starts a user fetch and the permission callback for request code 11, then removes the
        // fragment with commitNow before either answer can arrive.
        my.fetchUserInfo(null)
        my.onPermissionsGranted(11, mutableListOf())
        main.supportFragmentManager.beginTransaction().remove(my).commitNow()
        val user = call { AccountManager.getInstance().queryUserInfo(app, it) }
        // The test passes when the QR path gets set and the late user answer arrives without
        // failing. The query for the now-unknown user yields an empty error string.
        await { App.sWxQrcodeImgPath != "" }
        assertEquals("", user.error)
    }
}
