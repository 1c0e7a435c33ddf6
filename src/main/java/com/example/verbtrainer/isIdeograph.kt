package com.example.verbtrainer

/** True for a CJK ideograph (kanji, including 〇); kana, 々 and punctuation are not. */
fun isIdeograph(c: Char): Boolean = Character.isIdeographic(c.code)
