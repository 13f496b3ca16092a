package com.obrolio.upiwallet.data

/** Lifecycle of a recorded payment; rows store the constant name. */
enum class TxnStatus { PENDING, CONFIRMED, UNCONFIRMED, DISCARDED }
