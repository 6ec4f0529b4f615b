/*
 * Prompts the user to log in, and outside touches cannot cancel it. The add button starts
 * LoginWXActivity through loginAndConvert, closes the dialog and then calls the optional onOk. The
 * close text instead opens a CodeConvertDialog and closes this dialog without calling the
 * callback. That dialog's wxLogin hook reuses loginAndConvert.
 */
package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.ui.LoginWXActivity

class VipCodeFindLoginDialog(context: Context, callback: DialogCallBack?) : Dialog(context) {
    var callback: DialogCallBack? = null

    init {
        this.callback = callback
    }

    interface DialogCallBack {
        fun onOk()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_find_code)
        setCanceledOnTouchOutside(false)

        val btnAdd = findViewById<Button>(R.id.btn_add)
        btnAdd.setOnClickListener {
            loginAndConvert()
            dismiss()
            callback?.onOk()
        }

        val closeTxt = findViewById<TextView>(R.id.close_txt)
        closeTxt.setOnClickListener {
            CodeConvertDialog(context, object : CodeConvertDialog.ConvertListener {
                override fun wxLogin() {
                    loginAndConvert()
                }
            }).show()
            dismiss()
        }
    }

    /**
     * Logs the click event and marks the login source as home, both as an intent extra and in the
     * static App.sFromByLogin. It then starts the activity with this dialog's context.
     */
    fun loginAndConvert() {
        UMPostUtils.onEvent(context, "code_check_pop_log_in_click")
        val loginIntent = Intent(context, LoginWXActivity::class.java)
        loginIntent.putExtra("from", "home")
        App.sFromByLogin = "home"
        context.startActivity(loginIntent)
    }
}
