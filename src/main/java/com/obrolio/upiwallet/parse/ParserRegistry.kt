package com.obrolio.upiwallet.parse

import android.util.Log
import com.obrolio.upiwallet.parse.sms.BankSenders
import com.obrolio.upiwallet.parse.sms.HdfcSmsParser
import com.obrolio.upiwallet.parse.sms.SbiSmsParser
import com.obrolio.upiwallet.util.Dbg

/** Hands a capture to every parser that reports it can parse it. */
class ParserRegistry(private val parsers: List<CaptureParser>) {

    /** Returns the first non-null parser result, or null if nothing recognized it. */
    fun parse(raw: RawCapture): ParsedTxn? {
        // Every canParse check runs first, so the miss log can list each parser that claimed the
        // capture.
        val matching = parsers.filter { it.canParse(raw) }
        for (parser in matching) {
            // A claiming parser that returns null falls through to the next, so list order sets
            // precedence.
            parser.parse(raw)?.let { return it }
        }
        // Debug only: log the miss with the bank name and text length, not the raw sender or body.
        if (Dbg.enabled) {
            Log.w("UpiWallet", "PARSE MISS source=${raw.source} bank=${BankSenders.bankOf(raw.sender)} " +
                "len=${raw.text.length} matched=${matching.map { it.name }}")
        }
        return null
    }

    companion object {
        fun default() = ParserRegistry(listOf(HdfcSmsParser(), SbiSmsParser()))
    }
}
