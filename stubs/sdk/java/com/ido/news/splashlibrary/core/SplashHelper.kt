// Stand-in for the splash ad SDK (com.ido.news.splashlibrary): there is no ad network here, so show()
// reports onError and the app goes on.
package com.ido.news.splashlibrary.core

class SplashHelper(private val info: SplashInfo) {
    fun show() {
        info.listener?.onError()
    }
}
