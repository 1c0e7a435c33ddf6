package com.example.verbtrainer

/** Примечание к слову из [WordNotes]: русский и английский текст. */
data class WordNote(val ru: String, val en: String)
