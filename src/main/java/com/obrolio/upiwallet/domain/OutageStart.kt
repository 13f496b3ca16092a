package com.obrolio.upiwallet.domain

/** When screen capture stopped ([at]) and how sure that is ([kind]). */
data class OutageStart(val at: Long, val kind: SinceKind)
