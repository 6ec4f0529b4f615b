/*
 * Runs the phone-number login screen: the user asks for an SMS code, enters it, and the activity
 * logs in through AccountManager, saves the returned login entity, then fetches the user profile
 * to choose the next screen. The code button and the login button are each disabled on click. Each
 * is re-enabled on failure or after a delay, so a second tap cannot start a parallel request while
 * one is pending. The from extra read in onCreate is carried through the whole flow and picks the
 * destination after login. CodeCountDownTimer shares the code button with the captcha callbacks
 * and keeps it disabled while it runs.
 */
package com.welrerel.picture.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import common.util.log.LogUtils

import com.dotools.privacy.AgreementActivity
import com.dotools.umlibrary.UMPostUtils
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.bean.LoginEntity
import com.welrerel.picture.bean.SendCodeEntity
import com.welrerel.picture.util.QrCodeUtils
import com.welrerel.picture.manager.AccountManager.QueryCallback
import com.welrerel.picture.ui.Setting.MakeUserInfoActivity
import com.welrerel.picture.utils.PreferencesUtil
import com.welrerel.picture.utils.SerializableUtils

class LoginPhoneActivity : BaseActivity() {
    val gson = Gson()
    /**
     * Replaced in onCreate by the from extra; when the extra is absent, toString on the null
     * result gives the string "null", not this default, so navigation later falls to the else
     * branch.
     */
    var from = "home"
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        from = (intent?.getStringExtra("from")).toString()
        setContentView(R.layout.login_phone_layout)
        findViewById<TextView>(R.id.user_xy).setOnClickListener { startActivity(Intent(this@LoginPhoneActivity, AgreementActivity::class.java)) }
        findViewById<ImageView>(R.id.close_img).setOnClickListener {
            // Closing reopens the WeChat login screen rather than only finishing, because
            // LoginWXActivity finishes itself when it opens this one.
            startActivity(Intent(this@LoginPhoneActivity, LoginWXActivity::class.java))
            finish()
        }

        val phoneEdit = findViewById<EditText>(R.id.phone_edit)
        phoneEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The tick image is the only length check the login button relies on: exactly 11
                // characters, e.g. "13800000000", shows it, while 10 or 12 hide it; the characters
                // themselves are not checked here.
                if (phoneEdit.text.toString().length == 11) {
                    findViewById<ImageView>(R.id.ok_img).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.ok_img).visibility = View.INVISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        findViewById<Button>(R.id.login_btn).setOnClickListener(View.OnClickListener {
            // Disabled first so repeated taps cannot send parallel login requests; each failure
            // exit below restores it.
            findViewById<Button>(R.id.login_btn).isClickable = false
            UMPostUtils.onEvent(this@LoginPhoneActivity, "sign_up_page_sign_click")
            val phone = findViewById<EditText>(R.id.phone_edit).text.toString()

            val code = findViewById<EditText>(R.id.code_edit).text.toString()
            // Checking ok_img visibility reuses the watcher's result, so a number of any length
            // other than 11 gets the same message as empty fields.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || findViewById<ImageView>(R.id.ok_img).getVisibility() != View.VISIBLE) {
                Toast.makeText(this@LoginPhoneActivity, "请输入完整信息", Toast.LENGTH_LONG).show()
                findViewById<Button>(R.id.login_btn).isClickable = true
                return@OnClickListener
            }
            com.welrerel.picture.manager.AccountManager.getInstance().loginUser(this@LoginPhoneActivity, phone, code, object : QueryCallback {
                override fun queryError(msg: String) {
                    runOnUiThread {
                        Toast.makeText(this@LoginPhoneActivity, msg + "!", Toast.LENGTH_SHORT).show()
                        findViewById<Button>(R.id.login_btn).isClickable = true
                    }
                }

                override fun querySuccess(json: String) {
                    // A null result, as Gson gives for empty input, is treated as a failed
                    // verification.
                    val verifyEntity = gson.fromJson(json, LoginEntity::class.java)
                    if (null == verifyEntity) {
                        runOnUiThread {
                            Toast.makeText(this@LoginPhoneActivity, "验证失败!", Toast.LENGTH_SHORT).show()
                            findViewById<Button>(R.id.login_btn).isClickable = true
                        }

                        return
                    }
                    // Kept in App and serialized under the name "login" before the profile query,
                    // so the login result is saved whatever that query returns.
                    App.sLoginEntity = verifyEntity
                    SerializableUtils.inputSerializableFile(verifyEntity, "login")
                    checkUserInfoAndNavigate(phone)
                }
            })
        })

        // One timer for the activity's life: 60000 ms total with a 1000 ms tick, about 60
        // one-second steps.
        val codeCountDownTimer = CodeCountDownTimer(60000, 1000)
        findViewById<TextView>(R.id.getcode_txt).setOnClickListener(View.OnClickListener {
            findViewById<TextView>(R.id.getcode_txt).isClickable = false
            val phone = findViewById<EditText>(R.id.phone_edit).text.toString()
            UMPostUtils.onEvent(this@LoginPhoneActivity, "get_verification_code_num")
            // Unlike the login button, this uses QrCodeUtils.isPhoneNumber rather than the
            // 11-character check.
            if (TextUtils.isEmpty(phone) || !QrCodeUtils.isPhoneNumber(phone)) {
                Toast.makeText(this@LoginPhoneActivity, "请输入正确手机号", Toast.LENGTH_LONG).show()
                findViewById<TextView>(R.id.getcode_txt).isClickable = true
                return@OnClickListener
            }
            findViewById<EditText>(R.id.code_edit).requestFocus()
            // Started before the request is sent, so the countdown runs even when sending fails.
            codeCountDownTimer.start()
            com.welrerel.picture.manager.AccountManager.getInstance().sendCaptcha(this@LoginPhoneActivity, phone, object : QueryCallback {
                override fun queryError(msg: String) {
                    runOnUiThread {
                        Toast.makeText(this@LoginPhoneActivity, "获取验证码失败", Toast.LENGTH_LONG).show()
                        findViewById<TextView>(R.id.getcode_txt).isClickable = true
                    }
                }

                override fun querySuccess(json: String) {
                    val verifyEntity = gson.fromJson(json, SendCodeEntity::class.java)
                    runOnUiThread {
                        // A null entity or any data value other than "SUCCESS" counts as failure
                        // and shows the entity's errorMsg.
                        if (verifyEntity?.data != "SUCCESS") {
                            Toast.makeText(this@LoginPhoneActivity, verifyEntity?.errorMsg.toString(), Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@LoginPhoneActivity, "验证码已发送,请注意查收!", Toast.LENGTH_LONG).show()
                        }
                        // While the countdown still runs, the next onTick disables the button
                        // again, so it stays locked until onFinish.
                        findViewById<TextView>(R.id.getcode_txt).isClickable = true
                    }

                }
            })


        })

    }

    /**
     * Runs after a successful login: queries the profile and routes by it; a userSex of -1 leads
     * to MakeUserInfoActivity with from and phone, any other value marks the user logged in and
     * navigates by from.
     */
    private fun checkUserInfoAndNavigate(phone: String) {
        com.welrerel.picture.manager.AccountManager.getInstance().queryUserInfo(
            this,
            object : QueryCallback {
                override fun queryError(msg: String) {
                    findViewById<Button>(R.id.login_btn).isClickable = true
                    LogUtils.log("error:$msg")
                }

                override fun querySuccess(json: String) {
                    UMPostUtils.onEvent(this@LoginPhoneActivity, "log_in_num")
                    // The json argument is not parsed; the profile is read from
                    // App.sUserInfoEntity.
                    val entity = App.sUserInfoEntity
                    if (entity.data.userSex == -1) {
                        // Records that the profile-setup screen has been shown.
                        PreferencesUtil.saveValue("makeuser_showed", true)
                        val intent = Intent(this@LoginPhoneActivity, MakeUserInfoActivity::class.java)
                        intent.putExtra("from", from)
                        intent.putExtra("phone", phone)
                        startActivity(intent)
                        finish()
                        // Re-enabled 200 ms later through a Handler, after finish has already been
                        // requested.
                        Handler().postDelayed({
                            findViewById<Button>(R.id.login_btn).isClickable = true
                        }, 200)
                    } else {
                        runOnUiThread {
                            Toast.makeText(this@LoginPhoneActivity, "登录成功!", Toast.LENGTH_SHORT).show()
                            // Set only on this branch; the userSex -1 path does not touch sIsLogin
                            // here.
                            App.sIsLogin = true
                            com.welrerel.picture.manager.StudyManager.getInstance().initHistoryList()
                            // "pay" and "vip" open their screens; "course" opens nothing, so
                            // finishing reveals the activity beneath; anything else, including
                            // "home" and "null", opens MainActivity.
                            when (from) {
                                "pay" -> {
                                    startActivity(Intent(this@LoginPhoneActivity, com.welrerel.picture.ui.pay.BuyActivity::class.java))
                                }
                                "vip" -> {
                                    startActivity(Intent(this@LoginPhoneActivity, com.welrerel.picture.ui.my.ConvertVipActivity::class.java))
                                }
                                "course" -> run {}
                                else -> startActivity(Intent(this@LoginPhoneActivity, com.welrerel.picture.ui.main.MainActivity::class.java))
                            }
                            finish()
                            Handler().postDelayed({
                                findViewById<Button>(R.id.login_btn).isClickable = true
                            }, 1000)
                        }
                    }
                }
            })
    }


    /**
     * Drives the code button label; onTick shows whole seconds left by integer division, e.g.
     * 59999 ms gives "59秒".
     */
    private inner class CodeCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Disabled again on each tick because the captcha callbacks may re-enable the button
            // mid-countdown.
            findViewById<TextView>(R.id.getcode_txt).isClickable = false
            findViewById<TextView>(R.id.getcode_txt).text = (millisUntilFinished / 1000).toString() + "秒"

        }

        override fun onFinish() {
            // When the count ends, the label becomes a retry prompt and the button is tappable
            // again.
            findViewById<TextView>(R.id.getcode_txt).text = "重新获取"
            findViewById<TextView>(R.id.getcode_txt).isClickable = true

        }
    }

}
