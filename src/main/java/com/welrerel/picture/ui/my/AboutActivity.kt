/*
 * Shows the about screen and sets its version text to 版本 plus the build's VERSION_NAME. For
 * example, version name 1.2 gives 版本 1.2.
 */
package com.welrerel.picture.ui.my

import android.os.Bundle
import android.widget.TextView
import com.welrerel.picture.BuildConfig
import com.welrerel.picture.R
import com.welrerel.picture.ui.BaseActivity

/**
 * 关于我们: the app's name and version.
 */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.version_txt).text = "版本 " + BuildConfig.VERSION_NAME
    }
}
