/*
 * Shows an error dialog whose picture and message are chosen by an integer code, logs an analytics
 * event for that code, and reports the OK tap through an optional DialogCallBack. The constructor
 * copies the code and the callback into fields, and onCreate reads them when the dialog is first
 * shown.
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

class VipCodeErrorDialog(context: Context, code: Int, callback: DialogCallBack?) : Dialog(context) {
    var mCode: Int = 0
    var callback: DialogCallBack? = null

    init {
        mCode = code
        this.callback = callback
    }

    interface DialogCallBack {
        fun onOk()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_code_error)
        setCanceledOnTouchOutside(false)

        // Only 2401, 2402 and 2404 are handled, and each sets its own drawable and message and
        // logs its own UMPostUtils event. For example, 2402 shows img_code_have and logs
        // code_exchanged. Any other code keeps the layout's default image and text and logs
        // nothing.
        when (mCode) {
            2401 -> {
                val bg = findViewById<ImageView>(R.id.bg)
                bg.setImageResource(R.drawable.img_code_timeout)
                val msgTxt = findViewById<TextView>(R.id.msg_txt)
                msgTxt.text = "兑换码已过期"
                UMPostUtils.onEvent(context, "code_time_out")
            }
            2402 -> {
                val bg = findViewById<ImageView>(R.id.bg)
                bg.setImageResource(R.drawable.img_code_have)
                val msgTxt = findViewById<TextView>(R.id.msg_txt)
                msgTxt.text = "兑换码已被兑换"
                UMPostUtils.onEvent(context, "code_exchanged")
            }
            2404 -> {
                val bg = findViewById<ImageView>(R.id.bg)
                bg.setImageResource(R.drawable.img_code_none)
                val msgTxt = findViewById<TextView>(R.id.msg_txt)
                msgTxt.text = "兑换码不存在"
                UMPostUtils.onEvent(context, "code_no_exist")
            }
        }

        val okTxt = findViewById<TextView>(R.id.ok_txt)
        okTxt.setOnClickListener {
            // The dialog is dismissed before onOk runs. With a null callback the tap only closes
            // the dialog.
            dismiss()
            callback?.onOk()
        }
    }
}
