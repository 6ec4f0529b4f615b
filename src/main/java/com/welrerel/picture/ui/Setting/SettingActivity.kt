/*
 * Shows the logged-in user's nickname and phone, and logs out on a button.
 */
package com.welrerel.picture.ui.Setting

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.ui.BaseActivity

/**
 * 设置: the user's name and phone, and log out.
 */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Null when logged out; both lines then show only their labels.
        val user = App.sUserInfoEntity.data
        findViewById<TextView>(R.id.name_txt).text = "昵称: " + (user?.userNickName ?: "")
        findViewById<TextView>(R.id.phone_txt).text = "手机号: " + (user?.userPhone ?: "")
        findViewById<Button>(R.id.logout_btn).setOnClickListener {
            // quitLogin clears the state and the saved files before this screen closes.
            AccountManager.getInstance().quitLogin()
            finish()
        }
    }
}
