/*
 * Shows a bottom-styled dialog from dialog_try_mask with four clickable views, all routed through
 * one TryMaskClickListener by view id. The two buttons post a UMPostUtils event and open
 * BuyActivity or VipHelpActivity. The retry image posts an event and calls the optional
 * TryMaskListener.retry, and the close image only dismisses. Every handled view ends by dismissing
 * the dialog.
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
import android.widget.ImageView
import com.dotools.umlibrary.UMPostUtils
import com.welrerel.picture.R
import com.welrerel.picture.ui.my.VipHelpActivity
import com.welrerel.picture.ui.pay.BuyActivity

class TryMaskDialog : Dialog {
    interface TryMaskListener {
        fun retry()
    }
    private val listener: TryMaskListener?
    private var page: String = "player"
    /**
     * The IOSbottom_dialog_animation style is passed to the Dialog constructor as its theme.
     */
    constructor(context: Context, callback: TryMaskListener?) : super(
        context,
        R.style.IOSbottom_dialog_animation
    ) {
        listener = callback
        page = "player"
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_try_mask)
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_getvip)
            .setOnClickListener(TryMaskClickListener(this))
        findViewById<Button>(R.id.btn_buyvip)
            .setOnClickListener(TryMaskClickListener(this))
        findViewById<ImageView>(R.id.img_retry_player)
            .setOnClickListener(TryMaskClickListener(this))
        findViewById<ImageView>(R.id.img_close)
            .setOnClickListener(TryMaskClickListener(this))
    }

    /**
     * One instance is made per view, and each holds only the dialog reference, so the four
     * instances behave the same.
     */
    private class TryMaskClickListener(private val dialog: TryMaskDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            val id: Int = v.id
            when (id) {
                R.id.btn_buyvip -> {
                    UMPostUtils.onEvent(dialog.context, "try_mask_perchase_click")
                    dialog.context.startActivity(
                        Intent(
                            dialog.context,
                            BuyActivity::class.java
                        )
                    )
                    dialog.dismiss()
                }
                R.id.btn_getvip -> {
                    UMPostUtils.onEvent(dialog.context, "try_mask_get_vip_click")
                    dialog.context.startActivity(
                        Intent(
                            dialog.context,
                            VipHelpActivity::class.java
                        )
                    )
                    dialog.dismiss()
                }
                R.id.img_retry_player -> {
                    UMPostUtils.onEvent(dialog.context, "try_mask_retry_click")

                    // Unlike the purchase paths, retry calls the listener before dismissing, so
                    // retry runs while the dialog is still showing.
                    if (dialog.listener != null) {
                        dialog.listener.retry()
                    }
                    dialog.dismiss()
                }
                // A view without a branch here would fall through the when and leave the dialog
                // open; only these four ids are registered in onCreate.
                R.id.img_close -> dialog.dismiss()
            }
        }
    }
}
