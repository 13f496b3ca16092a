package com.obrolio.upiwallet.util

import java.security.SecureRandom
import java.util.UUID

/** Row ids. */
object Ids {
    private val random = SecureRandom()

    /** A time-ordered UUID (version 7): 48 bits of epoch-ms, then random bits. */
    fun uuid7(now: Long = System.currentTimeMillis()): String {
        val msb = (now shl 16) or 0x7000L or (random.nextInt(0x1000).toLong())
        val lsb = (random.nextLong() and 0x3FFFFFFFFFFFFFFFL) or Long.MIN_VALUE
        return UUID(msb, lsb).toString()
    }
}
