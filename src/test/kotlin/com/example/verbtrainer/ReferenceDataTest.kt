/*
 * Checks the reference lookups directly, with no Android runner: each test calls one table or
 * matcher and compares its answer with fixed values.
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Lookups of the reference sections: keigo, radicals, phrasebook search and signs. */
class ReferenceDataTest {
    @Test
    fun keigoFormFindsItsVerbAndLevel() {
        assertEquals(listOf("食べる" to KeigoLevel.SONKEI, "飲む" to KeigoLevel.SONKEI),
            Keigo.matches("召し上がる").map { it.first.plain.text to it.second })
        assertTrue(Keigo.matches("ございます").isEmpty())   // teinei forms are not matched
    }

    @Test
    fun radicalNumbersFollowTheListOrderAndVariantsLeadToTheirRadical() {
        // Numbers must run 1 to size in list order, so a list of three carries 1, 2, 3; a gap or a
        // reordering fails.
        assertEquals((1..Radicals.list.size).toList(), Radicals.list.map { it.number })
        assertEquals("人", Radicals.of("亻")?.char)
    }

    @Test
    fun phraseSearchIgnoresKanaScriptAndCase() {
        val p = Phrase("p1", "駅(えき)はどこですか", "Где вокзал?", "Where is the station?")
        // Katakana エキ finds the hiragana reading えき in the ruby, so search folds the two kana
        // scripts together.
        assertTrue(p.matches("エキ"))
        assertTrue(p.matches("STATION"))
        assertFalse(p.matches("bus"))
    }

    @Test
    fun signKeyDropsRubySpacesAndPunctuation() {
        assertEquals("出口", SignTable.key("出口（でぐち）。"))
    }
}
