/*
 * Converts a VIP code typed by hand. The button reads the trimmed text, rejects empty input with a
 * toast, logs a click event and passes the code to AccountManager. On success an OkDialog appears,
 * and confirming it closes the screen. On error, ExchangeResultDialog shows the returned error
 * code. Every onResume schedules ConvertVipCodeTask to run half a second later.
 */
package com.welrerel.picture.ui.my

import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.picture.R
import com.welrerel.picture.dialog.ExchangeResultDialog
import com.welrerel.picture.dialog.OkDialog
import com.welrerel.picture.manager.AccountManager
import com.welrerel.picture.ui.BaseActivity

/**
 * 兑换VIP: a VIP code typed by hand.
 */
class ConvertVipActivity : BaseActivity() {
    /**
     * Created together with the activity, so it is bound to the main looper and the delayed task
     * runs on the main thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_vip)
        findViewById<Button>(R.id.convert_btn).setOnClickListener {
            // The text is trimmed, so a code of only spaces counts as empty and never reaches
            // AccountManager.
            val code = findViewById<EditText>(R.id.code_edit).text.toString().trim()
            if (code.isEmpty()) {
                Toast.makeText(this, "请输入兑换码", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            UMPostUtils.onEvent(this, "vip_exchange_click")
            AccountManager.getInstance().convertVipCode(this, code, object : AccountManager.ConvertCodeCallback {
                override fun Success() {
                    OkDialog(this@ConvertVipActivity, object : OkDialog.OkCallback {
                        override fun onOk() {
                            finish()
                        }
                    }).show()
                }

                override fun Error(msg: String, code: Int) {
                    // Only the numeric code is passed to the dialog; msg is not shown.
                    ExchangeResultDialog(this@ConvertVipActivity, code, null).show()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // 检查剪贴板中的兑换码
        handler.postDelayed(ConvertVipCodeTask(this), 500)
    }
}
