package com.example.verbtrainer

/** Фрагмент OCR вместе с номерами блока и строки, из которых он взят. */
private data class OcrUnit(
    val block: Int, val line: Int, val piece: PhotoOcr.Piece
)
