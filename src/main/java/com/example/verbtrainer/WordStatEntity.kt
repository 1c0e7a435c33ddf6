package com.example.verbtrainer

/**
 * One stats row per itemType and itemKey. Each direction keeps its own reps, due and interval.
 * dueAu equal to DUE_AU_NA marks the audio row as absent, and learned() then skips it. rating10
 * truncates: 7 correct of 9 shown gives 7.77, so 7.
 */
data class WordStatEntity(
    val itemType: String,
    val itemKey: String,
    val timesShown: Int = 0,
    val timesCorrect: Int = 0,
    // ease/interval/repetitions по умолчанию: 2.5, 0, 0
    val easeFactor: Double = 2.5,
    val intervalDays: Int = 0,
    val repetitions: Int = 0,
    val dueDate: Long = 0,
    val lastSeen: Long = 0,
    val repsJp: Int = 0,
    val repsRu: Int = 0,
    val repsAu: Int = 0,
    val lapses: Int = 0,
    val dueJp: Long = 0,
    val dueRu: Long = 0,
    val dueAu: Long = 0,
    val ivlJp: Int = 0,
    val ivlRu: Int = 0,
    val ivlAu: Int = 0,
) {
    /** 0..10: (timesCorrect / timesShown) * 10 */
    val rating10: Int
        get() = if (timesShown == 0) 0
        else ((timesCorrect.toDouble() / timesShown.toDouble()) * 10.0).toInt().coerceIn(0, 10)

    /** «Выучено»: reps по рядам ≥ LEARNED_REPS; аудио — только если у слова есть аудио */
    fun learned(needAudio: Boolean): Boolean =
        learned(repsJp, repsRu, repsAu, needAudio && audioApplicable)

    /** Аудио-ряд применим, если dueAu != DUE_AU_NA */
    val audioApplicable: Boolean get() = dueAu != DUE_AU_NA

    /** Промахи: shown − correct, не меньше 0 */
    val misses: Int get() = (timesShown - timesCorrect).coerceAtLeast(0)

    /** Проблемное слово: misses ≥ LEECH_MISSES и ещё не «выучено» */
    fun isLeech(needAudio: Boolean): Boolean = misses >= LEECH_MISSES && !learned(needAudio)

    /** Срок ряда dir; у аудио-ряда может быть DUE_AU_NA */
    fun dueOf(dir: LexDirection): Long = when (dir) {
        LexDirection.JP_TO_RU   -> dueJp
        LexDirection.RU_TO_JP   -> dueRu
        // May be DUE_AU_NA, that is -1, so callers comparing due times must handle it.
        LexDirection.AUDIO_TO_RU -> dueAu
    }

    /** Интервал ряда dir */
    fun ivlOf(dir: LexDirection): Int = when (dir) {
        LexDirection.JP_TO_RU   -> ivlJp
        LexDirection.RU_TO_JP   -> ivlRu
        LexDirection.AUDIO_TO_RU -> ivlAu
    }

    /** reps ряда dir */
    fun marksOf(dir: LexDirection): Int = when (dir) {
        LexDirection.JP_TO_RU   -> repsJp
        LexDirection.RU_TO_JP   -> repsRu
        LexDirection.AUDIO_TO_RU -> repsAu
    }

    /**
     * nextDue ignores zero and negative values, so DUE_AU_NA never wins. nextDue(0, 500, -1) is
     * 500, and all non-positive gives 0.
     */
    companion object {
        /** dueAu: аудио не применимо */
        const val DUE_AU_NA = -1L

        const val GRADUATE_INTERVAL = 7

        const val LAPSE_FORGIVEN = 0

        /** Шаги обучения */
        val LEARNING_STEPS = intArrayOf(1, 3)
        /** reps ≥ этого на каждом ряду → «выучено» */
        const val LEARNED_REPS = 3
        /** misses ≥ этого и !learned() → проблемное слово */
        const val LEECH_MISSES = 5

        /** «Выучено»: jp и ru (и au, если needAudio) с reps ≥ LEARNED_REPS */
        fun learned(jp: Int, ru: Int, au: Int, needAudio: Boolean): Boolean =
            jp >= LEARNED_REPS && ru >= LEARNED_REPS && (!needAudio || au >= LEARNED_REPS)

        /** Ближайший положительный срок из трёх рядов; 0, если таких нет */
        fun nextDue(jp: Long, ru: Long, au: Long): Long =
            listOf(jp, ru, au).filter { it > 0L }.minOrNull() ?: 0L
    }
}
