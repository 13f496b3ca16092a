package com.obrolio.upiwallet.util

/** Debug logging switch; off by default so no payment detail reaches the log. */
object Dbg {
    @JvmField var enabled: Boolean = false
}
