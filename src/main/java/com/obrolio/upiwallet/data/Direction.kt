/*
 * Two constants, DEBIT and CREDIT, which Converters persists by name.
 */
package com.obrolio.upiwallet.data

enum class Direction { DEBIT, CREDIT }
