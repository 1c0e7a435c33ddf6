package com.example.verbtrainer

// One text segment: its content + whether it starts on a new line.
private data class TrSeg(val text: String, val newline: Boolean)
