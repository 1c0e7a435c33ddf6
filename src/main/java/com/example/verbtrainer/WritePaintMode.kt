package com.example.verbtrainer

/** Режим рисования иероглифа: BRUSH — кисть, HAND — рукой. */
enum class WritePaintMode { BRUSH, HAND }
