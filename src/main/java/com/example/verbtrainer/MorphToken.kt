package com.example.verbtrainer

/** Токен разбора: [start, end) — диапазон в исходной строке, baseForm — словарная форма. */
data class MorphToken(
    val surface: String,
    val baseForm: String,   // словарная форма (терминал)
    val reading: String?,   // чтение словарной формы или null
    val pos: String,        // pos1 (глагол, 形容詞, 名詞…)
    val pos2: String,       // pos2 (подтип: 非自立可能, 一般…)
    val start: Int,
    val conjForm: String = "" // conjugationForm IPADIC: 連用形 / 命令ｒｏ …
) {
    /**
     * End is exclusive and counts UTF-16 chars of surface: start 3 with a two-char surface gives
     * end 5.
     */
    val end: Int get() = start + surface.length
    /**
     * Excludes end, so an empty surface contains no offset.
     */
    operator fun contains(offset: Int): Boolean = offset in start until end
}
