package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import common.util.log.LogUtils
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.ui.LoginPhoneActivity

/**
 * Prompt with two actions: go to login (the listener's, else phone login), or abandon and wipe
 * the clipboard.
 */
class CodeConvertDialog : Dialog {

    interface ConvertListener {
        fun wxLogin()
    }
    private val listener: ConvertListener?
    constructor(context: Context, listener: ConvertListener?) : super(context) {
        this.listener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_convert_prompt)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.login_convert_btn).setOnClickListener(ConvertClickListener(this))
        findViewById<TextView>(R.id.abandon_txt).setOnClickListener(ConvertClickListener(this))
    }


    /**
     * Clears both the cached App.clipContent and the system clipboard, so the same pasted content
     * is not offered again.
     */
    fun clearClipboard() {
        App.clipContent = ""
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // An empty plain-text clip replaces whatever the user had copied.
        val clip: ClipData = ClipData.newPlainText(null, "")
        clipboard.primaryClip = clip
        LogUtils.log("删除剪贴版")
    }



    private class ConvertClickListener(private val dialog: CodeConvertDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            val id: Int = v.id
            if (R.id.login_convert_btn == id) {
                // The "from" extra and App.sFromByLogin both carry "home" to the login screen.
                val intent: Intent = Intent(dialog.context, LoginPhoneActivity::class.java)
                intent.putExtra("from", "home")
                App.sFromByLogin = "home"
                // A listener opens its own login screen in place of phone login.
                if (dialog.listener == null) dialog.context.startActivity(intent)
                // The dialog is dismissed before the listener runs, so wxLogin opens its screen
                // without this dialog on top.
                dialog.dismiss()
                if (dialog.listener != null) {
                    dialog.listener.wxLogin()
                }
            } else if (R.id.abandon_txt == id) {
                dialog.clearClipboard()
                dialog.dismiss()
            }
        }
    }
}
