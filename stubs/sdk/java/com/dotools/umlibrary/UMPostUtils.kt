// Stand-in for the analytics SDK (com.dotools.umlibrary): no analytics service here, every event is logged.
package com.dotools.umlibrary

import android.content.Context
import android.util.Log

object UMPostUtils {
    private const val TAG = "UMPostUtils"

    fun init(context: Context) {
        Log.d(TAG, "init " + context.packageName)
    }

    fun onActivityResume(context: Context) {
        Log.d(TAG, "resume " + context.javaClass.simpleName)
    }

    fun onActivityPause(context: Context) {
        Log.d(TAG, "pause " + context.javaClass.simpleName)
    }

    fun onEvent(context: Context, event: String) {
        Log.d(TAG, "event $event")
    }

    fun onEventMap(context: Context, event: String, map: Map<String, String>) {
        Log.d(TAG, "event $event $map")
    }
}
