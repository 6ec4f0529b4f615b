/*
 * Shows a one-button confirmation from dialog_code_exchange_ok whose OK text dismisses the dialog
 * and then calls the OkCallback.
 */
package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.welrerel.picture.R

class OkDialog : Dialog {
    interface OkCallback {
        fun onOk()
    }
    /**
     * This callback is non-null, unlike the listeners in the other dialogs, so every OK click
     * reaches onOk without a null check.
     */
    private val callback: OkCallback
    constructor(context: Context,callback: OkCallback):super(context) {
        this.callback = callback
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_code_exchange_ok)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.ok_btn).setOnClickListener { v ->
            dismiss()
            callback.onOk()
        }
    }
}
