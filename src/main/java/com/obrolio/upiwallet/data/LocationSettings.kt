package com.obrolio.upiwallet.data

import android.content.Context

/** The opt-in for stamping payments with a rounded location; off until the user turns it on. */
class LocationSettings(context: Context) {
    private val prefs = context.getSharedPreferences("location_settings", Context.MODE_PRIVATE)

    var enabled: Boolean
        get() = prefs.getBoolean("enabled", false)
        set(value) = prefs.edit().putBoolean("enabled", value).apply()
}
