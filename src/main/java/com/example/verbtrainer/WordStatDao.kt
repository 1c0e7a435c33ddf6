/*
 * Declares suspend-only data access for WordStatEntity records addressed by a type string plus a
 * key string: single-record reads and writes, due lists and counts against a caller-supplied now,
 * forecasts over a dayStart to until range, and aggregate progress figures.
 */
package com.example.verbtrainer

interface WordStatDao {
    /**
     * The same type and key pair identifies a record for get and delete; get's result is nullable.
     */
    suspend fun get(type: String, key: String): WordStatEntity?

    suspend fun upsert(stat: WordStatEntity)

    suspend fun delete(type: String, key: String)

    suspend fun getAll(): List<WordStatEntity>

    suspend fun getDue(now: Long, limit: Int): List<WordStatEntity>

    suspend fun getDueCounters(now: Long, limit: Int): List<WordStatEntity>

    suspend fun getDueTransitivity(now: Long, limit: Int): List<WordStatEntity>

    /**
     * The lexicon and typed due queries take a skip list of strings alongside the limit.
     */
    suspend fun getDueLexicon(now: Long, limit: Int, jp: Int, ru: Int, au: Int, skip: List<String>): List<WordStatEntity>

    suspend fun getDueOfTypes(now: Long, types: List<String>, limit: Int, skip: List<String>): List<WordStatEntity>

    suspend fun countDue(now: Long): Int

    suspend fun countDueConj(now: Long, skip: List<String>): Int

    suspend fun countDueTransitivityRaw(now: Long): Int

    /**
     * Forecasts return bucketed rows (DueBucket, DayCount) rather than entities.
     */
    suspend fun dueForecast(dayStart: Long, until: Long, jp: Int, ru: Int, au: Int, skip: List<String>): List<DueBucket>

    suspend fun counterForecast(dayStart: Long, until: Long): List<DayCount>

    suspend fun transitivityForecast(dayStart: Long, until: Long): List<DayCount>

    suspend fun countLearned(): Int

    suspend fun counterMarksHistogram(reps: Int): List<MarkBucket>

    suspend fun countCountersLearned(reps: Int): Int

    suspend fun countTransitivityLearned(reps: Int): Int

    suspend fun countSeen(): Int

    suspend fun countCountersStarted(): Int

    suspend fun countTransitivityStarted(): Int

    /**
     * Level progress queries take two separate repetition thresholds, reps and auReps.
     */
    suspend fun learnedByLevel(reps: Int, auReps: Int): List<LevelCount>

    suspend fun learnedWords(reps: Int, auReps: Int, limit: Int): List<String>

    suspend fun noLevelProgress(reps: Int, auReps: Int): NoLevelCount

    suspend fun startedLex(skip: List<String>): List<WordStatEntity>

    suspend fun worstAccuracy(minShown: Int, limit: Int): List<WordStatEntity>

    suspend fun sumCorrect(): Int

    suspend fun sumShown(): Int
}
