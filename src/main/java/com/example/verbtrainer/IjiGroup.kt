package com.example.verbtrainer

/** A group of [IjiMember] words under one reading, with glosses and notes. */
data class IjiGroup(
    val id: String,
    val reading: String,
    val glossRu: String,
    val glossEn: String,
    val noteRu: String,
    val noteEn: String,
    val members: List<IjiMember>
)
