/*
 * Shows the first login choice: a presenter registers WeChat at startup and starts WeChat login on
 * tap, while skip and back both lead to MainActivity and the phone option hands over to
 * LoginPhoneActivity. A static reference exposes the latest instance through currentInstance.
 */
package com.welrerel.picture.ui

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.R
import com.welrerel.picture.mvp.contract.AccountContract
import com.welrerel.picture.mvp.presenter.AccountPresenter
import com.welrerel.picture.ui.main.MainActivity

/**
 * WeChat login entry screen that also offers skip and phone login; the AccountContract.View
 * callbacks are left empty here.
 */
class LoginWXActivity : BaseActivity(), AccountContract.View {
    private val gson = Gson()
    /**
     * Created in onCreate with this activity as both context and view; null until then.
     */
    private var presenter: AccountContract.Presenter? = null

    override fun LoginSuccess(from: String, funName: String) {}

    override fun LoginError(msg: String) {}

    override fun refreshUI(funName: String) {}

    override fun setPresenter(presenter: AccountContract.Presenter) {}

    // 返回键拦截：回到 MainActivity
    override fun onBackPressed() {
        // Opens MainActivity and finishes instead of the default back behaviour of only closing
        // this screen.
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
        val from = (intent?.getStringExtra("from")).toString()
        setContentView(R.layout.login_wx_layout)

        presenter = AccountPresenter(this, this)
        // regWx runs once per creation, before any tap can call loginWx.
        presenter?.regWx()
        // Overwritten on each onCreate, so currentInstance returns the most recently created
        // screen.
        sInstance = this

        findViewById<LinearLayout>(R.id.login_wx_layout).setOnClickListener {
            presenter?.loginWx()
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
            // Finishing here is why LoginPhoneActivity's close button starts this screen anew.
            finish()
        }
    }

    companion object {
        private var sInstance: LoginWXActivity? = null

        val currentInstance: LoginWXActivity?
            get() = sInstance
    }
}
