/*
 * Wraps one private SharedPreferences file named config with typed getters and setters. The file
 * is opened lazily on first use through App.sContent, so that must be set before any call. Reads
 * and writes dispatch on the runtime type of the default or the value, supporting Int, String,
 * Long, Float and Boolean; any other type throws IllegalArgumentException.
 */
package com.welrerel.picture.utils

import android.content.Context
import android.content.SharedPreferences
import com.welrerel.picture.App

/**
 * SharedPreferences工具类
 */
object PreferencesUtil {
    private const val name = "config"
    private val prefs: SharedPreferences by lazy {
        App.sContent!!.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    /**
     * Reading a key that was stored under a different type makes SharedPreferences throw
     * ClassCastException.
     */
    fun getValue(key: String, default: Any): Any {
        when (default) {
            is Int -> return prefs.getInt(key, default)
            is String -> return prefs.getString(key, default)
            is Long -> return prefs.getLong(key, default)
            is Float -> return prefs.getFloat(key, default)
            is Boolean -> return prefs.getBoolean(key, default)
            else -> throw IllegalArgumentException("SharedPreferences 类型错误")
        }
    }

    fun getString(key: String, default: String = ""): String =
        getValue(key, default) as String

    fun getInt(key: String, defaultValue: Int = 0): Int = getValue(key, defaultValue) as Int

    fun getLong(key: String, defaultValue: Long = 0): Long = getValue(key, defaultValue) as Long

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        getValue(key, defaultValue) as Boolean

    fun getFloat(key: String, defaultValue: Float = 0f): Float =
        getValue(key, defaultValue) as Float

    fun saveValue(key: String, value: Any) {
        val editor: SharedPreferences.Editor = prefs.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is String -> editor.putString(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> throw IllegalArgumentException("SharedPreferences 类型错误")
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following read already sees the new value.
        editor.apply()
    }


    fun clear() {
        prefs.edit().clear().apply()
    }


    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }


}
