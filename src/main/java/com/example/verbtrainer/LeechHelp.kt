package com.example.verbtrainer

/** Помощь для лич-слова: заметка и/или пример. */
data class LeechHelp(val note: String?, val exampleJp: String?, val exampleTr: String?)
