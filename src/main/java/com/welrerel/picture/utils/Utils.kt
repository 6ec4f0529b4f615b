package com.welrerel.picture.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

object Utils {
    /**
     * 用浏览器打开链接; an empty url or one that nothing can open does nothing.
     */
    fun jumpBrowserByUrl(url: String?, act: Activity) {
        if (TextUtils.isEmpty(url)) return
        // startActivity throws when no app handles ACTION_VIEW for the uri. That is caught and
        // printed.
        try {
            act.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
