/*
 * Prompts the user toward VIP help from dialog_vip_hint. The add button posts a UMPostUtils event,
 * opens VipHelpActivity and dismisses, while the close image just dismisses. The page string given
 * by the caller only selects which event name is posted.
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

class VipHintDialog : Dialog {

    /**
     * Callers always pass the page, so the "player" initializer is overwritten by the constructor.
     */
    private var page: String = "player"
    constructor(context: Context, page: String) : super(context) {
        this.page = page
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_vip_hint)
        setCanceledOnTouchOutside(false)

        findViewById<Button>(R.id.btn_add).setOnClickListener(VipHintClickListener(this))
        findViewById<ImageView>(R.id.close_img).setOnClickListener(VipHintClickListener(this))
    }

    private class VipHintClickListener(private val dialog: VipHintDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            val id: Int = v.id
            if (R.id.btn_add == id) {
                // Only "player" and "home" post an event; any other page, such as "settings",
                // opens VipHelpActivity with no event posted.
                when (dialog.page) {
                    "player" -> UMPostUtils.onEvent(
                        dialog.context,
                        "free_video_vip_pop_wechat_click"
                    )
                    "home" -> UMPostUtils.onEvent(
                        dialog.context,
                        "fp_vip_pop_wechat_click"
                    )
                }
                dialog.context.startActivity(Intent(dialog.context, VipHelpActivity::class.java))
                dialog.dismiss()
            } else {
                dialog.dismiss()
            }
        }
    }
}
