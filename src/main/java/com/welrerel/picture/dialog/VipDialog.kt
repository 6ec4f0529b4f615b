/*
 * Offers a trial request, a purchase and a close control from dialog_vip_view, routing all three
 * clicks through one VipClickListener by view id. The trial and purchase paths dismiss first and
 * then call apply or buy on the optional VipPopupCallback, while the close image only dismisses.
 */
package com.welrerel.picture.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.welrerel.picture.R

class VipDialog : Dialog {

    interface VipPopupCallback {
        fun apply()
        fun buy()
    }
    /**
     * This listener may be null, and then every control only closes the dialog.
     */
    private val listener: VipPopupCallback?
    constructor(context: Context, callback: VipPopupCallback?) : super(context) {
        listener = callback
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_vip_view)
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.get_vip).setOnClickListener(VipClickListener(this))
        findViewById<TextView>(R.id.buy_txt).setOnClickListener(VipClickListener(this))
        findViewById<ImageView>(R.id.close_img).setOnClickListener(VipClickListener(this))
    }

    private class VipClickListener(private val dialog: VipDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            val viewID: Int = v.id
            // Dismissing before the callback means apply or buy run after the dialog has begun
            // closing; with a null callback both paths just close it.
            if (R.id.get_vip == viewID) {
                //申请试用
                dialog.dismiss()
                if (dialog.listener != null) {
                    dialog.listener.apply()
                }
            } else if (R.id.buy_txt == viewID) {
                //购买套餐
                dialog.dismiss()
                if (dialog.listener != null) {
                    dialog.listener.buy()
                }
            } else if (R.id.close_img == viewID) {
                dialog.dismiss()
            }
        }
    }
}
