package com.example.verbtrainer

/**
 * Правило образования keigo — формула, пояснение и пример.
 */
data class KeigoRule(
    val titleRu: String,
    val titleEn: String,
    val formula: String,           // абстрактный шаблон, напр. "お + V-stem + になる"
    val noteRu: String,            // пояснение
    val noteEn: String,
    val example: KeigoExample,
    val level: KeigoLevel = KeigoLevel.SONKEI,
)
