package com.example.verbtrainer

// One translation result: text + where it came from + error, if any.
internal data class TrOnce(val text: String, val source: String, val err: String)
