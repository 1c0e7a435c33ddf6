package com.example.verbtrainer

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class QuizViewModel(application: Application) : AndroidViewModel(application) {

    data class TransitivityQuestion(
        val viWord: String,
        val viReading: String,
        val vtWord: String,
        val vtReading: String,
        val vi: PairGloss,
        val vt: PairGloss,
        val level: String,
        val askVt: Boolean,  // true → ask vt.word from vi.word; false → ask vi.word from vt.word
    ) {
        // Generic source/target, regardless of direction.
        val srcWord: String get() = if (askVt) viWord else vtWord
        val srcReading: String get() = if (askVt) viReading else vtReading
        val tgtWord: String get() = if (askVt) vtWord else viWord
        val tgtReading: String get() = if (askVt) vtReading else viReading
        /**
         * tgtRole and srcRole are always opposite: the target is 他 when askVt is true.
         */
        val tgtRole: String get() = if (askVt) "他" else "自"
        val srcRole: String get() = if (askVt) "自" else "他"
        /**
         * The particles follow the role: the intransitive side takes が and the transitive side
         * takes を, so the two sides swap together with askVt.
         */
        val srcParticle: String get() = if (askVt) "が" else "を"
        val tgtParticle: String get() = if (askVt) "を" else "が"
        /**
         * Returns the Russian gloss when ru is true, otherwise the English one.
         */
        fun srcGloss(ru: Boolean): String = (if (askVt) vi else vt).let { if (ru) it.ru else it.en }
        fun tgtGloss(ru: Boolean): String = (if (askVt) vt else vi).let { if (ru) it.ru else it.en }
        /**
         * The key includes the direction, so asking vt from vi and vi from vt for the same pair
         * are tracked as separate stat rows; for example, srcWord "A" and tgtWord "B" give "A→B".
         */
        val statKey: String get() = "$srcWord→$tgtWord"
    }

    /** One row of the Lexicon tab — a word surface and its progress. */
    data class LexLearningItem(
        val itemType: String,
        val word: String,
        val reading: String,
        val meaning: String,
        val level: String,
        val jp: Int,
        val ru: Int,
        val au: Int?,
        val nextDue: Long,
        val cardType: String,       // raw card type
        val translationRu: String,
        val translationEn: String,
        /** Total recorded failures. */
        val misses: Int = 0,
        val leech: Boolean = false,
    )

    data class ReaderMyWords(
        val marks: Map<String, List<Pair<IntRange, Boolean>>>,
        val learning: Int,
        val learned: Int,
    )

    // Mark histogram for the word-progress section, plus the in-progress count.
    private class LexProgress(
        val inProgress: Int,
        val histogram: List<MarkBucket>,
    )

    // ── Data ────────────────────────────────────────────

    private data class StatOutcome(val row: WordStatEntity, val penalty: Boolean)

    data class RadicalEntry(
        val radical: Radical,
        val strokes: Int,
        val kanji: List<String>,
        val hasCard: Boolean,
    )

}
