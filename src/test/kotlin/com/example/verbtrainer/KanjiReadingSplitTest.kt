/*
 * Checks how KanjiReadingSplit finds the part of a word's reading that falls on one kanji. parse
 * builds Reading entries, and readingIn looks each kanji's readings up through the given lambda.
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Test

/** Which part of a word's reading falls on one of its kanji (kanji card word lists). */
class KanjiReadingSplitTest {
    /**
     * A kanji's separate readings are split by 、, as for 人.
     */
    private val readings = mapOf(
        '手' to "て", '紙' to "かみ", '人' to "ひと、じん", '学' to "がく", '校' to "こう",
    ).mapValues { KanjiReadingSplit.parse(it.value) }

    private fun split(word: String, reading: String, target: Char) =
        KanjiReadingSplit.readingIn(word, reading, target) { readings[it].orEmpty() }

    @Test
    fun okuriganaDotGivesTheStemAsKey() {
        assertEquals(listOf(KanjiReadingSplit.Reading("いの", "いの"), KanjiReadingSplit.Reading("いのる", "いの")),
            KanjiReadingSplit.parse("いの.る"))
    }

    @Test
    fun voicedReadingIsFoundUnderItsPlainKey() {
        // The katakana reading and the voiced が still find かみ.
        assertEquals("かみ", split("手紙", "テガミ", '紙'))
    }

    @Test
    fun repeatMarkTakesThePreviousKanjisReadings() {
        assertEquals("ひと", split("人々", "ひとびと", '人'))
    }

    @Test
    fun geminatedReadingIsFound() {
        assertEquals("がく", split("学校", "がっこう", '学'))
    }
}
