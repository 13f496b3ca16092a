package com.obrolio.upiwallet.parse

/** The verdict, its reason, and the derived amount (null if none). */
data class QualifyResult(
    val verdict: QualifyVerdict,
    val reason: String,
    val amountPaise: Long? = null,
)
