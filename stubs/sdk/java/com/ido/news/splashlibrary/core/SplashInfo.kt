// Stand-in for the splash ad SDK (com.ido.news.splashlibrary): what the app tells it about the ad.
package com.ido.news.splashlibrary.core

import android.content.Context
import android.view.ViewGroup
import com.ido.news.splashlibrary.listener.SplashListener

class SplashInfo(context: Context) {
    var container: ViewGroup? = null
    var posId: String = ""
    var appId: String = ""
    var codeId: String = ""
    var isEnabled: Boolean = false
    var listener: SplashListener? = null
}
