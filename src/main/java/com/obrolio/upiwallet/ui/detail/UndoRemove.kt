/*
 * Pairs a removed transaction's previous status with whether the duplicate prompt removed it.
 */
package com.obrolio.upiwallet.ui.detail

import com.obrolio.upiwallet.data.TxnStatus

data class UndoRemove(val previous: TxnStatus, val fromDuplicatePrompt: Boolean)
