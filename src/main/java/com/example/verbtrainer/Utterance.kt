package com.example.verbtrainer

// One transcript line: [text] in [from] with its translation [tr] into [to].
// [pending] marks a line whose translation hasn't come back yet; [back] is the
// sentence rendered back in its origin language.
internal data class DUtt(
    val id: Long,
    val mine: Boolean,
    val text: String,
    val from: String,
    val to: String,
    val tr: String = "",
    val source: String = "",
    val err: String = "",
    val pending: Boolean = true,
    val back: String = "",
)
