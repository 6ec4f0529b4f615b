/*
 * Checks the home, player and study-record screens against the server replacement's catalog. Each
 * test opens MainActivity through openMain, waits for fillList to fill the home lists, taps rows
 * and inspects the intent each tap started. The catalog fixes the expected contents: three courses
 * starting with 认识水果, three banners of different kinds, and the video URLs compared below.
 * changeCatalog empties banners or courses to reach the default paths. Login, history saving and
 * VIP state all go through AppTest helpers and the App and Constant statics, which are reset
 * before every test.
 */
package com.welrerel.picture

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.welrerel.picture.dialog.TryMaskDialog
import com.welrerel.picture.dialog.VipHintDialog
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.ui.LoginWXActivity
import com.welrerel.picture.ui.main.MainActivity
import com.welrerel.picture.ui.my.VipHelpActivity
import com.welrerel.picture.ui.play.PlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * Reads a list by id from the home fragment's view. The !! makes a missing fragment or view
     * fail the test immediately.
     */
    private fun list(main: MainActivity, id: Int) = main.homeFragment!!.view!!.findViewById<LinearLayout>(id)

    /**
     * Clicks the row at index and returns the next started intent. A tap that starts nothing fails
     * on the !!.
     */
    private fun tap(main: MainActivity, id: Int, index: Int): Intent {
        list(main, id).getChildAt(index).performClick()
        return nextStarted(main)!!
    }

    @Test
    fun coursesOpenThePlayerAndAreKeptOnceInTheLoggedInUsersHistory() {
        val main = openMain()
        // The course answer arrives on the main looper, so the rows are awaited rather than read
        // immediately.
        await { list(main, R.id.course_layout).childCount == 3 }
        assertEquals("认识水果", (list(main, R.id.course_layout).getChildAt(0) as TextView).text)
        assertEquals("未开通VIP", main.homeFragment!!.view!!.findViewById<TextView>(R.id.vip_state_txt).text)

        val play = tap(main, R.id.course_layout, 1)
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("https://media.example.com/courses/animal.mp4", play.getStringExtra("videoUrl"))
        // A tap while logged out still opens the player but adds nothing to the history.
        assertTrue(Constant.sHistoryList.isEmpty())

        loginByPhone()
        // After login, tapping the same course twice must leave exactly one history entry.
        tap(main, R.id.course_layout, 1)
        tap(main, R.id.course_layout, 1)
        assertEquals(1, Constant.sHistoryList.size)
        // the server keeps it
        awaitHistorySaved()
        // Reloading the history after the save must bring back that single course, c2, which is
        // the tapped second row.
        StudyManager.getInstance().initHistoryList()
        await { Constant.sHistoryList.size == 1 }
        assertEquals("c2", Constant.sHistoryList[0].courseId)

        // back from the player: a user who is not VIP hears how to get VIP
        val before = ShadowDialog.getLatestDialog()
        // Delivering the player's result to MainActivity must show a new VipHintDialog, because
        // App.sIsVip is still false.
        shadowOf(main).receiveResult(play, Activity.RESULT_OK, null)
        assertTrue(ShadowDialog.getLatestDialog() !== before && ShadowDialog.getLatestDialog() is VipHintDialog)
    }

    @Test
    fun bannersActByTheirType() {
        val main = openMain()
        // Both lists are awaited so the taps hit filled rows. Banner 0 plays a course, banner 1
        // opens an in-app scheme link and banner 2 opens a web page.
        await { list(main, R.id.banner_layout).childCount == 3 && list(main, R.id.course_layout).childCount == 3 }
        val everyday = tap(main, R.id.banner_layout, 0)
        assertEquals(PlayerActivity::class.java.name, everyday.component!!.className)
        assertEquals("https://media.example.com/courses/animal.mp4", everyday.getStringExtra("videoUrl"))

        val inner = tap(main, R.id.banner_layout, 1)
        // Resolving the scheme URI through the package manager checks that it actually reaches
        // VipHelpActivity, not only that the URI text is right.
        assertEquals("scheme://com.welrerel.picture/VipHelpActivity", inner.dataString)
        assertEquals(VipHelpActivity::class.java.name, main.packageManager.resolveActivity(inner, 0)!!.activityInfo.name)

        val url = tap(main, R.id.banner_layout, 2)
        assertEquals(Intent.ACTION_VIEW, url.action)
        assertEquals("https://www.example.com/parents", url.dataString)
    }

    @Test
    fun withoutBannersOrCoursesTheDefaultsAndEmptyTextShow() {
        // With banners and courses both empty, the home page falls back to refreshBanner's two
        // default rows and to the empty course text.
        changeCatalog { it.add("banners", JsonArray()); it.add("courses", JsonArray()) }
        val main = openMain()
        await { list(main, R.id.banner_layout).childCount == 2 }
        // The second default row takes the name of the single course the server supplies, here the
        // free colour course.
        assertEquals("免费体验课：认识颜色", (list(main, R.id.banner_layout).getChildAt(1) as TextView).text)
        assertEquals(android.view.View.VISIBLE, main.homeFragment!!.view!!.findViewById<TextView>(R.id.empty_txt).visibility)

        val free = tap(main, R.id.banner_layout, 1)
        // That row opens the player with isfree set, so PlayerActivity plays it without VIP.
        assertTrue(free.getBooleanExtra("isfree", false))
        assertEquals("https://media.example.com/courses/color.mp4", free.getStringExtra("videoUrl"))
        assertEquals("scheme://com.welrerel.picture/VipHelpActivity", tap(main, R.id.banner_layout, 0).dataString)

        // a single-course answer without data still shows the default banners
        changeCatalog { it.add("banners", JsonArray()); it.add("bannerCourse", JsonNull.INSTANCE) }
        // A fresh MainActivity is opened so the home page sends its requests again to the
        // restarted server.
        val bare = openMain()
        await { list(bare, R.id.banner_layout).childCount == 2 }
        assertEquals("免费课程", (list(bare, R.id.banner_layout).getChildAt(1) as TextView).text)
    }

    @Test
    fun playerLetsOnlyFreeVideosOrVipUsersPlay() {
        // The intent is neither free nor VIP, so setup shows TryMaskDialog and no URI is set.
        val intent = Intent(app, PlayerActivity::class.java).putExtra("videoUrl", "https://v/0.mp4")
            .putStringArrayListExtra("videoUrlList", arrayListOf("https://v/0.mp4", "https://v/1.mp4"))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val video = shadowOf(player.findViewById<VideoView>(R.id.video_view))
        assertNull(video.videoURIString)
        val mask = ShadowDialog.getLatestDialog() as TryMaskDialog
        // Retrying while still not VIP opens a fresh mask dialog and still sets no URI.
        mask.findViewById<ImageView>(R.id.img_retry_player).performClick()
        assertTrue(ShadowDialog.getLatestDialog() !== mask)
        assertNull(video.videoURIString)

        // Once the flag is true, retry plays the first URL, and completion steps to the second URL
        // in videoUrlList.
        App.sIsVip = true
        (ShadowDialog.getLatestDialog() as TryMaskDialog).findViewById<ImageView>(R.id.img_retry_player).performClick()
        assertEquals("https://v/0.mp4", video.videoURIString)
        video.onCompletionListener.onCompletion(null)
        assertEquals("https://v/1.mp4", video.videoURIString)

        App.sIsVip = false
        // A free intent plays immediately even with App.sIsVip false.
        val free = Robolectric.buildActivity(PlayerActivity::class.java, Intent(intent).putExtra("isfree", true)).setup().get()
        assertEquals("https://v/0.mp4", shadowOf(free.findViewById<VideoView>(R.id.video_view)).videoURIString)
    }

    @Test
    fun studyRecordNeedsLoginListsTheHistoryAndPlaysIt() {
        val main = openMain()
        // Choosing the study tab while logged out starts LoginWXActivity and leaves the pager on
        // page 0.
        main.bottomView.selectedItemId = R.id.item_school
        assertEquals(LoginWXActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertEquals(0, main.home_vp.currentItem)

        loginByPhone()
        await { list(main, R.id.course_layout).childCount == 3 }
        // Two courses played after login give a history of two, in tap order: fruit, then animal.
        tap(main, R.id.course_layout, 0)
        tap(main, R.id.course_layout, 1)
        // the my page's study entry
        main.myFragment!!.view!!.findViewById<RelativeLayout>(R.id.studyItemLayout).performClick()
        await { main.home_vp.currentItem == 1 }
        val study = main.supportFragmentManager.fragments[1].view!!
        assertEquals("认识水果", (study.findViewById<LinearLayout>(R.id.history_layout).getChildAt(0) as TextView).text)
        assertEquals(android.view.View.GONE, study.findViewById<TextView>(R.id.history_empty_txt).visibility)
        // Tapping the second row must pass index 1 and the whole history's URL list, as the checks
        // below confirm.
        study.findViewById<LinearLayout>(R.id.history_layout).getChildAt(1).performClick()
        val play = nextStarted(main)!!
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals("https://media.example.com/courses/animal.mp4", play.getStringExtra("videoUrl"))
        assertEquals(1, play.getIntExtra("videoindex", 0))
        assertEquals(listOf("https://media.example.com/courses/fruit.mp4", "https://media.example.com/courses/animal.mp4"),
            play.getStringArrayListExtra("videoUrlList"))
    }
}
