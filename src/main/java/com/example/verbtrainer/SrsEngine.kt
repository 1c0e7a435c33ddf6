package com.example.verbtrainer

/**
 * Трёхдорожечный планировщик SRS.
 *
 * Каждое упражнение идёт по своей дорожке (JP_TO_RU / RU_TO_JP / AUDIO_TO_RU):
 * у каждой дорожки своя серия, свой шаг и своя дата. Родительские поля
 * (easeFactor / repetitions / intervalDays / срок) при этом обновляются тоже.
 *
 * ЧЕЛНОК (lapsed): ответ оказался промахом.
 */
object SrsEngine {
    /** Применить одно упражнение к статистике слова. Вернёт (новая статистика, челнок). */
    fun apply(prev: WordStatEntity, correct: Boolean, dir: LexDirection?, skipped: Boolean, now: Long): Pair<WordStatEntity, Boolean> {
        // dir == null — упражнение без дорожки: шаг считается по родительской лесенке.

        // Челнок взводит промах.
        val newLapses = if (correct) 0 else prev.lapses + 1
        // With a non-negative lapse count every miss is lapsed, so skipped matters only otherwise;
        // a correct answer resets lapses to zero.
        val lapsed = !correct && (skipped || newLapses > 0)

        // Серия своей дорожки: верно — +1, промах — −1 (не ниже нуля); чужие дорожки не меняются.
        val repsJp = applyMark(correct, lapsed, prev.repsJp, dir == LexDirection.JP_TO_RU)
        val repsRu = applyMark(correct, lapsed, prev.repsRu, dir == LexDirection.RU_TO_JP)
        val repsAu = applyMark(correct, lapsed, prev.repsAu, dir == LexDirection.AUDIO_TO_RU)
        var e = prev.easeFactor
        var r = prev.repetitions
        // Серия текущей дорожки (0, если дорожки нет).
        val ser = if (dir != null) when (dir) {
            LexDirection.JP_TO_RU -> repsJp
            LexDirection.RU_TO_JP -> repsRu
            LexDirection.AUDIO_TO_RU -> repsAu
        } else 0
        // Прежний шаг — по дорожке; без дорожки — родительский intervalDays.
        val ivl = if (dir != null) prev.ivlOf(dir) else prev.intervalDays
        val iv: Int
        if (correct) {
            r += 1
            // Ease is raised before the SM-2 product, so ivl 6 at ease 2.5 gives round(6 × 2.6) =
            // 16 days.
            e = (e + 0.1).coerceAtMost(2.8)
            // After a correct answer ser is at least 1, so ser 1 takes the first step and ser 2
            // the second; coerceIn guards a shorter list.
            iv = if (dir != null && ser < 3) {
                // Пока серия дорожки меньше трёх — шаг из LEARNING_STEPS.
                WordStatEntity.LEARNING_STEPS[(ser - 1).coerceIn(0, WordStatEntity.LEARNING_STEPS.lastIndex)]
            } else if (dir != null && prev.marksOf(dir) < 3) {
                // Серия набрана, но marksOf(dir) ещё меньше трёх: повторение через неделю.
                7
            } else {
                // SM-2: 1, 6, затем прежний шаг × ease.
                if (dir != null) Math.round(ivl * e).toInt().coerceAtLeast(1)
                else if (r == 1) 1 else if (r == 2) 6 else Math.round(ivl * e).toInt().coerceAtLeast(1)
            }
        } else {
            // Промах: повторения −1 (если челнок), ease −0.2 (не ниже 1.3), шаг — один день.
            if (lapsed) r = (r - 1).coerceAtLeast(0)
            e = (e - 0.2).coerceAtLeast(1.3)
            iv = 1
        }
        // The Long literal keeps the day-to-millisecond product out of Int overflow; 6 days adds
        // 518,400,000 ms.
        val nextDue = now + iv * 86_400_000L
        // Дата сдвигается только у текущей дорожки, у остальных остаётся прежней.
        val dueJp = if (dir == LexDirection.JP_TO_RU) nextDue else prev.dueJp
        val dueRu = if (dir == LexDirection.RU_TO_JP) nextDue else prev.dueRu
        val dueAu = if (dir == LexDirection.AUDIO_TO_RU) nextDue else prev.dueAu
        // For a tracked exercise the word's due date is computed by nextDue from all three track
        // dates; skips are not counted as shown.
        return prev.copy(
            timesShown = prev.timesShown + if (!skipped) 1 else 0,
            timesCorrect = prev.timesCorrect + if (correct) 1 else 0,
            easeFactor = e,
            intervalDays = iv,
            repetitions = r,
            dueDate = if (dir != null) WordStatEntity.nextDue(dueJp, dueRu, dueAu) else nextDue,
            lastSeen = now,
            repsJp = repsJp, repsRu = repsRu, repsAu = repsAu, lapses = newLapses,
            dueJp = dueJp, dueRu = dueRu, dueAu = dueAu,
            // Шаг обновляется только у текущей дорожки.
            ivlJp = if (dir == LexDirection.JP_TO_RU) iv else prev.ivlJp,
            ivlRu = if (dir == LexDirection.RU_TO_JP) iv else prev.ivlRu,
            ivlAu = if (dir == LexDirection.AUDIO_TO_RU) iv else prev.ivlAu
        ) to lapsed
    }

    /**
     * With dir null no track matches, so all three series stay unchanged.
     */
    private fun applyMark(correct: Boolean, lapsed: Boolean, count: Int, matches: Boolean): Int =
        when {
            correct && matches -> count + 1
            lapsed && matches -> (count - 1).coerceAtLeast(0)
            else -> count
        }
}
