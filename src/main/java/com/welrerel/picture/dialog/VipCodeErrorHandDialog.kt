/*
 * Shows a dialog with two exits that outside touches cannot cancel. The add button closes it and
 * calls the optional DialogCallBack.onOk. The close text clears the stored clip value through
 * AccountManager and closes the dialog without calling the callback.
 */
package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.welrerel.picture.R
import com.welrerel.picture.manager.AccountManager

class VipCodeErrorHandDialog(context: Context, callback: DialogCallBack?) : Dialog(context) {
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
        setContentView(R.layout.dialog_codeerror_hand)
        setCanceledOnTouchOutside(false)

        val btnAdd = findViewById<Button>(R.id.btn_add)
        btnAdd.setOnClickListener {
            dismiss()
            callback?.onOk()
        }

        val closeTxt = findViewById<TextView>(R.id.close_txt)
        closeTxt.setOnClickListener {
            // Only this exit clears the clip value; the add button leaves it as it is.
            AccountManager.getInstance().clearClipValue(context)
            dismiss()
        }
    }
}
