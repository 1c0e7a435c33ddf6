/*
 * Checks JpNumbers' conversions between numbers and kanji, kana, eras and month and day readings.
 * It also checks Counters.countedPhrase, which words a count in Russian or English.
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Japanese numbers, dates and eras as the numbers reference and the counter quiz read them. */
class NumbersTest {
    @Test
    fun kanjiDropsTheOneBeforeUnitsButNotBeforeMan() {
        // 一 stays before 万 and before 千 inside a 万 group (一千万), but not before a lone 千.
        assertEquals("一万", JpNumbers.kanji(10_000))
        assertEquals("千", JpNumbers.kanji(1000))
        assertEquals("一千万", JpNumbers.kanji(10_000_000))
        assertEquals("一億一", JpNumbers.kanji(100_000_001))
        // mixed writes a 万 group's count as digits before its unit.
        assertEquals("3600万", JpNumbers.mixed(36_000_000))
    }

    @Test
    fun kanaAppliesTheSoundChanges() {
        assertEquals("いちまん", JpNumbers.kana(10_000))
        assertEquals("さんびゃく", JpNumbers.kana(300))
        // Sound changes fuse 8000 into はっせん and 600 into ろっぴゃく.
        assertEquals("はっせんろっぴゃく", JpNumbers.kana(8600))
        assertEquals("いっせんまん", JpNumbers.kana(10_000_000))
        assertEquals("じゅっちょう", JpNumbers.kana(10_000_000_000_000))
    }

    @Test
    fun typedNumbersAcceptFullWidthDigitsAndSeparators() {
        // Commas and spaces are dropped, and full-width digits count as digits, giving 1234567. A
        // stray letter gives null.
        assertEquals(1_234_567L, JpNumbers.parse("1,234 ５６７"))
        assertNull(JpNumbers.parse("12a"))
    }

    @Test
    fun daysOfTheMonthUseTheTableThenTheOldReadings() {
        // Day 1 has its own reading, while 17 is regular.
        assertEquals("ついたち", JpNumbers.dayReading(1))
        assertEquals("じゅうしちにち", JpNumbers.dayReading(17))
        assertEquals("しがつ", JpNumbers.monthReading(4))
        assertEquals("ごがつ", JpNumbers.monthReading(5))
    }

    @Test
    fun eraYearsCountFromOneAndOverlapAtTheChange() {
        // 1989 yields two pairs: 昭和's last year (64) and 平成's first (1).
        assertEquals(listOf("昭和" to 64, "平成" to 1), JpNumbers.toEra(1989).map { it.first.kanji to it.second })
        val (era, y) = JpNumbers.parseEra("R5")!!
        assertEquals(2023, JpNumbers.fromEra(era, y))
        assertEquals("がんねん", JpNumbers.eraYearKana(1))
        assertEquals("よねん", JpNumbers.eraYearKana(4))
    }

    @Test
    fun countedPhraseFollowsRussianPluralRules() {
        // Russian forms follow the final digits: 21 takes минута, 4 минуты, and 11 минут.
        assertEquals(listOf("21 минута", "4 минуты", "11 минут", "1 minute", "3 minutes"),
            listOf(Counters.countedPhrase("分", "21", true), Counters.countedPhrase("分", "4", true),
                Counters.countedPhrase("分", "11", true), Counters.countedPhrase("分", "1", false),
                Counters.countedPhrase("分", "3", false)))
        assertEquals("3 часа (на часах)", Counters.countedPhrase("時", "3", true))
        assertEquals("апрель", Counters.countedPhrase("月", "4", true))
    }
}
