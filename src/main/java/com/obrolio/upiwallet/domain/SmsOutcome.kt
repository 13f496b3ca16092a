package com.obrolio.upiwallet.domain

/** What [Reconciler.onSms] did with one bank SMS. */
enum class SmsOutcome {
    /** Same reference number and direction already stored; only the raw body was kept. */
    DUPLICATE,
    /** Confirmed the nearest pending screen capture. */
    MERGED,
    /** Matched a payment the user removed: it stays removed, now bank-confirmed. */
    KEPT_REMOVED,
    /** A new confirmed debit no screen capture had seen. */
    DEBIT_STANDALONE,
    /** A new confirmed credit. */
    CREDIT_STANDALONE,
}
