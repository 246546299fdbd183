/*
 * Wraps the app's private SharedPreferences file, which is named after the package, with one typed
 * getter and setter each for Boolean, Long and String; every read falls back to a default and
 * every write goes through apply.
 */
package com.selmeto.seveninchambient.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's saved settings, kept in its SharedPreferences. Unsaved keys read as "", 0 and false.
 */
class PreferenceManager(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun getBooleanPref(key: String): Boolean = preferences.getBoolean(key, false)

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a get
     * right after a set already sees the new value.
     */
    fun setBooleanPref(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun getLongPref(key: String): Long = preferences.getLong(key, 0L)

    fun setLongPref(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    /**
     * The elvis turns a null from getString into "", so callers always get a non-null String.
     */
    fun getStringPref(key: String): String = preferences.getString(key, "") ?: ""

    fun setStringPref(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
