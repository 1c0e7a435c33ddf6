package com.example.verbtrainer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import kotlin.collections.listOf

@Immutable
private data class FbColors(val fg: Color, val bg: Color)
private const val FB_AREA_SEP = ", "
/**
 * Pairs are English to Russian; a null sub means the area has no sub-areas.
 */
private data class FbArea(val key: String, val ruLabel: String, val sub: List<Pair<String, String>>? = null)
@Composable
private fun fbKindColors(kind: Feedback.Kind): FbColors {
    /**
     * Any theme other than DARK gets the light palette.
     */
    val d = LocalAppTheme.current == AppTheme.DARK
    /**
     * This when is exhaustive over Feedback.Kind, as are the glyph and name mappings below, so a
     * new Kind fails to compile until all three get a branch.
     */
    return when (kind) {
        Feedback.Kind.BUG     -> if (d) FbColors(Color(0xFFE0796F), Color(0xFF35231F))
                                 else FbColors(Color(0xFFB3492E), Color(0xFFF8E3DC))
        Feedback.Kind.IDEA    -> if (d) FbColors(Color(0xFF7FB3E0), Color(0xFF1C2A36))
                                 else FbColors(Color(0xFF2F6FA8), Color(0xFFE3EEF7))
        Feedback.Kind.OTHER   -> if (d) FbColors(Color(0xFFD6C28A), Color(0xFF2B2719))
                                 else FbColors(Color(0xFF6B5A2E), Color(0xFFF1EAD2))
        Feedback.Kind.DISPUTE -> if (d) FbColors(Color(0xFF4DB6AC), Color(0xFF16302D))
                                 else FbColors(Color(0xFF00796B), Color(0xFFDDF0EE))
    }
}
private fun fbKindGlyph(k: Feedback.Kind) = when (k) { Feedback.Kind.BUG -> "誤"; Feedback.Kind.IDEA -> "案"; Feedback.Kind.OTHER -> "他"; Feedback.Kind.DISPUTE -> "異" }
/**
 * DISPUTE is labelled "Grading", not "Dispute".
 */
@Composable private fun fbKindName(kind: Feedback.Kind) = when (kind) { Feedback.Kind.BUG -> tr("Bug", "Ошибка"); Feedback.Kind.IDEA -> tr("Idea", "Идея"); Feedback.Kind.OTHER -> tr("Other", "Другое"); Feedback.Kind.DISPUTE -> tr("Grading", "Оценка") }
@Composable fun fbWaitColor() = Color(if (LocalAppTheme.current == AppTheme.DARK) 0xFFE0B45C else 0xFF9A6A12)
@Composable private fun fbOkColor() = Color(if (LocalAppTheme.current == AppTheme.DARK) 0xFF6CC080 else 0xFF3B8F4E)
private val FB_AREAS: List<FbArea> = listOf(
    FbArea("Dictionary", "Словарь", listOf("Word card" to "Карточка слова", "Kanji card" to "Карточка канджи",
        "Popups" to "Попапы", "Ranking" to "Ранжирование", "Data" to "Данные")),
    FbArea("Theory", "Теория", listOf("Genki" to "Генки", "Quartet" to "Квартет")),
    FbArea("Quiz", "Тест", listOf("Conjugation" to "Спряжение", "Vocabulary" to "Лексика", "Counters" to "Счётчики",
        "Grammar" to "Грамматика", "Transitivity" to "Переходность")),
    FbArea("Reading", "Чтение", listOf("Reader" to "Ридер", "Morphology" to "Морфоанализатор", "Chat" to "Чат")),
    FbArea("Favorites", "Избранное"),
    FbArea("References", "Справочники"),
    FbArea("SRS", "SRS"),
    FbArea("Translator", "Переводчик", listOf("Online" to "Онлайн", "Offline" to "Оффлайн", "Model" to "Модель")),
    FbArea("Account & sync", "Аккаунт и синхронизация"),
    FbArea("Widget", "Виджет"),
    FbArea("Screensaver", "Заставка"),
)
private val FB_AREA_LABELS: List<String> by lazy {
    // Each area's Russian label is followed by its sub-area Russian labels, then the separator is
    // appended last, giving 11 areas + 18 sub-areas + 1 = 30 entries.
    FB_AREAS.flatMap { a -> listOf(a.ruLabel) + (a.sub?.map { it.second } ?: emptyList()) } + FB_AREA_SEP
}
