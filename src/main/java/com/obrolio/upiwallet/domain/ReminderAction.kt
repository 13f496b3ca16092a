package com.obrolio.upiwallet.domain

/** What the capture reminder should do on this tick. */
enum class ReminderAction { NOTIFY, CLEAR, NONE }
