package com.example.verbtrainer

import android.content.Context

/** Загрузка мнемоники для карточки; флаг всегда true, мнемоника — null, если её нет. */
suspend fun loadMnemonic(appCtx: Context, ch: Char): Pair<Boolean, KanjiMnemonic?> {
    // The whole set is requested first, then a single character is looked up in it.
    val full = KanjiMnemonics.load(appCtx)
    return true to full[ch]
}
