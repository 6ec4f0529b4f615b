/*
 * Drives a first launch end to end and prints what it sees rather than asserting anything. The
 * splash, permission answer and MainActivity are advanced by hand through Robolectric, following
 * the queue of started intents. It then waits for prices and home content, switches the pager
 * through three tabs, and prints each tab's visible text, collected by texts.
 */
package com.welrerel.picture

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welrerel.picture.ui.SplashActivity
import com.welrerel.picture.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start in its host (not part of the suite): starts the server replacement, launches
 * SplashActivity in Robolectric as a new user would, agreeing and granting the permissions, and
 * prints what MainActivity then shows on each tab.
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTest() {

    @Test
    fun start() {
        println("server replacement at " + server.url())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // button1 is the dialog's positive button. Clicking it is the agreement after which the
        // splash requests permissions.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        val request = shadowOf(splash).lastRequestedPermission
        grantStoragePermissions()
        // Robolectric does not answer the permission request itself, so the result is delivered
        // directly, with one PERMISSION_GRANTED per requested permission.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        var intent = nextStarted(splash)
        // Other started intents come first, such as the permission request, so the queue is
        // drained until the one for MainActivity.
        while (intent?.component?.className != MainActivity::class.java.name) intent = nextStarted(splash)

        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // More than four visible texts in the home fragment is taken as a sign that the home lists
        // have been drawn. The prices must also have arrived in App.sPriceEntity.
        await { App.sPriceEntity.data != null && (main.homeFragment?.view as ViewGroup?)?.let { texts(it).size > 4 } == true }
        println("MainActivity, VIP prices: " + App.sPriceEntity.data.joinToString { "¥" + it.afpPrice + " (原价 ¥" + it.afpOriginalPrice + ")" })
        val tabs = listOf("首页" to main.homeFragment, "学习记录" to main.supportFragmentManager.fragments[1], "我的" to main.myFragment)
        tabs.forEachIndexed { index, (name, fragment) ->
            main.home_vp.currentItem = index
            // Idles the main looper once, so the page switch has run before its texts are read.
            await { true }
            println("[$name] " + texts(fragment!!.view!!).joinToString(" | "))
        }
        println("floating get-VIP icon shown: " + (main.img_getvip.visibility == View.VISIBLE))
    }

    /**
     * Walks depth first over visible views only. A hidden group hides all of its children, and
     * empty TextView texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
