/*
 * Reads and writes typed values in one private settings file, choosing the SharedPreferences
 * getter or setter from the runtime type of the default or value.
 */
package app.util

import android.content.Context

/**
 * The screens' settings, kept in one SharedPreferences file. A value is read back with the type of
 * the default given.
 */
object PreferenceUtils {
    private const val NAME = "mingshi"

    @Suppress("UNCHECKED_CAST")
    fun <T> getPreference(context: Context, key: String, default: T): T {
        val prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        // Any default other than a Boolean or an Int, null included, is read as a String, so
        // getPreference(context, "phone", "") returns the stored text or "".
        return when (default) {
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            else -> prefs.getString(key, default as String?)
        } as T
    }

    fun putPreference(context: Context, key: String, value: Any) {
        val editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
        // Values other than Boolean or Int are saved as their toString() text, so they read back
        // only with a String default.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply saves to disk in the background, but reads made after it already see the new
        // value.
        editor.apply()
    }
}
