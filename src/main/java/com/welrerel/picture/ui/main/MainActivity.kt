/*
 * Hosts a three-page ViewPager (home, study history, profile) kept in step with a bottom
 * navigation bar. Page changes push the selection to the bar, and bar selections move the pager
 * through NavItemSelectedListener, so each side drives the other. On create it also loads the VIP
 * price list into App and registers a local broadcast receiver, which onDestroy unregisters. Each
 * resume posts AutoVipChecker after 500 ms and VipIconUpdater after 1000 ms on a shared Handler,
 * and those helpers read the fragments and views exposed here.
 */
package com.welrerel.picture.ui.main

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.bean.PriceEntity
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.PayManager
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.ui.BaseActivity
import com.welrerel.picture.ui.LoginWXActivity
import com.welrerel.picture.ui.home.HomeFragment
import com.welrerel.picture.ui.my.MyFragment
import com.welrerel.picture.ui.study.StudyHistoryFragment
import com.welrerel.picture.util.helper.ActivityHelper
import com.tools.permissions.library.DOPermissions
import com.google.android.material.bottomnavigation.BottomNavigationView
import common.util.log.LogUtils
import kotlin.system.exitProcess

class MainActivity : BaseActivity(), DOPermissions.DOPermissionsCallbacks {


    /**
     * The fragments are created in onCreate and read by the helper runnables and listeners; only
     * this activity can replace them.
     */
    var homeFragment: HomeFragment? = null
        private set
    var myFragment: MyFragment? = null
        private set
    private var studyHistoryFragment: StudyHistoryFragment? = null
    private var pagerAdapter: MainPagerAdapter? = null

    private var broadcastManager: LocalBroadcastManager? = null
    private var broadcastReceiver: BroadcastReceiver? = null


    val gson = Gson()

    /**
     * Each getter calls findViewById on every access instead of caching, so it works only after
     * setContentView in onCreate.
     */
    val home_vp: ViewPager get() = findViewById(R.id.home_vp)
    val img_getvip: View get() = findViewById(R.id.img_getvip)
    val bottomView: BottomNavigationView get() = findViewById(R.id.bottomView)

    /**
     * 注册跳转首页与用户信息更新广播
     */
    fun registerVipBroadcastReceiver() {
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent through
        // it inside this process reach it.
        broadcastManager = LocalBroadcastManager.getInstance(this)
        val filter = IntentFilter()
        filter.addAction("ACTION_JUMP_HOME")
        filter.addAction("ACTION_UPDATE_USER")

        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                LogUtils.log("${intent?.action}")
                when (intent?.action) {
                    "ACTION_JUMP_HOME" -> {
                        home_vp.setCurrentItem(1)
                    }
                    "ACTION_UPDATE_USER" -> {
                        myFragment?.refreshUserInfo()
                    }
                }

            }

        }
        // onDestroy unregisters this same receiver object, so both fields must stay set for the
        // activity's lifetime.
        broadcastManager?.registerReceiver(broadcastReceiver!!, filter)
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private var PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE )

    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode:Int, resultCode:Int, intent: Intent?){
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == 1){
            ActivityHelper.handleResult(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_main)

        homeFragment = HomeFragment()
        myFragment = MyFragment()
        studyHistoryFragment = StudyHistoryFragment()

        //跳转到“获取VIP 浮动框View”
        img_getvip.setOnClickListener(VipHelpClickListener(this))

        // List order fixes the page indices: 0 home, 1 study history, 2 profile. onPageSelected
        // and NavItemSelectedListener both rely on these positions.
        val fragmentList = listOf(homeFragment, studyHistoryFragment, myFragment) as List<Fragment>
        pagerAdapter = MainPagerAdapter(fragmentList, supportFragmentManager)

        // With three pages, a limit of 2 keeps every fragment alive once created, so refresh calls
        // also reach pages that are off screen.
        home_vp.offscreenPageLimit = 2
        home_vp.adapter = pagerAdapter
        //设置被选中的图标与字体颜色
        val menuColor: ColorStateList = resources.getColorStateList(R.color.blue_bottom_menu_color)
        bottomView.itemTextColor = menuColor
        bottomView.itemIconTintList = null
        bottomView.setOnNavigationItemSelectedListener(NavItemSelectedListener(this))

        home_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Setting selectedItemId runs NavItemSelectedListener, which asks for the page already
            // shown. For page 1 that includes its login check, so swiping there while logged out
            // opens the login screen.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        homeFragment?.onTabShown()
                        bottomView.selectedItemId = R.id.item_home
                    }
                    1 -> {
                        UMPostUtils.onEvent(this@MainActivity, "bottom_record_click")
                        bottomView.selectedItemId = R.id.item_school
                    }
                    2 -> bottomView.selectedItemId = R.id.item_city //我的
                    else -> {
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        //查询vip价格列表
        PayManager.getInstance().queryPriceList(this,object : PayManager.QueryCallback{
            override fun querySuccess(json: String) {
                // The price list is stored in App only if the reply parses and has data.
                // Otherwise, and on query error, any earlier App.sPriceEntity value stays.
                val price = gson.fromJson(json, PriceEntity::class.java)
                if (price != null && price.getData() != null)
                    App.sPriceEntity = price
            }

            override fun queryError(errorInfo: String) {

            }
        })
        //初始化历史记录
        StudyManager.getInstance().initHistoryList()

        //跳转首页与用户信息更新广播监听
        registerVipBroadcastReceiver()
        UMPostUtils.onEvent(this@MainActivity, "fp_show")

    }


    override fun onDestroy() {
        super.onDestroy()
        // After unregistering the receiver it ends the whole process, so destroying this activity
        // closes the app.
        broadcastManager?.unregisterReceiver(broadcastReceiver!!)
        exitProcess(0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only intents carrying isResume=true start a fresh user info fetch; on success the home
        // VIP state and the profile are both redrawn.
        if (intent != null && intent.getBooleanExtra("isResume", false)) {
            try {
                LogUtils.log("")
                myFragment?.fetchUserInfo(object : StudyManager.QueryCallback {
                    override fun querySuccess(json: String) {
                        LogUtils.log("querySuccess:" + App.sUserInfoEntity.isVip)
                        homeFragment?.refreshVipState()
                        myFragment?.refreshUserInfo()
                    }

                    override fun queryError(errorInfo: String) {}
                })
            } catch (e: Exception) {
            }
        }
    }

    private val handler = Handler()
    override fun onResume() {
        super.onResume()
        // getIntent() still returns the launching intent because onNewIntent never calls
        // setIntent, so this local refresh runs only when the activity was not launched with
        // isResume=true.
        if (intent != null && !intent.getBooleanExtra("isResume", false)) {
            homeFragment?.refreshVipState()
            myFragment?.refreshUserInfo()
            studyHistoryFragment?.refreshHistory()
        }
        // The VIP check runs at 500 ms, before this icon update at 1000 ms; a successful check
        // queues one more icon update through scheduleVipIconUpdate.
        handler.postDelayed(VipIconUpdater(this), 1000)
        handler.postDelayed(AutoVipChecker(this), 500)

    }

    /**
     * 检查是否登录， 不登陆跳转到登陆页面。登录则跳过
     * true 已登录
     * false 未登录，已跳转到登陆页面
     */
    fun requireLogin(cxt: Context): Boolean {
        // When logged out it starts LoginWXActivity from this activity, using cxt only to build
        // the intent. It then returns false so the caller can cancel navigation.
        if (AccountManager.getInstance().loginState == AccountManager.LoginStateEnum.NOLOGIN) {
            startActivity(Intent(cxt, LoginWXActivity::class.java))
            return false
        }
        return true
    }


    override fun onPermissionsGranted(requestCode:Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode:Int, perms: List<String>) {
    }

    companion object {
        /**
         * 延迟刷新获取VIP浮动框的显示状态
         */
        fun scheduleVipIconUpdate(activity: MainActivity) {
            activity.handler.postDelayed(VipIconUpdater(activity), 1000)
        }
    }




}
