/*
 * Groups transaction rows of type TxnRowUi under one header string.
 */
package com.obrolio.upiwallet.ui.alltxns

import com.obrolio.upiwallet.ui.home.TxnRowUi

data class TxnSection(val header: String, val rows: List<TxnRowUi>)
