package com.obrolio.upiwallet.util

import java.util.Locale

/** Title-cases a payee name as banks send it ("RAVI KUMAR" -> "Ravi Kumar"); null when blank. */
fun String?.prettyName(): String? {
    val s = this?.trim()?.replace(Regex("\\s+"), " ")
    if (s.isNullOrEmpty()) return null
    return s.split(' ').joinToString(" ") { w ->
        w.lowercase(Locale.ROOT).replaceFirstChar { it.titlecase(Locale.ROOT) }
    }
}
