/*
 * Checks SplashActivity on a first launch and on a later one. On the first launch, agreeing to the
 * privacy dialog stores isFirstAgreement as false and requests permissions with request code 11.
 * Even a denial leads on to MainActivity, the isResume extra is carried through, and the splash
 * finishes. On a later launch, with the agreement stored and permissions granted, no dialog
 * appears and MainActivity starts with isResume false.
 */
package com.welrerel.picture

import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.widget.Button
import com.dotools.privacy.PrivacyDialog
import com.welrerel.picture.ui.SplashActivity
import com.welrerel.picture.ui.main.MainActivity
import com.welrerel.picture.utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {

    @Test
    fun firstLaunchAsksConsentAndPermissionsThenOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent().putExtra("isResume", true)).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(android.R.id.button1).performClick()
        // Reading with a default of true returns true when nothing has been saved, so false here
        // proves the agreement was stored.
        assertFalse(PreferencesUtil.getBoolean("isFirstAgreement", true))

        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(11, request.requestCode)
        // Robolectric records the permission request as a started intent with this action, so it
        // is taken off the queue before MainActivity's intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(splash)!!.action)
        // the user denies: the app goes on all the same
        splash.onRequestPermissionsResult(11, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        val main = nextStarted(splash)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("isResume", false))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun secondLaunchGoesStraightToMainAndSwallowsBack() {
        PreferencesUtil.saveValue("isFirstAgreement", false)
        grantStoragePermissions()
        // Only create is run, not the full setup, yet MainActivity must already have been started.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create()
        val splash = controller.get()
        assertNull(ShadowDialog.getLatestDialog())
        // onKeyDown returns true for back, which means the splash consumes the key.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))

        val main = nextStarted(splash)!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertFalse(main.getBooleanExtra("isResume", true))
    }
}
