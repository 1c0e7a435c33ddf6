package com.example.verbtrainer

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class QuizViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * An entry has no number; the number and its reading exist only on CounterQuestion.
     */
    data class CounterEntry(
        val word: String,
        val reading: String,
        val senseRu: String,
        val senseEn: String,
        val level: String,
        val pitch: String = "",     // "" = паттерн высоты не задан
    )

    // Плоская форма для построения вопросов. number — число, с которым спрашиваем;
    // "" → само слово.
    data class CounterQuestion(
        val word: String,
        val reading: String,
        val senseRu: String,
        val senseEn: String,
        val level: String,
        val number: String = "",
        val numReading: String = "",
    ) {
        val withNumber get() = number.isNotEmpty()
        /**
         * A question with a number is counted under its own stat type, apart from the bare word,
         * so one word keeps two independent stats.
         */
        val statType get() = if (withNumber) "ctrn" else "ctr"
        // Без числа — слово; с числом — "word:num".
        val statKey get() = if (withNumber) "$word:$number" else word
    }

    data class CounterSection(val ru: String, val en: String, val items: List<CounterEntry>)

    data class DisputeRequest(val entry: TestLogEntry, val shotPath: String?)
    data class DeconjHit(val word: String, val reading: String, val ru: String, val en: String, val type: String, val form: DeconjForm)

}
