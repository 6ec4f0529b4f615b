/*
 * Base for the app's screens; adds nothing to AppCompatActivity.
 */
package com.welrerel.picture.ui

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
