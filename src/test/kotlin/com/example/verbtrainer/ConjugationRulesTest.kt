/*
 * Tests the forms that VerbGenerator and AdjectiveGenerator produce, and the form that answerFor
 * expects for a quiz form. Verb groups go by number: 1 is godan, 2 is ichidan and 3 is irregular
 * (する, くる and compounds of する). Adjective types are "i", "na" and "ix" (いい).
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Verb and adjective forms the conjugation quiz asks and checks answers against. */
class ConjugationRulesTest {
    /**
     * Builds the entity with a fixed level and empty translations and conjugates it at once.
     */
    private fun verb(word: String, reading: String, group: Int) =
        VerbGenerator.conjugate(VerbEntity(infinitive = word, reading = reading, group = group,
            jlptLevel = "N5", translationRu = "", translationEn = ""))

    private fun adj(word: String, type: String) =
        AdjectiveGenerator.conjugate(AdjectiveEntity(kanji = word, reading = word, type = type,
            jlptLevel = "N5", translationRu = "", translationEn = ""))

    /**
     * The fixed order that the list assertions below use: te form, plain past, plain negative,
     * potential.
     */
    private fun forms(c: VerbConjugation) = listOf(c.teForm, c.plainPast, c.plainNegative, c.potential)

    @Test
    fun godanVerbShiftsItsLastKanaAlongTheRows() {
        // The last kana く becomes い before て and た, か before ない, and け for the potential.
        assertEquals(listOf("書いて", "書いた", "書かない", "書ける"), forms(verb("書く", "かく", 1)))
        assertEquals("書きます", verb("書く", "かく", 1).politePresent)
    }

    @Test
    fun godanVerbInUTakesWaInTheNegative() {
        // A final う goes to わ, not あ, before ない.
        assertEquals("買わない", verb("買う", "かう", 1).plainNegative)
    }

    @Test
    fun ichidanVerbDropsRu() {
        assertEquals(listOf("食べて", "食べた", "食べない", "食べられる"), forms(verb("食べる", "たべる", 2)))
    }

    @Test
    fun ikuIsTheTeFormExceptionOfGodan() {
        val iku = verb("行く", "いく", 1)
        // Unlike other verbs in く, 行く takes って and った.
        assertEquals(listOf("行って", "行った"), listOf(iku.teForm, iku.plainPast))
    }

    @Test
    fun suruAndKuruAreIrregular() {
        // The potential of する is a different verb, できる.
        assertEquals(listOf("して", "した", "しない", "できる"), forms(verb("する", "する", 3)))
        assertEquals(listOf("きて", "きた", "こない", "こられる"), forms(verb("くる", "くる", 3)))
        assertEquals("きます", verb("くる", "くる", 3).politePresent)
        // A compound keeps its prefix and swaps する for できる.
        assertEquals("勉強できる", verb("勉強する", "べんきょうする", 3).potential)
    }

    @Test
    fun quizConditionalExpectsTheTaraForm() {
        // The conditional is the plain past 書いた plus ら.
        assertEquals("書いたら", answerFor(verb("書く", "かく", 1), QuizFormType.CONDITIONAL))
    }

    @Test
    fun formsAVerbLacksAreNotAsked() {
        assertFalse(VerbFormGaps.has("できる", QuizFormType.POTENTIAL))
        assertFalse(VerbFormGaps.has("できる", QuizFormType.PROHIBITIVE))
        assertTrue(VerbFormGaps.has("ちがう", QuizFormType.IMPERATIVE))
    }

    @Test
    fun iAdjectiveDropsI() {
        val c = adj("高い", "i")
        // い is dropped before くない, かった, く, ければ and くて.
        assertEquals(listOf("高くない", "高かった", "高く", "高ければ", "高くて"),
            listOf(c.presentNegative, c.pastAffirmative, c.adverbForm, c.conditionalBa, c.teForm))
    }

    @Test
    fun iiConjugatesOnYo() {
        val c = adj("いい", "ix")
        // The polite present keeps いい; the other forms are built on よ.
        assertEquals(listOf("いいです", "よくない", "よかった"),
            listOf(c.presentAffirmativePolite, c.presentNegative, c.pastAffirmative))
    }

    @Test
    fun naAdjectiveTakesTheCopula() {
        val c = adj("静か", "na")
        // The stem takes じゃない, だった, に, なら and で.
        assertEquals(listOf("静かじゃない", "静かだった", "静かに", "静かなら", "静かで"),
            listOf(c.presentNegative, c.pastAffirmative, c.adverbForm, c.conditionalBa, c.teForm))
    }
}
