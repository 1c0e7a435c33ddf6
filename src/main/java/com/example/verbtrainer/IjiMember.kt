package com.example.verbtrainer

/** One word inside an [IjiGroup], with its meanings and an example. */
data class IjiMember(
    val word: String,
    val meaningRu: String,
    val meaningEn: String,
    val exJp: String,
    val emphasize: String,
    val exRu: String,
    val exEn: String
)
