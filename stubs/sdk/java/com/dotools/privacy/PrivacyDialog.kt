// Stand-in for the maker's privacy SDK dialog (com.dotools.privacy.PrivacyDialog): a small dialog built
// in code that asks for consent and calls back what the user chose.
package com.dotools.privacy

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class PrivacyDialog(context: Context) : Dialog(context) {

    interface Callback {
        fun onAgree()
        fun onDisagree()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(48, 48, 48, 48)
        root.addView(TextView(context).apply { text = "用户协议与隐私政策" })
        root.addView(TextView(context).apply { text = "请阅读并同意用户协议与隐私政策后使用本应用。" })
        root.addView(Button(context).apply {
            id = android.R.id.button1
            text = "同意"
            setOnClickListener { dismiss(); callback?.onAgree() }
        })
        root.addView(Button(context).apply {
            id = android.R.id.button2
            text = "不同意"
            setOnClickListener { dismiss(); callback?.onDisagree() }
        })
        setContentView(root)
    }
}
