package com.example.verbtrainer

// Invoked from native code while generating: polls for cancellation and receives UTF-8 text chunks.
class LlamaCallback(private val isCancelled: () -> Boolean, private val text: (String) -> Unit) {
    fun cancelled(): Boolean = isCancelled()

    /**
     * Each chunk is decoded on its own; malformed bytes become U+FFFD.
     */
    fun onText(utf8: ByteArray) { text(String(utf8, Charsets.UTF_8)) }
}
