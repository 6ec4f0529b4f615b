/*
 * Shows the user's profile (nickname, sex icon, VIP expiry) from the shared App.sUserInfoEntity,
 * opens other screens from its entries, and fetches, caches and displays a WeChat QR code image.
 * onCreateView binds the views and click listeners, starts a user-info query and a QR request,
 * then looks up the cached QR file in MediaStore and stores its content Uri in
 * App.sWxQrcodeImgUri. requestWxQrCode waits for storage permission, asks the server for the QR
 * URL, downloads the image if it is not on disk, and hands off to showQrCode. showQrCode displays
 * the image, writes it back to disk on a worker thread and shows a one-time VIP dialog. State is
 * shared through static App fields, and view updates go through runOnUiThread.
 */
package com.welrerel.picture.ui.my

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import common.date.util.TimeFormatUtils
import common.util.log.LogUtils

import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
import com.dotools.privacy.WebFeedBackActivity
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.bean.ApplicationQRcodeEntity
import com.welrerel.picture.dialog.VipHintDialog
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.ui.LoginWXActivity
import com.welrerel.picture.ui.Setting.SettingActivity
import com.welrerel.picture.ui.pay.BuyActivity
import com.welrerel.picture.utils.FileUtil
import com.welrerel.picture.utils.PreferencesUtil
import com.welrerel.picture.util.QrCodeUtils
import com.tools.permissions.library.DOPermissions

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Implements DOPermissions callbacks so that a storage-permission grant can resume the QR code
 * request.
 */
class MyFragment : Fragment(),DOPermissions.DOPermissionsCallbacks {
    /**
     * The view fields are assigned only in onCreateView, so they are null before then; every
     * method reaches them through null checks or safe calls.
     */
    var nicknameText: TextView? = null
        private set
    var vipExpireText: TextView? = null
        private set
    var sexIcon: ImageView? = null
        private set

    var  vipIcon: ImageView? = null
        private set
    var  qrCodeImage: ImageView? = null
        private set
    var loadingLayout: LinearLayout? = null
        private set
    /**
     * Parses the QR code response JSON into ApplicationQRcodeEntity in requestWxQrCode.
     */
    val gson = Gson()

    /**
     * Reached after the request with code 11 in requestWxQrCode succeeds. It creates the directory
     * again and retries with false, so a pending request to open WeChat is not carried over.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LogUtils.log("onPermissionsGranted")
        // 当权限被授予时执行相应的操作
        FileUtil.initJiaoFuDir()
        requestWxQrCode(false)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        LogUtils.log("onPermissionsDenied")
    }

    /**
     * Forwards the system result to DOPermissions, which then calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DOPermissions.getInstance().onRequestPermissionsResult(this,requestCode, permissions, grantResults)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_my, container, false)
        val feedbackLayout = root.findViewById<RelativeLayout>(R.id.fivestartLayout)
        val privateLayout = root.findViewById<RelativeLayout>(R.id.privacyPolicyLayout)
        val agreementLayout = root.findViewById<RelativeLayout>(R.id.agreementLayout)
        val studyItemLayout = root.findViewById<RelativeLayout>(R.id.studyItemLayout)
        val buyLayout = root.findViewById<RelativeLayout>(R.id.buyLayout)
        val aboutLayout = root.findViewById<RelativeLayout>(R.id.msgLayout)
        val presentLayout = root.findViewById<RelativeLayout>(R.id.exchangeVip)
        val addWeixin = root.findViewById<Button>(R.id.btn_open_wechat)
        val vipHelp = root.findViewById<RelativeLayout>(R.id.how_get_vip)
        vipExpireText = root.findViewById(R.id.vip_expire_date)
        sexIcon = root.findViewById(R.id.sex_image)
        nicknameText = root.findViewById(R.id.nickname)
        vipIcon = root.findViewById(R.id.vip_image)
        qrCodeImage = root.findViewById(R.id.qr_code_img)

        loadingLayout = root.findViewById(R.id.loadingLayout)
        val userinfo = App.sUserInfoEntity
        // userSex 0 or 2 shows the male icon. Any other value, including a null entity or null
        // data (the comparison is then false), shows the female icon.
        if (userinfo?.data?.userSex == 0 || userinfo?.data?.userSex == 2) {
            sexIcon?.setImageResource(R.mipmap.dt_icon_male)
        } else {
            sexIcon?.setImageResource(R.mipmap.dt_icon_female)
        }

        buyLayout.setOnClickListener {
            // Each entry disables itself and re-enables after 1000 ms through a Handler on the
            // main looper, so a double tap cannot start the screen twice.
            buyLayout.isClickable = false
            startActivity(Intent(this@MyFragment.activity, BuyActivity::class.java))

            UMPostUtils.onEvent(requireActivity(),"mine_perchase_click")
            Handler().postDelayed(Runnable {
                buyLayout.isClickable = true
            }, 1000)
        }
        feedbackLayout.setOnClickListener {
            feedbackLayout.isClickable=false
            val intent=Intent(activity, WebFeedBackActivity::class.java)
            intent.putExtra("isShowTitle",false)
            startActivity(intent)
            Handler().postDelayed(Runnable {
                feedbackLayout.isClickable=true
            }, 1000)
        }


        aboutLayout.setOnClickListener {
            aboutLayout.isClickable = false
           startActivity(Intent(this@MyFragment.activity,AboutActivity::class.java))
            Handler().postDelayed(Runnable {
                aboutLayout.isClickable = true
            }, 1000)
        }

        privateLayout.setOnClickListener {
            privateLayout.isClickable = false
           startActivity(Intent(this@MyFragment.activity,PrivacyPolicyActivity::class.java))
            Handler().postDelayed(Runnable {
                privateLayout.isClickable = true
            }, 1000)
        }

        agreementLayout.setOnClickListener {
            agreementLayout.isClickable = false
            //用户服务协议
            startActivity(Intent(this@MyFragment.activity,AgreementActivity::class.java))
            Handler().postDelayed(Runnable {
                agreementLayout.isClickable = true
            }, 1000)
        }

        studyItemLayout.setOnClickListener {
            UMPostUtils.onEvent(requireActivity(),"mine_study_recored_click")
            // Logged-out users go to login. Otherwise a local broadcast with action
            // ACTION_JUMP_HOME is sent; this fragment registers no receiver for it.
            if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
                startActivity(Intent(this@MyFragment.requireContext(), LoginWXActivity::class.java))
            } else {
                val intent=Intent("ACTION_JUMP_HOME")
                LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)   }
        }

        // The loading layout is shown after failures, so tapping it retries the QR request without
        // opening WeChat.
        loadingLayout?.setOnClickListener {
            requestWxQrCode(false)
        }


        // The nickname and the sex icon share this rule: logged in opens settings, otherwise
        // analytics events are sent and login opens.
        nicknameText?.setOnClickListener {
            if (App.sIsLogin){
            startActivity(Intent(this@MyFragment.activity, SettingActivity::class.java))}
            else{
                val map= mutableMapOf<String, String>()
                map.put("from","")
                UMPostUtils.onEventMap(requireActivity(),"sign_up_page_show",map)
                UMPostUtils.onEvent(requireActivity(),"mine_sign_click")
                startActivity(Intent(this@MyFragment.activity, LoginWXActivity::class.java))
            }
        }
        sexIcon?.setOnClickListener {
            if (App.sIsLogin){
                startActivity(Intent(this@MyFragment.activity, SettingActivity::class.java))}
            else{
                val map= mutableMapOf<String, String>()
                map.put("from","")
                UMPostUtils.onEventMap(requireActivity(),"sign_up_page_show",map)
                UMPostUtils.onEvent(requireActivity(),"mine_sign_click")
                UMPostUtils.onEvent(requireActivity(),"mine_detail_click")
                startActivity(Intent(this@MyFragment.activity, LoginWXActivity::class.java))
            }
        }
        //兑换VIP
        presentLayout.setOnClickListener {
            // If the user is not logged in, the origin "vip" is recorded both in App.sFromByLogin
            // and as the intent extra before login opens. The click is re-enabled and the handler
            // returns early, so the exchange screen is never opened in that case.
            presentLayout.isClickable = false
            UMPostUtils.onEvent(requireContext(),"mine_vip_exchange_click")
            if (!App.sIsLogin){
                Toast.makeText(requireContext(),"",Toast.LENGTH_LONG).show()
                val intent= Intent(requireContext(), LoginWXActivity::class.java)
                intent.putExtra("from","vip")
                App.sFromByLogin="vip"
                startActivity(intent)
                Handler().postDelayed(Runnable {
                    presentLayout.isClickable = true //防止多次点击
                }, 1000)
                return@setOnClickListener
            }
            startActivity(Intent(this@MyFragment.activity,ConvertVipActivity::class.java))//兑换VIP
            Handler().postDelayed(Runnable {
                presentLayout.isClickable = true //防止多次点击
            }, 1000)
        }

        //打开微信 如果保存过二维码则直接打开微信
        addWeixin.setOnClickListener {
            addWeixin.isClickable = false
            UMPostUtils.onEvent(requireContext(),"mine_vip_wechat_click")


            // If the helper returns false, the QR code is fetched again with true, so WeChat opens
            // only after a fresh download succeeds. When the file already exists, the request only
            // displays it.
            if (!QrCodeUtils.saveQrAndOpenWeChat(requireContext(),App.sWxQrcodeImgPath)) {
                requestWxQrCode(true)
            }

            // Runs whether or not the open succeeded, but only if onCreateView found a MediaStore
            // row for the QR file.
            if (App.sWxQrcodeImgUri != null) {
                QrCodeUtils.updateMediaStore(requireContext(),App.sWxQrcodeImgPath, getString( com.dotools.toutiaolibrary.R.string.app_name),App.sWxQrcodeImgUri)

            }

            Handler().postDelayed(Runnable {
                addWeixin.isClickable = true //防止多次点击
            }, 1000)
        }

        //如何获取VIP
        vipHelp.setOnClickListener {
            vipHelp.isClickable = false
            UMPostUtils.onEvent(requireContext(), "mine_how_get_vip_click")

            startActivity(Intent(requireContext(), VipHelpActivity::class.java))
            Handler().postDelayed({
                vipHelp.isClickable = true
            }, 1000)
        }


        // The directory setup runs before the QR request, which builds its target path from
        // FileUtil.jiaoFuPATH. The user-info query passes no callback, so only refreshUserInfo
        // reacts to its success.
        FileUtil.initJiaoFuDir()
        fetchUserInfo(null)
        requestWxQrCode(false)

        // The MediaStore lookup uses whatever path App.sWxQrcodeImgPath holds at this moment. If
        // it is empty, the query is skipped and the Uri below becomes null.
        var url=App.sWxQrcodeImgPath;
        var mContext=requireActivity()
        var _id: Int = 0
        var _path: String? = null


        var mUri: Uri? = null
        if (!TextUtils.isEmpty(url)) {
            var mImageUri: Uri? = Uri.parse("content://media/external/images/media")
            var cursor= mContext.managedQuery(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Images.Media.DEFAULT_SORT_ORDER
            );
            // Scans every image row and compares its DATA file path to the cached QR path; the
            // scan stops at the first exact match.
            cursor.moveToFirst()
            while (!cursor.isAfterLast()) {
                _path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                if (url == _path) {
                    _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))

                    var dateAdded =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                    var dateModified =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                    LogUtils.log("    $dateAdded    $dateModified")
                    mUri = Uri.withAppendedPath(mImageUri, "" + _id)
                    break
                }
                cursor.moveToNext()
            }
        }
        // Stored even when null, which clears any Uri from a previous view and makes the WeChat
        // button skip updateMediaStore.
        App.sWxQrcodeImgUri=mUri



        return root
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the cached entity each time the fragment resumes, for example after
        // returning from settings or login.
        refreshUserInfo() //更新用户信息
    }

    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        // Returns early if the fragment is detached, because the query callbacks can call this
        // after the view is gone.
        if (!isAdded) return // 检查 Fragment 是否已经添加到 Activity
        val activity = this.activity ?: return  // 安全转换并避免空指针异常
        activity.runOnUiThread {
            if (App.sUserInfoEntity != null && App.sUserInfoEntity!!.data != null ) {
                if (nicknameText != null) {
                    nicknameText!!.text = App.sUserInfoEntity?.data?.userNickName
                }

                // isVip is compared with true, so null counts as not VIP and clears the expiry
                // text.
                if (App.sUserInfoEntity!!.isVip == true) {
                    if (vipExpireText != null) {
                        // userValidityTime is divided by 1000 before formatting; for example, 5000
                        // becomes 5.
                        vipExpireText!!.text = "" + TimeFormatUtils.formatDate(App.sUserInfoEntity!!.data?.userValidityTime!!
                            .toLong() / 1000) + ""
                    }
                } else {
                    vipExpireText?.text = ""
                }
                vipIcon?.setImageResource(R.mipmap.exchange_vip)

                if (App.sUserInfoEntity?.data?.userSex == 0 || App.sUserInfoEntity?.data?.userSex == 2) {
                    sexIcon?.setImageResource(R.mipmap.dt_icon_male)
                } else {
                    sexIcon?.setImageResource(R.mipmap.dt_icon_female)
                }
            }
        }
    }

    /**
     * 获取用户信息
     * @param callback 回调
     */
    fun fetchUserInfo(callback: StudyManager.QueryCallback?) {
        // The catch swallows failures such as requireContext throwing when the fragment is not
        // attached.
        try {
            AccountManager.getInstance().queryUserInfo(requireContext(),object : AccountManager.QueryCallback{
                override fun queryError(msg: String) {
                   // Only an empty error message logs the user out and opens login; any other
                   // message is ignored.
                   if (msg==""){
                       activity?.runOnUiThread(){
                           AccountManager.getInstance().quitLogin()
                           Toast.makeText(
                               requireContext(),
                               "用户不存在或已过期请重新登录!",
                               Toast.LENGTH_LONG
                           ).show()

                           val intent= Intent(requireContext(), LoginWXActivity::class.java)
                           startActivity(intent)

                       }

                   }

                }

                // Only success is forwarded to the optional StudyManager callback; errors are not
                // passed on.
                override fun querySuccess(json: String) {
                    refreshUserInfo() //更新用户信息
                    if (callback != null) {
                        callback.querySuccess(json)
                    }
                }
            })

        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * Used both for the check and for the request, so the two always cover the same pair of
     * permissions.
     */
    private    val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    private fun requestWxQrCode(isOpenWeChat: Boolean) {
        var permissionsGranted = true
        // Below API 23 the permissions count as granted. From API 23 on, if either is missing, the
        // request goes out with code 11 and this call stops; onPermissionsGranted restarts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            !DOPermissions.getInstance().hasPermissions(requireContext(), *storagePermissions)
        ) {

            // 如果权限未授予，则请求权限
            DOPermissions.getInstance().requestPermissions(this, "运行程序需要权限", 11, *storagePermissions)
            permissionsGranted = false
        }
        if (!permissionsGranted) {
           return
        }

        AccountManager.getInstance()
            .queryWXQRcode(object : AccountManager.QueryCallback {
                // 微信 二维码请求
                override fun queryError(msg: String) {
                    // The loading layout doubles as a retry button, so errors show it.
                    setLoadingVisible(true)
                }

                override fun querySuccess(json: String) {
                    val entity = gson.fromJson(json, ApplicationQRcodeEntity::class.java)
                    // The local file name is the text after the URL's last slash; for example,
                    // a/b/qr.png gives qr.png. With no slash, lastIndexOf returns -1, so the whole
                    // URL is used.
                    var qrImg= entity.data!!.wxQrcodeUrl!!.substring(entity.data!!.wxQrcodeUrl!!.lastIndexOf("/") + 1)
                    App.sWxQrcodeImgPath =(FileUtil.jiaoFuPATH + qrImg)
                     // An existing file with the same name is reused without downloading, so a
                     // changed image behind the same name is not fetched again.
                     if (!File(App.sWxQrcodeImgPath).exists()) {
                         LogUtils.log("二维码不存在 开始下载")
                         FileUtil.downloadFile(entity.data!!.wxQrcodeUrl, App.sWxQrcodeImgPath,
                             object : FileUtil.DownloadCallBack {

                                 override fun failure() {
                                     setLoadingVisible(true)
                                 }

                                 // Hides the loading layout, then shows the code; it opens WeChat
                                 // only when the caller asked for it and the fragment still has a
                                 // context.
                                 override fun success() {
                                     setLoadingVisible(false)
                                     showQrCode()
                                     if (isOpenWeChat){
                                         context?.let { QrCodeUtils.openWeChat(it) }
                                     }

                                 }
                             })
                     } else {
                         LogUtils.log("二维码已存在")
                         showQrCode()
                         setLoadingVisible(false)
                     }
                }
            })
    }

    private fun showVipCodeDialogOnce() {
        // The preference flag is set right after the first show, so later calls skip the dialog
        // even across restarts.
        val hasShown = PreferencesUtil.getBoolean("isshowvipcodedialog", false)
        if (!hasShown) {
            val dialog = VipHintDialog(requireContext(), "home")
            dialog.show()

            // 记录对话框已显示
            PreferencesUtil.saveValue("isshowvipcodedialog", true)
            UMPostUtils.onEvent(requireContext(),"fp_vip_pop_show")
        }
    }

    /**
     * 显示二维码
     */
    fun showQrCode() {
        // Decoding runs on the UI thread. A null bitmap (missing or unreadable file) shows the
        // loading layout so the user can retry.
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) return
        activity?.runOnUiThread{
            val  bitmap = BitmapFactory.decodeFile(App.sWxQrcodeImgPath)
            if (bitmap!=null){
                qrCodeImage?.setImageBitmap(bitmap)//加载二维码
                // Rewrites the same file it was just decoded from; see saveQrCodeImage.
                saveQrCodeImage(bitmap,requireContext())
                showVipCodeDialogOnce()
                setLoadingVisible(false)
            }else{
                setLoadingVisible(true)
                LogUtils.log("")
            }

        }

    }
    /**
     * Every caller goes through this method, which always posts to the UI thread, so the download
     * and query callbacks can call it from any thread.
     */
    fun setLoadingVisible(isvisible: Boolean) {
        activity?.runOnUiThread {
            if (isvisible) {
                if (loadingLayout != null) {
                    loadingLayout!!.visibility = View.VISIBLE
                }
            } else {
                if (loadingLayout != null) {
                    loadingLayout!!.visibility = View.GONE
                }
            }
        }
    }

    //保存二维码到相册
    fun saveQrCodeImage(bmp: Bitmap, context: Context) {
        // The PNG encoding runs on a new thread, so it does not block the UI thread that called
        // showQrCode.
        if (TextUtils.isEmpty(App.sWxQrcodeImgPath)) return
        Thread(Runnable {
            val file = File(App.sWxQrcodeImgPath)
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos) //将bitmap对象压缩为PNG，并且100%显示效果进行输出
                LogUtils.log("" + file.absolutePath)
                // Indexing runs only after compress returns without an exception.
                FileUtil.indexFile(context, App.sWxQrcodeImgPath)
            } catch (e: java.lang.Exception) {
                Log.i("saveImage", "")
            } finally {
                // Flushes and closes the stream even when compression threw; a close failure is
                // only printed.
                try {
                    if (fos != null) {
                        fos.flush()
                        fos.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }).start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
