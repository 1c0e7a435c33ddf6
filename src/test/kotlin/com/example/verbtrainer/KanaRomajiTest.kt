/*
 * Checks KanaRomaji's three conversions. convert turns hiragana or katakana into typed Hepburn
 * romaji, and toHiragana folds katakana while leaving everything else. swapKana flips one kana
 * script to the other, or turns romaji into hiragana. The last test chains swapKana into convert,
 * so each romaji spelling must come back unchanged.
 */
package com.example.verbtrainer

import org.junit.Assert.assertEquals
import org.junit.Test

/** Kana ↔ romaji as romaji answers and dictionary search use it. */
class KanaRomajiTest {
    @Test
    fun kanaBecomesTypedHepburn() {
        assertEquals("kyou", KanaRomaji.convert("きょう"))
        // ん stays n before b in the output, though swapKana also reads the m spelling.
        assertEquals("shinbun", KanaRomaji.convert("しんぶん"))
        assertEquals("tsuzuku", KanaRomaji.convert("つづく"))
        assertEquals("wo", KanaRomaji.convert("を"))
    }

    @Test
    fun smallTsuDoublesTheNextConsonant() {
        assertEquals("gakkou", KanaRomaji.convert("がっこう"))
        // っ before ち doubles as t, giving tch.
        assertEquals("matcha", KanaRomaji.convert("まっちゃ"))
    }

    @Test
    fun katakanaLongMarkIsAHyphen() {
        // ー becomes a plain hyphen.
        assertEquals("ko-hi-", KanaRomaji.convert("コーヒー"))
        assertEquals("firumu", KanaRomaji.convert("フィルム"))
    }

    @Test
    fun toHiraganaFoldsOnlyKatakana() {
        assertEquals("こーひー と 珈琲 abc", KanaRomaji.toHiragana("コーヒー と 珈琲 abc"))
        assertEquals('か', KanaRomaji.toHiragana('カ'))
    }

    @Test
    fun swapTurnsKanaScriptsAndRomajiIntoKana() {
        assertEquals("ヒラガナ", KanaRomaji.swapKana("ひらがな"))
        assertEquals("かたかな", KanaRomaji.swapKana("カタカナ"))
        assertEquals("こんにちわ", KanaRomaji.swapKana("Konnichiwa"))
        assertEquals("しんぶん", KanaRomaji.swapKana("shimbun"))
        // Plain English comes back unchanged.
        assertEquals("cat", KanaRomaji.swapKana("cat"))
    }

    @Test
    fun romajiRoundTripsThroughKana() {
        for (r in listOf("gakkou", "kyou", "shinbun", "matcha", "onna", "ko-hi-", "jisho", "tsukue"))
            assertEquals(r, KanaRomaji.convert(KanaRomaji.swapKana(r)))
    }
}
