package com.welrerel.picture.ui

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.R
import com.welrerel.picture.mvp.contract.LoginPresenter
import com.welrerel.picture.contract.LoginView
import com.welrerel.picture.presenter.WxLoginPresenter
import com.welrerel.picture.ui.main.MainActivity

/**
 * WeChat login entry screen that also offers skip and phone login; the LoginView callbacks are
 * left empty here.
 */
class LoginWXActivity : BaseActivity(), LoginView {
    private val gson = Gson()
    private var presenter: LoginPresenter? = null

    override fun LoginSuccess(from: String, funName: String) {}

    override fun LoginError(msg: String) {}

    // 返回键拦截：回到 MainActivity
    override fun onBackPressed() {
        goToMain()
        return
    }

    fun goToMain() {
        val intent = Intent(this@LoginWXActivity, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val from = (intent?.getStringExtra("from")).toString()
        setContentView(R.layout.login_wx_layout)

        presenter = WxLoginPresenter(this, this)
        (presenter as WxLoginPresenter?)?.registerToWx()
        // Static reference to the latest instance, kept so other code can reach this screen
        // through currentInstance; it is never cleared here.
        sInstance = this

        findViewById<LinearLayout>(R.id.login_wx_layout).setOnClickListener {
            (presenter as WxLoginPresenter?)?.login()
            UMPostUtils.onEvent(this@LoginWXActivity, "sign_up_wechat_click")
        }
        
        // 跳过按钮：回到 MainActivity
        findViewById<TextView>(R.id.skip_txt).setOnClickListener {
            goToMain()
            UMPostUtils.onEvent(this@LoginWXActivity, "sign_up_skip_click")
        }

        findViewById<TextView>(R.id.phone_txt).setOnClickListener {
            UMPostUtils.onEvent(this@LoginWXActivity, "sign_up_phone_click")
            startActivity(Intent(this@LoginWXActivity, LoginPhoneActivity::class.java))
            // Finishes this screen; the close button on the phone screen starts a new instance of
            // this one.
            finish()
        }
    }

    companion object {
        private var sInstance: LoginWXActivity? = null

        val currentInstance: LoginWXActivity?
            get() = sInstance
    }
}
