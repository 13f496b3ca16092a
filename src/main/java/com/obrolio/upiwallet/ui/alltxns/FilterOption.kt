/*
 * Pairs a nullable key with the label shown for it.
 */
package com.obrolio.upiwallet.ui.alltxns

internal data class FilterOption(val key: String?, val label: String)
