package com.example.verbtrainer

import android.util.Log

/** Прогреть словарь [MorphAnalyzer.ensureReady] и залогировать итог: загрузился ли он
 *  или работает эвристика. */
internal suspend fun warmUpMorph() {
    // A false result is only logged, not raised, so the heuristic stays in use after warm-up.
    val ready = MorphAnalyzer.ensureReady()
    Log.d(
        "JCoreMorph", if (ready)
            "словарь загружен за ${MorphAnalyzer.lastInitMillis} мс, " +
                    "пользовательских статей: ${MorphAnalyzer.userDictEntries}"
        else "загрузка НЕ удалась – работает эвристика С20"
    )
}
