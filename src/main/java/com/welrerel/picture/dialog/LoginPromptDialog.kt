/*
 * Asks the user to log in, with a button that opens LoginWXActivity and a close text that hands
 * over to a CodeConvertDialog. Both routes can end in loginWx, which posts a click event, marks
 * the login source as home in both the intent extra and App.sFromByLogin, and starts the activity.
 */
package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.ui.LoginWXActivity

class LoginPromptDialog : Dialog {
    constructor(context: Context) : super(context) {}

    fun onLoginFinished() {}
    fun loginWx() {
        UMPostUtils.onEvent(context, "code_check_pop_log_in_click")
        val intent: Intent = Intent(context, LoginWXActivity::class.java)
        intent.putExtra("from", "home")
        App.sFromByLogin = "home"
        context.startActivity(intent)
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_login_prompt)
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_add).setOnClickListener {
            loginWx()
            dismiss()
            onLoginFinished()
        }
        findViewById<TextView>(R.id.close_txt).setOnClickListener(CloseClickListener(this))
    }

    class CloseClickListener(val dialog: LoginPromptDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            // The convert dialog is built with this dialog's context and shown before this one is
            // dismissed. Because a listener is passed, its login button skips phone login and
            // calls wxLogin instead. That call reaches loginWx on this already dismissed dialog,
            // which still starts the activity from the same context.
            val clipDialog = CodeConvertDialog(dialog.context, CloseCallbackImpl(this))
            clipDialog.show()
            dialog.dismiss()
        }

        class CloseCallbackImpl(val closeClickListener: CloseClickListener) : CodeConvertDialog.ConvertListener {
            override fun wxLogin() {
                closeClickListener.dialog.loginWx()
            }
        }
    }
}
