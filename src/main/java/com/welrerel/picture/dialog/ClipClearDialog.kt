/*
 * Shows a two-button prompt built from dialog_clip_clear, with one click listener class routing
 * both buttons by view id. The confirm button dismisses and then calls the optional
 * ClipClearListener, while the close text asks AccountManager to clear the stored clip value
 * before dismissing.
 */
package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.welrerel.picture.R
import com.welrerel.picture.manager.AccountManager

class ClipClearDialog : Dialog {

    interface ClipClearListener{
        fun onOk()
    }
    private val listener:ClipClearListener?
    constructor(context: Context,listener:ClipClearListener?):super(context){
        this.listener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_clip_clear)
        // Outside touches are ignored, but a back press can still cancel the dialog, and that runs
        // neither button path.
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_add).setOnClickListener(ClipClearClickListener(this))
        findViewById<TextView>(R.id.close_txt).setOnClickListener(ClipClearClickListener(this))
    }

    private class ClipClearClickListener(private val dialog:ClipClearDialog) : View.OnClickListener {


        override fun onClick(v: View) {
            val id:Int = v.id

            if(R.id.btn_add == id){
                dialog.dismiss()
                // A null listener just closes the dialog, and this path leaves the clip value as
                // it is.
                if(dialog.listener != null){
                    dialog.listener.onOk()
                }
            } else if(R.id.close_txt == id){
                AccountManager.getInstance().clearClipValue(dialog.context)
                dialog.dismiss()
            }
        }
    }
}
