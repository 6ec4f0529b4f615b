/*
 * Collects a nickname and sex, saves them to the server, then marks the user logged in and opens
 * the screen named by the "from" extra. updateUserInfo reads the profile back before querySuccess
 * runs, so App.sUserInfoEntity is current when the history is loaded.
 */
package com.welrerel.picture.ui.Setting

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.manager.StudyManager
import com.welrerel.picture.ui.BaseActivity
import com.welrerel.picture.ui.main.MainActivity
import com.welrerel.picture.ui.my.ConvertVipActivity
import com.welrerel.picture.ui.pay.BuyActivity
import com.welrerel.picture.util.QrCodeUtils

/**
 * 完善资料: a new user's nickname and sex; then logged in and routed by "from" as phone login does.
 */
class MakeUserInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_user_info)
        // toString() on a missing extra gives "null", which falls to the else branch and opens
        // MainActivity.
        val from = intent.getStringExtra("from").toString()
        val saveBtn = findViewById<Button>(R.id.save_btn)
        saveBtn.setOnClickListener {
            val nickName = findViewById<EditText>(R.id.nickname_edit).text.toString().trim()
            // A name that is empty after trimming, or that contains an emoji as
            // QrCodeUtils.containsEmoji judges it, is refused before any request.
            if (nickName.isEmpty() || QrCodeUtils.containsEmoji(nickName)) {
                Toast.makeText(this, "请输入昵称(不能含表情)", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // 0 男, 1 女
            val sex = if (findViewById<RadioButton>(R.id.male_rb).isChecked) 0 else 1
            // Blocks repeat taps while the request runs; only queryError makes the button
            // clickable again.
            saveBtn.isClickable = false
            AccountManager.getInstance().updateUserInfo(this, nickName, sex, object : AccountManager.QueryCallback {
                override fun querySuccess(json: String) {
                    Toast.makeText(this@MakeUserInfoActivity, "登录成功!", Toast.LENGTH_SHORT).show()
                    // initHistoryList returns early unless sIsLogin is set, so this must come
                    // before it.
                    App.sIsLogin = true
                    StudyManager.getInstance().initHistoryList()
                    // "course" opens nothing, so finish() returns to the screen below.
                    when (from) {
                        "pay" -> startActivity(Intent(this@MakeUserInfoActivity, BuyActivity::class.java))
                        "vip" -> startActivity(Intent(this@MakeUserInfoActivity, ConvertVipActivity::class.java))
                        "course" -> run {}
                        else -> startActivity(Intent(this@MakeUserInfoActivity, MainActivity::class.java))
                    }
                    finish()
                }

                override fun queryError(msg: String) {
                    Toast.makeText(this@MakeUserInfoActivity, "$msg!", Toast.LENGTH_SHORT).show()
                    saveBtn.isClickable = true
                }
            })
        }
    }
}
