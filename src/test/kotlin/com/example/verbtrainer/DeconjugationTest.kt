/*
 * Checks that Deconjugator.deconjugate turns an inflected verb, suru or kuru form, adjective or
 * copula phrase into Deconj candidates made of a dictionary form and the form that produced it.
 * Most tests only require the expected candidate to be among the results. One test also checks the
 * order, with the longest matching ending first, and another checks which word types
 * formAllowsWordType accepts for each form.
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A conjugated search query or answer leads back to its dictionary form. */
class DeconjugationTest {
    /**
     * Checks only that the candidate is present, not its position, so other candidates may come
     * back too; the message names the word, the expected form and the DeconjForm.
     */
    private fun has(word: String, dict: String, form: DeconjForm) =
        assertTrue("$word → $dict $form", Deconj(dict, form) in Deconjugator.deconjugate(word))

    @Test
    fun verbFormsLeadToTheDictionaryForm() {
        has("食べました", "食べる", DeconjForm.POLITE_PAST)
        has("書いて", "書く", DeconjForm.TE)
        has("読んだ", "読む", DeconjForm.PAST)
        has("買わなかった", "買う", DeconjForm.NEGATIVE_PAST)
        has("行ったら", "行く", DeconjForm.CONDITIONAL_TARA)
        has("書けば", "書く", DeconjForm.CONDITIONAL_BA)
        has("飲もう", "飲む", DeconjForm.VOLITIONAL)
    }

    @Test
    fun suruAndKuruFormsLeadToSuruAndKuru() {
        has("勉強しません", "勉強する", DeconjForm.POLITE_NEG)
        has("こなかった", "くる", DeconjForm.NEGATIVE_PAST)
        // Bare ない leads back to ある, whose plain negative it is.
        has("ない", "ある", DeconjForm.NEGATIVE)
    }

    @Test
    fun adjectiveAndCopulaFormsLeadToTheWord() {
        has("高かった", "高い", DeconjForm.ADJ_PAST)
        has("よくない", "いい", DeconjForm.ADJ_NEG)
        has("学生じゃなかった", "学生", DeconjForm.COPULA_NEG_PAST)
    }

    @Test
    fun theMostSpecificEndingComesFirst() {
        // The whole なかった ending must rank ahead of any shorter reading of 食べなかった.
        assertEquals(Deconj("食べる", DeconjForm.NEGATIVE_PAST), Deconjugator.deconjugate("食べなかった").first())
    }

    @Test
    fun formsFitOnlyTheirWordTypes() {
        assertTrue(Deconjugator.formAllowsWordType(DeconjForm.TE, "verb"))
        assertFalse(Deconjugator.formAllowsWordType(DeconjForm.TE, "adj"))
        assertFalse(Deconjugator.formAllowsWordType(DeconjForm.ADJ_PAST, "verb"))
        assertTrue(Deconjugator.formAllowsWordType(DeconjForm.COPULA, "noun"))
        // COPULA fits nouns but not kanji entries, so the word type string decides which
        // candidates fit.
        assertFalse(Deconjugator.formAllowsWordType(DeconjForm.COPULA, "kanji"))
    }
}
