/*
 * Wraps an injected SharedPreferences so callers read and write single Int, String and Long values
 * by key. Each put opens its own editor and saves with apply, and each get falls back to a fixed
 * default when the key is absent.
 */
package com.solrania.tusker.preference

import android.content.SharedPreferences

class SharedPref(private val sharedPreferences: SharedPreferences) {

    companion object {
        const val TASK_REFRESH_TIME = "taskRefreshTime"

    }

    /**
     * apply updates memory at once and writes to disk in the background, so this call reports no
     * failure.
     */
    fun putInt(key: String, value: Int) {
        sharedPreferences.edit()
                .putInt(key, value)
                .apply()
    }

    fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, 0)
    }

    fun putString(key: String, value: String?) {
        sharedPreferences.edit()
                .putString(key, value)
                .apply()
    }

    fun getString(key: String): String? {
        return sharedPreferences.getString(key, "")
    }

    fun putLong(key: String, value: Long) {
        sharedPreferences.edit()
                .putLong(key, value)
                .apply()
    }

    fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

}
