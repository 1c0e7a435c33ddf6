package com.example.verbtrainer

/** Language mode of the chat. */
enum class ChatMode { JA, RU, TRANSLATE }
