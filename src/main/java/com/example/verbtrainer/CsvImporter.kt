package com.example.verbtrainer

import android.content.Context
import java.security.MessageDigest

/**
 * Формат встроенного словаря assets/words.csv (и полного словаря с сервера): по строке на слово,
 * поля в порядке [WordEntity] без id:
 * word,reading,reading2,romaji,type,subtype,extra,level,translationRu,translationEn,
 * exampleJp,exampleRu,exampleEn,exampleJpFuri,pitchAccent,pairWord,freqRank.
 * Поле с запятой берётся в кавычки. Первая строка может задавать версию набора: "#version,N";
 * прочие строки с # и строка заголовка пропускаются. Хвостовые поля можно опускать.
 */
object CsvImporter {

    const val ASSET = "words.csv"

    /** SHA-256 встроенного словаря (hex); "" если asset не читается. */
    fun assetsFingerprint(context: Context): String = try {
        val md = MessageDigest.getInstance("SHA-256")
        context.assets.open(ASSET).use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                md.update(buf, 0, n)
            }
        }
        md.digest().joinToString("") { "%02x".format(it) }
    } catch (_: Exception) { "" }

    /** Строки CSV-текста → слова; строки без слова пропускаются. */
    fun parseRows(text: String): List<WordEntity> {
        val out = ArrayList<WordEntity>()
        for (line in text.lineSequence()) {
            if (line.isBlank() || line.startsWith("#") || line.startsWith("word,")) continue
            rowToEntity(splitCsvLine(line))?.let { out.add(it) }
        }
        return out
    }

    private fun col(r: List<String>, i: Int): String = r.getOrElse(i) { "" }

    /** Одна строка CSV → [WordEntity]; null, если слово пустое. */
    fun rowToEntity(r: List<String>): WordEntity? {
        val word = col(r, 0)
        if (word.isBlank()) return null
        val reading = col(r, 1)
        val type = col(r, 4)
        // Ромадзи без своего поля выводится из чтения (у кандзи чтения — список, их не трогаем).
        val romaji = col(r, 3).ifBlank { if (type == "kanji") "" else hiraganaToRomaji(reading) }
        return WordEntity(
            word = word,
            reading = reading,
            reading2 = col(r, 2),
            romaji = romaji,
            type = type,
            subtype = col(r, 5),
            extra = col(r, 6),
            level = col(r, 7),
            translationRu = col(r, 8),
            translationEn = col(r, 9),
            exampleJp = col(r, 10),
            exampleRu = col(r, 11),
            exampleEn = col(r, 12),
            exampleJpFuri = col(r, 13),
            pitchAccent = col(r, 14),
            pairWord = col(r, 15),
            freqRank = col(r, 16).trim().toIntOrNull() ?: 0,
        )
    }

    private val KANA = mapOf(
        'あ' to "a", 'い' to "i", 'う' to "u", 'え' to "e", 'お' to "o",
        'か' to "ka", 'き' to "ki", 'く' to "ku", 'け' to "ke", 'こ' to "ko",
        'さ' to "sa", 'し' to "shi", 'す' to "su", 'せ' to "se", 'そ' to "so",
        'た' to "ta", 'ち' to "chi", 'つ' to "tsu", 'て' to "te", 'と' to "to",
        'な' to "na", 'に' to "ni", 'ぬ' to "nu", 'ね' to "ne", 'の' to "no",
        'は' to "ha", 'ひ' to "hi", 'ふ' to "fu", 'へ' to "he", 'ほ' to "ho",
        'ま' to "ma", 'み' to "mi", 'む' to "mu", 'め' to "me", 'も' to "mo",
        'や' to "ya", 'ゆ' to "yu", 'よ' to "yo",
        'ら' to "ra", 'り' to "ri", 'る' to "ru", 'れ' to "re", 'ろ' to "ro",
        'わ' to "wa", 'ゐ' to "i", 'ゑ' to "e", 'を' to "wo", 'ん' to "n",
        'が' to "ga", 'ぎ' to "gi", 'ぐ' to "gu", 'げ' to "ge", 'ご' to "go",
        'ざ' to "za", 'じ' to "ji", 'ず' to "zu", 'ぜ' to "ze", 'ぞ' to "zo",
        'だ' to "da", 'ぢ' to "ji", 'づ' to "zu", 'で' to "de", 'ど' to "do",
        'ば' to "ba", 'び' to "bi", 'ぶ' to "bu", 'べ' to "be", 'ぼ' to "bo",
        'ぱ' to "pa", 'ぴ' to "pi", 'ぷ' to "pu", 'ぺ' to "pe", 'ぽ' to "po",
        'ゔ' to "vu",
        'ぁ' to "a", 'ぃ' to "i", 'ぅ' to "u", 'ぇ' to "e", 'ぉ' to "o",
        'ゃ' to "ya", 'ゅ' to "yu", 'ょ' to "yo", 'ゎ' to "wa",
    )

    /**
     * Кана (хирагана или катакана) → ромадзи по Хэпбёрну: しゃ → sha, っか → kka, っち → tchi,
     * ん перед гласной или y → n', ー тянет предыдущую гласную (コーヒー → koohii).
     * Прочие символы переносятся как есть.
     */
    fun hiraganaToRomaji(kana: String): String {
        // Катакана сдвигается в хирагану (ァ..ヶ → ぁ..ゖ).
        val s = kana.map { if (it in 'ァ'..'ヶ') it - 0x60 else it }
        val out = StringBuilder()
        var geminate = false
        var i = 0
        while (i < s.size) {
            val c = s[i]
            val next = s.getOrNull(i + 1)
            var syl: String
            when {
                c == 'っ' -> { geminate = true; i++; continue }
                c == 'ー' -> {
                    out.lastOrNull { it in "aeiou" }?.let { out.append(it) }
                    i++; continue
                }
                c == 'ん' -> {
                    val after = next?.let { KANA[it] }
                    syl = if (after != null && (after[0] in "aeiouy")) "n'" else "n"
                }
                else -> {
                    val base = KANA[c]
                    if (base == null) {
                        out.append(c); geminate = false; i++; continue
                    }
                    syl = base
                    if (next == 'ゃ' || next == 'ゅ' || next == 'ょ') {
                        val v = KANA.getValue(next).substring(1)
                        // しゃ → sha, ちゃ → cha, じゃ → ja; прочие: きゃ → kya.
                        syl = if (base == "shi" || base == "chi" || base == "ji") base.dropLast(1) + v
                        else if (base.endsWith("i")) base.dropLast(1) + "y" + v else base + KANA.getValue(next)
                        i++
                    } else if (next == 'ぁ' || next == 'ぃ' || next == 'ぅ' || next == 'ぇ' || next == 'ぉ') {
                        // ふぁ → fa, てぃ → ti, しぇ → she, うぃ → wi.
                        val v = KANA.getValue(next)
                        syl = if (base == "u") "w$v" else base.dropLast(1) + v
                        i++
                    }
                }
            }
            if (geminate) {
                out.append(if (syl.startsWith("ch")) 't' else syl[0])
                geminate = false
            }
            out.append(syl)
            i++
        }
        return out.toString()
    }
}
