package com.example.verbtrainer

// One spoken chunk: the [text] to speak, with the [plainLine] and [offset] it belongs to.
data class SpeechChunk(val plainLine: String, val offset: Int, val text: String)
