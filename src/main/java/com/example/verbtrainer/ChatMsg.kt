package com.example.verbtrainer

/** One message in the chat. */
data class ChatMsg(
    val user: Boolean,
    val text: String,
    val lang: String = "ja",
    val furi: String? = null,
    val translation: String? = null,
    val trShown: Boolean = false,
    val done: Boolean = true,
)
