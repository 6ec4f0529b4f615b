/*
 * Shows the outcome of an exchange in a dialog whose image, message and reported event are picked
 * from the result code passed in. onCreate maps each of three codes to its own mipmap, text and
 * UMPostUtils event name. The OK text then dismisses the dialog and calls the optional
 * CloseCallback.
 */
package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.picture.R

class ExchangeResultDialog : Dialog {
    interface CloseCallback {
        fun onOk()
    }
    private val resultCode:Int
    private val callback:CloseCallback?
    constructor(context: Context,resultCode:Int,callback:CloseCallback?):super(context){
        this.resultCode = resultCode
        this.callback = callback
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_exchange_result)
        setCanceledOnTouchOutside(false)
        // Only 2401, 2402 and 2404 are handled; any other code keeps the layout's default image
        // and text and posts no event.
        if (2401 == resultCode) {
            findViewById<ImageView>(R.id.bg).setImageResource(R.mipmap.icon_code_expires)
            val txt = findViewById<TextView>(R.id.msg_txt)
            txt.text = "兑换码已过期"
            UMPostUtils.onEvent(context, "code_time_out")
        } else if (2402 == resultCode) {
            findViewById<ImageView>(R.id.bg).setImageResource(R.mipmap.icon_code_already_exchange)
            val txt = findViewById<TextView>(R.id.msg_txt)
            txt.text = "兑换码已被兑换"
            UMPostUtils.onEvent(context, "code_exchanged")
        } else if (2404 == resultCode) {
            findViewById<ImageView>(R.id.bg).setImageResource(R.mipmap.icon_code_no_key)
            val txt = findViewById<TextView>(R.id.msg_txt)
            txt.text = "兑换码不存在"
            UMPostUtils.onEvent(context, "code_no_exist")
        }
        // Dismissal comes before the callback, and a null callback only closes the dialog.
        findViewById<TextView>(R.id.ok_txt).setOnClickListener { v ->
            dismiss()
            callback?.onOk()
        }
    }
}
