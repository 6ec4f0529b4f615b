/*
 * Shows a WeChat QR code image with a save-and-open-WeChat button, and offers a retry area when
 * loading fails. On create it draws whatever image App.sWxQrcodeImgPath already points to.
 * loadWxQrcode first makes sure the storage permissions are held, requesting them if needed and
 * resuming from onPermissionsGranted. It then queries the QR code URL, derives a local file path
 * into App.sWxQrcodeImgPath, and downloads the file only if it is missing. Success paths redraw
 * the image and hide the retry layout, failure paths show it, and App.sWxQrcodeImgPath is the
 * state that the click handler, query callback and image loader all share.
 */
package com.welrerel.picture.ui.my

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import common.util.log.LogUtils
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.bean.ApplicationQRcodeEntity
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.ui.BaseActivity
import com.welrerel.picture.utils.FileUtil
import com.welrerel.picture.util.QrCodeUtils
import com.tools.permissions.library.DOPermissions
import java.io.File

class VipHelpActivity : BaseActivity(), DOPermissions.DOPermissionsCallbacks {

    /**
     * Used by WxQrcodeQueryCallback to turn the query JSON into an ApplicationQRcodeEntity.
     */
    val gson = Gson()

    /**
     * Both are required before any QR code query on Android M and later, because the image is
     * written to and read from a file path.
     */
    private val permissionList = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Created on the main thread with the activity, so the task posted in onResume also runs on
     * the main thread.
     */
    private val handler: Handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_help)
        // All three views share ButtonClickListener, told apart by index: 0 closes the screen, 1
        // saves the image and opens WeChat, and 2 fetches the QR code again.
        findViewById<ImageView>(R.id.back_img).setOnClickListener(ButtonClickListener(0, this))

        findViewById<Button>(R.id.save_and_openwx).setOnClickListener(ButtonClickListener(1, this))

        UMPostUtils.onEvent(this, "how_get_vip_page_show");
        // Draws an image that was stored earlier right away, and does nothing while the path is
        // still empty.
        loadQrcodeImage()
        findViewById<LinearLayout>(R.id.retry_layout).setOnClickListener(ButtonClickListener(2, this))
    }

    private class ButtonClickListener(private val index: Int, private val target: VipHelpActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                0 -> target.finish()
                1 -> {
                    UMPostUtils.onEvent(target,"112version_jumpto_wechat_click");
                    // When saveQrAndOpenWeChat returns false, the QR code is fetched again with
                    // openWeChat true, so WeChat opens once the image is ready.
                    if (!QrCodeUtils.saveQrAndOpenWeChat(target, App.sWxQrcodeImgPath)) {
                        target.loadWxQrcode(true)
                    }
                    // This runs after either branch above, but only once a content Uri has been
                    // recorded in App.sWxQrcodeImgUri.
                    if (App.sWxQrcodeImgUri != null) {
                        QrCodeUtils.updateMediaStore(target, App.sWxQrcodeImgPath, target.getString(com.dotools.toutiaolibrary.R.string.app_name), App.sWxQrcodeImgUri!!)
                    }
                }
                2 -> target.loadWxQrcode(false)
                else -> throw NullPointerException()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to DOPermissions, which then calls back onPermissionsDenied or onPermissionsGranted.
        DOPermissions.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Posted on every resume, so the automatic VIP code check repeats half a second after the
        // screen comes back.
        handler.postDelayed(VipHelpCodeTask(this),500)

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        LogUtils.log("onPermissionsDenied")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LogUtils.log("onPermissionsGranted")
        FileUtil.clearCache()
        // Reloads with openWeChat false, so this only refreshes the image and retry state.
        loadWxQrcode(false)
    }

    /**
     * [openWeChat] 获取成功后继续跳转至微信
     */
    private fun loadWxQrcode(openWeChat: Boolean) {
        var mayInvoke = true
        // Below M, permissions are granted at install time, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.getInstance().hasPermissions(this, *permissionList)) {
                mayInvoke = false
                // Request code 11; the reload resumes from onPermissionsGranted once permission is granted.
                DOPermissions.getInstance().requestPermissions(this, "运行程序需要权限", 11, *permissionList)
            }
        }
        if (!mayInvoke) {
            return
        }
        AccountManager.getInstance().queryWXQRcode(WxQrcodeQueryCallback(this, openWeChat))
    }

    private class WxQrcodeQueryCallback(private val activity: VipHelpActivity, private val openWeChat: Boolean) : AccountManager.QueryCallback {
        override fun queryError(msg: String) {
            activity.setRetryVisible(true)
        }

        override fun querySuccess(json: String) {
            val entity = activity.gson.fromJson<ApplicationQRcodeEntity>(json, ApplicationQRcodeEntity::class.java)
            // Keeps the text after the last slash, e.g. "a/b/qr.png" becomes "qr.png"; with no
            // slash, lastIndexOf gives -1 and the whole string is kept.
            val file = entity.data.wxQrcodeUrl.substring(entity.data.wxQrcodeUrl.lastIndexOf("/") + 1);
            // Because the name comes from the URL, the same URL maps to the same local file, and
            // the existence check below reuses it.
            App.sWxQrcodeImgPath = FileUtil.jiaoFuPATH + file
            val destFile = File(App.sWxQrcodeImgPath)
            if (!destFile.exists()) {
                LogUtils.log("二维码不存在 开始下载")
                FileUtil.downloadFile(entity.data.wxQrcodeUrl, App.sWxQrcodeImgPath, QrcodeDownloadCallback())
            } else {
                LogUtils.log("二维码已存在")
                // An existing file is reused as it is, and WeChat opens as after a download.
                activity.loadQrcodeImage()
                activity.setRetryVisible(false)
                if (openWeChat) {
                    QrCodeUtils.openWeChat(activity)
                }
            }
        }

        /**
         * Declared inner so that it can read the enclosing callback's activity and openWeChat
         * flag.
         */
        inner class QrcodeDownloadCallback : FileUtil.DownloadCallBack {
            override fun failure() {
                activity.setRetryVisible(true)
            }

            override fun success() {
                activity.setRetryVisible(false)
                activity.loadQrcodeImage()
                if (openWeChat) {
                    QrCodeUtils.openWeChat(activity)
                }
            }

        }

    }

    fun loadQrcodeImage() {
        // TextUtils.isEmpty also covers null, so nothing is drawn before a path has been set, and
        // the current image stays.
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) {
            return
        }
        // runOnUiThread runs at once on the main thread and posts otherwise, so download and query
        // callbacks can call this; the file decode then also happens on the main thread.
        runOnUiThread(Runnable {
            val bitmap = BitmapFactory.decodeFile(App.sWxQrcodeImgPath)
            // decodeFile returns null for a missing or undecodable file, and in that case the
            // retry area is shown.
            if (bitmap != null) {
                findViewById<ImageView>(R.id.qcode)?.setImageBitmap(bitmap)
                setRetryVisible(false)
            } else {
                LogUtils.log("加载失败图片")
                setRetryVisible(true)
            }
        })
    }

    fun setRetryVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden retry layout takes no space; the safe call
        // tolerates a layout without that view.
        runOnUiThread(object : Runnable {
            override fun run() {
                if (visible) {
                    findViewById<LinearLayout>(R.id.retry_layout)?.visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.retry_layout)?.visibility = View.GONE
                }
            }
        })
    }
}
