package com.example.verbtrainer

/** Фрагмент OCR вместе с номерами блока и строки, из которых он взят. */
internal data class OcrUnit(
    val block: Int, val line: Int, val piece: PhotoOcr.Piece
)
