/*
 * Pairs an optional transaction id with an optional app package name.
 */
package com.obrolio.upiwallet.data

data class CaptureApp(val txnId: String?, val packageName: String?)
