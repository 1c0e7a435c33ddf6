/*
 * Tests how typed answers are checked. A null from AnswerMistakes.verb or AnswerMistakes.adjective
 * means the answer is accepted, and a string is the hint shown for a wrong one. AnswerCheck's
 * parsing helpers (kanji numerals, one-typo matching, sense splitting) are tested directly.
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** How typed answers are accepted and which mistake a wrong one is explained as. */
class AnswerCheckTest {
    /**
     * Fills level and translations with fixed values, so each case depends only on the word, its
     * reading and its group.
     */
    private fun verb(word: String, reading: String, group: Int) = VerbEntity(infinitive = word,
        reading = reading, group = group, jlptLevel = "N5", translationRu = "", translationEn = "")

    /**
     * The reading is the word itself, so an adjective's kana and kanji forms are the same string.
     */
    private fun adj(word: String, type: String) = AdjectiveEntity(kanji = word, reading = word,
        type = type, jlptLevel = "N5", translationRu = "", translationEn = "")

    private val kaku = verb("書く", "かく", 1)

    @Test
    fun kanaAndRomajiAnswersCountForAKanjiForm() {
        // The kanji form would be 書いて; its kana reading is accepted as well.
        assertNull(AnswerMistakes.verb(kaku, QuizFormType.TE, "かいて", false))
        // So is its romaji.
        assertNull(AnswerMistakes.verb(kaku, QuizFormType.TE, "kaite", false))
    }

    @Test
    fun wrongTeEndingNamesTheVerbsItBelongsTo() {
        // The hint names both the ending the verb takes and the verbs that the typed ～って ending
        // belongs to.
        assertEquals("Verbs in ～く take ～いて – 書いて. ～って belongs to verbs in う, つ, る.",
            AnswerMistakes.verb(kaku, QuizFormType.TE, "かって", false))
    }

    @Test
    fun ikuTeFormIsExplainedAsTheException() {
        val hint = AnswerMistakes.verb(verb("行く", "いく", 1), QuizFormType.TE, "行いて", false)
        // Only the hint's opening is pinned; the !! fails the test if 行いて is accepted.
        assertTrue(hint!!.startsWith("行く (and verbs built on it) is an exception"))
    }

    @Test
    fun ichidanConjugatedAsGodanIsNamed() {
        assertEquals("食べる is a ru-verb (ichidan): る is simply dropped – 食べない.",
            AnswerMistakes.verb(verb("食べる", "たべる", 2), QuizFormType.NAI, "食べらない", false))
    }

    @Test
    fun naAdjectiveConjugatedAsIIsNamed() {
        assertEquals("静か is a な-adjective: 静かだった.",
            AnswerMistakes.adjective(adj("静か", "na"), QuizAdjFormType.PAST, "静かかった", false))
        // Type "ix" marks いい, whose past is built on よ.
        assertEquals("いい conjugates on よ: よかった.",
            AnswerMistakes.adjective(adj("いい", "ix"), QuizAdjFormType.PAST, "いかった", false))
    }

    @Test
    fun counterAnswerWithoutTheSoundChangeGetsTheChangedReading() {
        // The typed さんほん misses the sound change of the expected さんぼん, so the hint gives the
        // changed reading.
        assertEquals("With 3 the reading changes: さんぼん.",
            AnswerMistakes.counter("本", "ほん", "3", "さんぼん", "さんほん", emptyList(), false))
    }

    @Test
    fun kanjiNumeralsAreReadByPlace() {
        // 二十三 is 2×10+3 = 23, then 万 multiplies it: 23×10,000 = 230,000.
        assertEquals(230_000L, AnswerCheck.kanjiNumberValue("二十三万"))
        // 1000 + 5×100 + 2×10 + 3 = 1523.
        assertEquals(1523L, AnswerCheck.kanjiNumberValue("千五百二十三"))
        // Two digits with no place between them are rejected.
        assertNull(AnswerCheck.kanjiNumberValue("二二"))
    }

    @Test
    fun oneTypoIsASwapReplaceOrGap() {
        // hosue swaps two adjacent letters; hose drops one; hsoeu needs more than one edit.
        assertTrue(AnswerCheck.oneTypoApart("house", "hosue"))
        assertTrue(AnswerCheck.oneTypoApart("house", "hose"))
        assertFalse(AnswerCheck.oneTypoApart("house", "hsoeu"))
    }

    @Test
    fun sensesSplitOutsideParenthesesOnly() {
        // Commas and semicolons both split senses, except a comma inside parentheses.
        assertEquals(listOf("write", "draw (a picture, map)", "compose"),
            AnswerCheck.splitSensesRaw("write, draw (a picture, map); compose"))
    }
}
