/*
 * Covers the VIP flows on screens. It starts with the login gate for buying, the price display,
 * Alipay and WeChat Pay, and the guard against a repeated pay tap. It then covers the help
 * screen's QR code and retry, and the clipboard code offered on the main and convert screens. That
 * offer is tested for both logged-out and logged-in users, together with typed codes refused with
 * the server's reason. Each dialog's buttons are checked last. clipboard and clip read the system
 * clipboard, so tests can see when a flow empties it, and started() returns the class of the next
 * launched activity.
 */
package com.welrerel.picture

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.os.Looper
import com.google.gson.JsonPrimitive
import com.welrerel.picture.dialog.ClipClearDialog
import com.welrerel.picture.dialog.CodeConvertDialog
import com.welrerel.picture.dialog.ExchangeResultDialog
import com.welrerel.picture.dialog.LoginPromptDialog
import com.welrerel.picture.dialog.OkDialog
import com.welrerel.picture.dialog.TryMaskDialog
import com.welrerel.picture.dialog.VipCodeErrorDialog
import com.welrerel.picture.dialog.VipCodeErrorHandDialog
import com.welrerel.picture.dialog.VipCodeFindLoginDialog
import com.welrerel.picture.dialog.VipDialog
import com.welrerel.picture.dialog.VipHintDialog
import com.welrerel.picture.ui.LoginWXActivity
import com.welrerel.picture.ui.my.AboutActivity
import com.welrerel.picture.ui.my.ConvertVipActivity
import com.welrerel.picture.ui.my.VipHelpActivity
import com.welrerel.picture.ui.pay.BuyActivity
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VipTest : AppTest() {
    /**
     * As a getter it fetches the clipboard service again on each read rather than holding one
     * instance.
     */
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * The !! throws when there is no clip at all. A cleared clipboard reads here as an empty
     * string.
     */
    private val clip get() = clipboard.primaryClip!!.getItemAt(0).text.toString()

    /**
     * The !! operators fail the test when nothing was started, while tests that expect no launch
     * call nextStarted directly and assert null.
     */
    private fun started(activity: android.app.Activity) = nextStarted(activity)!!.component!!.className

    @Test
    fun purchaseNeedsLoginOffersVipHelpAndPaysUnpaidWithAlipay() {
        // Without a login, BuyActivity shows the please-log-in toast, starts WeChat login with
        // from set to "pay" and finishes.
        val out = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        val login = nextStarted(out)!!
        assertEquals(LoginWXActivity::class.java.name, login.component!!.className)
        assertEquals("pay", login.getStringExtra("from"))
        assertTrue(out.isFinishing)

        loginByPhone()
        val buy = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as VipDialog).findViewById<Button>(R.id.get_vip).performClick()
        // The VIP dialog shown on entry opens the help screen from its get_vip button.
        assertEquals(VipHelpActivity::class.java.name, started(buy))
        // The price is shown as the Double's text "68.0". The original price carries a text prefix
        // and a strike-through paint flag.
        await { buy.findViewById<TextView>(R.id.price_txt).text == "68.0" }
        val original = buy.findViewById<TextView>(R.id.price_0_txt)
        assertEquals("原价:198.0", original.text)
        assertTrue(original.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        // With Alipay selected the pay attempt ends in the not-completed toast.
        buy.findViewById<LinearLayout>(R.id.alipay_layout).performClick()
        buy.findViewById<Button>(R.id.pay_btn).performClick()
        await { ShadowToast.getTextOfLatestToast() == "支付未完成" }
        // a second tap within 2 s does nothing
        val toasts = ShadowToast.shownToastCount()
        // The toast count is taken before the second tap. After the 300 ms sleep and a flush it is
        // unchanged, so the tap was ignored.
        buy.findViewById<Button>(R.id.pay_btn).performClick()
        Thread.sleep(300)
        await { true }
        assertEquals(toasts, ShadowToast.shownToastCount())

        // WeChat Pay: the order's fields go to WeChat in a PayReq
        val wechat = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        // A new screen is used so the guard window of the first screen does not apply.
        await { wechat.findViewById<TextView>(R.id.price_txt).text == "68.0" }
        wechat.findViewById<LinearLayout>(R.id.wxpay_layout).performClick()
        wechat.findViewById<Button>(R.id.pay_btn).performClick()
        // The WeChat Pay request can only be seen through a WXAPI log entry that mentions PayReq.
        await { ShadowLog.getLogsForTag("WXAPI").any { it.msg.contains("PayReq") } }
    }

    @Test
    fun unreadablePricesShowTheParseError() {
        // Replacing the price list with a plain string makes parsing fail, and the screen shows
        // the data_prase_error toast.
        changeCatalog { it.add("prices", JsonPrimitive("none")) }
        loginByPhone()
        val buy = Robolectric.buildActivity(BuyActivity::class.java).setup().get()
        await { ShadowToast.getTextOfLatestToast() == buy.getString(R.string.data_prase_error) }
    }

    @Test
    fun vipHelpLoadsTheQrCodeOnceAllowedAndOffersRetry() {
        val help = Robolectric.buildActivity(VipHelpActivity::class.java).setup().get()
        help.findViewById<Button>(R.id.save_and_openwx).performClick()
        // The first tap only asks for storage permission. The test answers the recorded request
        // with every permission granted, which starts loading the QR code.
        val request = shadowOf(help).lastRequestedPermission
        grantStoragePermissions()
        help.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        await { help.findViewById<ImageView>(R.id.qcode).drawable != null }
        assertEquals(View.GONE, help.findViewById<LinearLayout>(R.id.retry_layout).visibility)
        help.findViewById<Button>(R.id.save_and_openwx).performClick()
        // Once the QR code is shown, the same button tries to open WeChat. This fails here and
        // shows the toast.
        assertEquals("打开微信失败或未安装微信!", ShadowToast.getTextOfLatestToast())

        // Pointing the server URL at a path that does not exist makes the retry fail and brings
        // back the retry layout.
        Constant.sServerUrl = server.url() + "gone/"
        help.findViewById<LinearLayout>(R.id.retry_layout).performClick()
        await { help.findViewById<LinearLayout>(R.id.retry_layout).visibility == View.VISIBLE }
        help.findViewById<ImageView>(R.id.back_img).performClick()
        assertTrue(help.isFinishing)
    }

    @Test
    fun myPageShowsTheQrCodeAndItsHintOnce() {
        val my = openMain().myFragment!!.view!!
        // Opening main the first time shows the hint dialog, stores the flag, and hides the
        // loading layout.
        assertTrue(ShadowDialog.getLatestDialog() is VipHintDialog)
        assertTrue(PreferencesUtil.getBoolean("isshowvipcodedialog"))
        assertEquals(View.GONE, my.findViewById<LinearLayout>(R.id.loadingLayout).visibility)
    }

    @Test
    fun clipboardCodeAsksALoggedOutUserToLogIn() {
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "VIP30DAYS"))
        val main = openMain()
        // The clipboard is read after about 600 ms of main-looper time. A logged-out user is shown
        // the find-login dialog and the code is kept in App.clipContent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val find = ShadowDialog.getLatestDialog() as VipCodeFindLoginDialog
        assertEquals("VIP30DAYS", App.clipContent)
        find.findViewById<TextView>(R.id.close_txt).performClick()
        (ShadowDialog.getLatestDialog() as CodeConvertDialog).findViewById<TextView>(R.id.login_convert_btn).performClick()
        // Closing that dialog leads to the convert dialog, whose login button opens WeChat login
        // with sFromByLogin set to "home".
        assertEquals(LoginWXActivity::class.java.name, started(main))
        // Asserting null proves only one activity was started from this flow.
        assertNull(nextStarted(main))
        assertEquals("home", App.sFromByLogin)
    }

    @Test
    fun clipboardCodeIsConvertedForALoggedInUser() {
        loginByPhone()
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "VIP30DAYS"))
        val main = openMain()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        (ShadowDialog.getLatestDialog() as ClipClearDialog).findViewById<Button>(R.id.btn_add).performClick()
        // Accepting the offered code converts it, and the test then waits for both the VIP flag
        // and the home page's VIP label.
        await { App.sIsVip }
        await { main.homeFragment!!.view!!.findViewById<TextView>(R.id.vip_state_txt).text == "VIP会员" }
        // After conversion the clipboard is emptied, the expiry date is filled and the get-VIP
        // button is hidden.
        assertEquals("", clip)
        assertTrue(main.myFragment!!.view!!.findViewById<TextView>(R.id.vip_expire_date).text.isNotEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(View.GONE, main.img_getvip.visibility)

        // declining a code clears it
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "VIP365DAYS"))
        // The convert screen offers a new clipboard code the same way the main screen does.
        Robolectric.buildActivity(ConvertVipActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        (ShadowDialog.getLatestDialog() as ClipClearDialog).findViewById<TextView>(R.id.close_txt).performClick()
        // Closing the offer clears both the system clipboard and App.clipContent.
        assertEquals("", clip)
        assertEquals("", App.clipContent)
    }

    /**
     * Compares dialogs by reference, so a second dialog of the same class still counts as new once
     * it is shown.
     */
    private fun convertByHand(screen: ConvertVipActivity, code: String): android.app.Dialog {
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<EditText>(R.id.code_edit).setText(code)
        screen.findViewById<Button>(R.id.convert_btn).performClick()
        await { ShadowDialog.getLatestDialog() !== before }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun codeTypedByHandIsConvertedOrRefusedWithTheServersReason() {
        loginByPhone()
        val screen = Robolectric.buildActivity(ConvertVipActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.convert_btn).performClick()
        // An empty code field gives a toast instead of a dialog.
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast())
        for ((code, reason) in listOf("NOSUCH" to "兑换码不存在", "OLD2020" to "兑换码已过期")) {
            val refused = convertByHand(screen, code) as ExchangeResultDialog
            // Each refused code shows the server's reason. Tapping OK closes the dialog, so the
            // next conversion's dialog is detected as new.
            assertEquals(reason, refused.findViewById<TextView>(R.id.msg_txt).text)
            refused.findViewById<TextView>(R.id.ok_txt).performClick()
        }
        val ok = convertByHand(screen, "VIP30DAYS") as OkDialog
        assertTrue(App.sIsVip)
        ok.findViewById<TextView>(R.id.ok_btn).performClick()
        // A successful code makes the user a VIP, and OK on the success dialog closes the screen.
        assertTrue(screen.isFinishing)
        val again = Robolectric.buildActivity(ConvertVipActivity::class.java).setup().get()
        // Converting the same code again is refused with the already-used reason.
        assertEquals("兑换码已被兑换", convertByHand(again, "VIP30DAYS").findViewById<TextView>(R.id.msg_txt).text)
    }

    @Test
    fun dialogsDoWhatTheirButtonsSay() {
        val act = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "CODE"))
        // The add button of the login prompt opens WeChat login. Its close button leads to the
        // convert dialog, whose abandon button clears the clipboard.
        LoginPromptDialog(act).apply { show() }.findViewById<Button>(R.id.btn_add).performClick()
        assertEquals(LoginWXActivity::class.java.name, started(act))
        LoginPromptDialog(act).apply { show() }.findViewById<TextView>(R.id.close_txt).performClick()
        (ShadowDialog.getLatestDialog() as CodeConvertDialog).findViewById<TextView>(R.id.abandon_txt).performClick()
        assertEquals("", clip)

        var called = 0
        val error = VipCodeErrorDialog(act, 2402, object : VipCodeErrorDialog.DialogCallBack {
            override fun onOk() { called++ }
        }).apply { show() }
        // Error code 2402 is shown as the already-used message, and tapping OK calls onOk.
        assertEquals("兑换码已被兑换", error.findViewById<TextView>(R.id.msg_txt).text)
        error.findViewById<TextView>(R.id.ok_txt).performClick()
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "CODE"))
        val hand = VipCodeErrorHandDialog(act, object : VipCodeErrorHandDialog.DialogCallBack {
            override fun onOk() { called++ }
        }).apply { show() }
        hand.findViewById<Button>(R.id.btn_add).performClick()
        // The hand-entry dialog's add button also calls onOk, so both callbacks have run once.
        assertEquals(2, called)
        // A null callback is accepted, and closing this dialog clears the clipboard.
        VipCodeErrorHandDialog(act, null).apply { show() }.findViewById<TextView>(R.id.close_txt).performClick()
        assertEquals("", clip)

        // The try-mask dialog's buy button opens BuyActivity and its get button opens the help
        // screen, as does the hint dialog's add button.
        TryMaskDialog(act, null).apply { show() }.findViewById<Button>(R.id.btn_buyvip).performClick()
        assertEquals(BuyActivity::class.java.name, started(act))
        TryMaskDialog(act, null).apply { show() }.findViewById<Button>(R.id.btn_getvip).performClick()
        assertEquals(VipHelpActivity::class.java.name, started(act))
        VipHintDialog(act, "home").apply { show() }.findViewById<Button>(R.id.btn_add).performClick()
        assertEquals(VipHelpActivity::class.java.name, started(act))
        var bought = false
        val vip = VipDialog(act, object : VipDialog.VipPopupCallback {
            override fun apply() {}
            override fun buy() { bought = true }
        }).apply { show() }
        vip.findViewById<TextView>(R.id.buy_txt).performClick()
        // Tapping buy_txt calls the buy callback and also dismisses the dialog.
        assertTrue(bought)
        assertFalse(vip.isShowing)
    }
}
