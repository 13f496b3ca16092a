package com.obrolio.upiwallet.widget

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-instance widget flags (balance revealed, spend hidden), kept in SharedPreferences so they
 * survive process death. [init] hands over the context; until then every flag reads false.
 */
object RevealRegistry {
    private const val PREFS = "widget_reveal"

    @Volatile
    private var prefs: SharedPreferences? = null

    /** Binds the registry to the app's preferences; cheap, so each entry path calls it. */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    fun isRevealed(id: Int): Boolean = prefs?.getBoolean("reveal_$id", false) ?: false

    fun isSpendHidden(id: Int): Boolean = prefs?.getBoolean("hide_$id", false) ?: false

    fun toggleRevealed(id: Int) = flip("reveal_$id")

    fun toggleSpendHidden(id: Int) = flip("hide_$id")

    private fun flip(key: String) {
        val p = prefs ?: return
        // commit, not apply: the push that follows reads the flag at once.
        p.edit().putBoolean(key, !p.getBoolean(key, false)).commit()
    }
}
