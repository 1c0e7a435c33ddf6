package com.example.verbtrainer

import androidx.compose.runtime.Composable

/** Разделы тренировки. */
const val QUIZ_SEC_CONJ = 0
/**
 * The values are not in display order: COUNTER is 3 and MIXED is 4. Button order comes from
 * QUIZ_SECTION_ORDER.
 */
const val QUIZ_SEC_GRAMMAR = 1
const val QUIZ_SEC_LEX = 2
/** Сквозной режим: вопросы всех разделов вперемешку. */
const val QUIZ_SEC_MIXED = 4
/** Счётные суффиксы – 助数詞. */
const val QUIZ_SEC_COUNTER = 3
/** Переходность: 自動詞 / 他動詞. */
const val QUIZ_SEC_TR = 5

/** Порядок отображения разделов: 全, 活, 文, 語, 数, 対. */
val QUIZ_SECTION_ORDER = listOf(QUIZ_SEC_MIXED, QUIZ_SEC_CONJ, QUIZ_SEC_GRAMMAR, QUIZ_SEC_LEX, QUIZ_SEC_COUNTER, QUIZ_SEC_TR)

/** Счётчик просроченных под кнопкой раздела; больше 99 – '..'. */
internal fun quizDueLabel(n: Int): String =
    if (n > 99) ".." else "$n"

/** Название раздела. */
@Composable
fun quizSectionName(section: Int): String = when (section) {
    QUIZ_SEC_CONJ -> tr("Conjugation", "Спряжение")
    QUIZ_SEC_GRAMMAR -> tr("Grammar", "Грамматика")
    QUIZ_SEC_LEX -> tr("Vocabulary", "Лексика")
    QUIZ_SEC_COUNTER -> tr("Counters", "Счётные суффиксы")
    QUIZ_SEC_TR -> tr("Transitivity", "Переходность")
    else -> tr("All mixed", "Всё подряд")
}
