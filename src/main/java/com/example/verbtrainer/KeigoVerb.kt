package com.example.verbtrainer

/**
 * Одна запись = один глагол: plain — обычная форма, sonkei/kenjou/teinei —
 * списки форм соответствующих уровней.
 */
data class KeigoVerb(
    val plain: KeigoForm,
    val meaningRu: String,
    val meaningEn: String,
    val sonkei: List<KeigoForm>,
    val kenjou: List<KeigoForm>,
    val teinei: List<KeigoForm>,
)
