/*
 * The preferences file is looked up again on each access through the AppGlobals context, so a
 * store can be built before that context is set but not used before. Each write opens its own
 * editor and applies asynchronously.
 */
package com.ralvovio.demo

import android.content.Context
import android.content.SharedPreferences

/**
 * A named SharedPreferences file of the app. A missing key reads as null; putting null removes it.
 */
class PrefsStore(private val name: String) {
    private val prefs: SharedPreferences
        get() = AppGlobals.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    /**
     * contains is checked first, since getInt alone cannot tell a stored 0 from a missing key.
     */
    fun getInt(key: String): Int? = if (prefs.contains(key)) prefs.getInt(key, 0) else null

    fun getBoolean(key: String): Boolean? = if (prefs.contains(key)) prefs.getBoolean(key, false) else null

    fun putString(key: String, value: String?) = put(key, value) { putString(key, it) }

    fun putInt(key: String, value: Int?) = put(key, value) { putInt(key, it) }

    fun putBoolean(key: String, value: Boolean?) = put(key, value) { putBoolean(key, it) }

    fun clear() = prefs.edit().clear().apply()

    /**
     * Shared by the three puts: null becomes remove, otherwise the typed writer runs on the
     * editor.
     */
    private fun <T> put(key: String, value: T?, write: SharedPreferences.Editor.(T) -> Unit) {
        val editor = prefs.edit()
        if (value == null) editor.remove(key) else editor.write(value)
        editor.apply()
    }
}
