package com.obrolio.upiwallet.parse

/** One source-specific parser; [ParserRegistry] asks each in turn. */
interface CaptureParser {
    /** Short name for debug logs. */
    val name: String

    /** Cheap check (usually the sender) that this parser owns the capture. */
    fun canParse(raw: RawCapture): Boolean

    /** The payment the capture describes, or null when the text is not a payment. */
    fun parse(raw: RawCapture): ParsedTxn?
}
