/*
 * Holds a fixed, in-memory catalogue of Japanese counters for the trainer. It sorts counters into
 * labelled groups and stores, per counter, irregular readings by number, curated entries with a
 * level, bilingual notes, sense overrides, written forms, alternative spellings, calendar phrases
 * and noun forms. Every list and map is built once as a read-only collection and keyed by the
 * counter's spelling, so one string such as 時間 links a counter across them, though most counters
 * appear in only some maps. countedPhrase reads calendarPhrases first and countedNouns second to
 * render a number in Russian or English, and ordered flattens groups into one list.
 */
package com.example.verbtrainer

/**
 * As a singleton object, its properties are initialised once on first access, in declaration
 * order; ordered is declared last and reads groups, so moving it above groups would make it read
 * groups before groups is set.
 */
object Counters {

    /**
     * Each group pairs a Russian and an English label with counter spellings, and this list order
     * is the order ordered yields, so 人 and 名 come first. Grouped counters such as 着, 膳 or 通 have
     * no readingShifts or countedNouns entry, so lookups by a grouped counter must expect a miss.
     */
    val groups: List<CounterGroup> = listOf(
        CounterGroup("Люди", "People", listOf("人", "名")),
        CounterGroup("Животные", "Animals", listOf("匹", "頭", "羽")),
        CounterGroup(
            "Предметы", "Objects",
            listOf("つ", "個", "本", "枚", "冊", "台", "杯", "足", "着", "膳", "通")
        ),
        CounterGroup(
            "Время и порядок", "Time & order",
            listOf("時", "時間", "分", "秒", "日", "月", "ヶ月", "回", "度", "歳", "番目", "夜", "泊")
        ),
        CounterGroup("Места и строения", "Places & buildings", listOf("軒", "階", "所", "問", "色"))
    )

    /** Нерегулярные чтения: число → чтение со счётчиком. */
    val readingShifts: Map<String, List<Pair<String, String>>> = mapOf(
        "本" to listOf("1" to "いっぽん", "3" to "さんぼん", "6" to "ろっぽん", "8" to "はっぽん", "10" to "じゅっぽん"),
        "匹" to listOf("1" to "いっぴき", "3" to "さんびき", "6" to "ろっぴき", "8" to "はっぴき", "10" to "じゅっぴき"),
        "杯" to listOf("1" to "いっぱい", "3" to "さんばい", "6" to "ろっぱい", "8" to "はっぱい", "10" to "じゅっぱい"),
        "冊" to listOf("1" to "いっさつ", "8" to "はっさつ", "10" to "じゅっさつ"),
        "個" to listOf("1" to "いっこ", "6" to "ろっこ", "8" to "はっこ", "10" to "じゅっこ"),
        "階" to listOf("1" to "いっかい", "3" to "さんがい", "6" to "ろっかい", "8" to "はっかい", "10" to "じゅっかい"),
        "足" to listOf("1" to "いっそく", "3" to "さんぞく", "8" to "はっそく", "10" to "じゅっそく"),
        "軒" to listOf("1" to "いっけん", "3" to "さんげん", "6" to "ろっけん", "10" to "じゅっけん"),
        "歳" to listOf("1" to "いっさい", "8" to "はっさい", "10" to "じゅっさい", "20" to "はたち"),
        "回" to listOf("1" to "いっかい", "6" to "ろっかい", "8" to "はっかい", "10" to "じゅっかい"),
        "人" to listOf(
            "1" to "ひとり", "2" to "ふたり", "4" to "よにん",
            "7" to "しちにん / ななにん", "14" to "じゅうよにん"
        ),
        "頭" to listOf("1" to "いっとう", "8" to "はっとう", "10" to "じゅっとう"),
        "羽" to listOf("1" to "いちわ", "3" to "さんば", "6" to "ろっぱ", "10" to "じゅっぱ"),
        "枚" to emptyList(),
        "台" to emptyList(),
        "名" to emptyList(),
        "つ" to listOf(
            "1" to "ひとつ", "2" to "ふたつ", "3" to "みっつ", "4" to "よっつ", "5" to "いつつ",
            "6" to "むっつ", "7" to "ななつ", "8" to "やっつ", "9" to "ここのつ", "10" to "とお"
        ),
        "日" to listOf(
            "1" to "ついたち", "2" to "ふつか", "3" to "みっか", "4" to "よっか", "5" to "いつか",
            "6" to "むいか", "7" to "なのか", "8" to "ようか", "9" to "ここのか", "10" to "とおか",
            "14" to "じゅうよっか", "20" to "はつか", "24" to "にじゅうよっか"
        ),
        "月" to listOf("4" to "しがつ", "7" to "しちがつ", "9" to "くがつ"),
        "ヶ月" to listOf(
            "1" to "いっかげつ", "6" to "ろっかげつ",
            "8" to "はちかげつ / はっかげつ", "10" to "じゅっかげつ"
        ),
        "時" to listOf("4" to "よじ", "7" to "しちじ", "9" to "くじ"),
        "時間" to listOf("4" to "よじかん", "7" to "しちじかん / ななじかん", "9" to "くじかん"),
        "分" to listOf(
            "1" to "いっぷん", "3" to "さんぷん", "4" to "よんぷん", "6" to "ろっぷん",
            "8" to "はっぷん / はちふん", "10" to "じゅっぷん"
        ),
        "秒" to emptyList(),
    )

    /**
     * One hand-picked counter: its spelling, its kana reading (which may hold two readings joined
     * by ・, as for 日), a Russian and an English gloss, and a level string such as N5.
     */
    data class CuratedCounter(
        val word: String,
        val reading: String,
        val ru: String,
        val en: String,
        val level: String
    )

    /** Отобранные счётчики с чтением, описанием (ru, en) и уровнем JLPT. */
    val curated: List<CuratedCounter> = listOf(
        CuratedCounter("つ", "つ", "универсальный счётный суффикс: предметы, у которых нет своего счётчика", "general-purpose counter: things with no counter of their own", "N5"),
        CuratedCounter("日", "にち・か", "суффикс чисел месяца: первое, второе, третье", "counter for days of the month: the 1st, the 2nd, the 3rd", "N5"),
        CuratedCounter("月", "がつ", "суффикс названий месяцев: январь, февраль, апрель", "counter for month names: January, February, April", "N5"),
        CuratedCounter("時", "じ", "суффикс времени на часах", "counter for the hour of the day", "N5"),
        CuratedCounter("時間", "じかん", "счётный суффикс для длительности в часах", "counter for hours (duration)", "N5"),
        CuratedCounter("分", "ふん", "счётный суффикс для минут", "counter for minutes", "N5"),
        CuratedCounter("秒", "びょう", "счётный суффикс для секунд", "counter for seconds", "N3")
    )

    /** Переопределённые описания значения счётчика (ru, en). */
    val senseOverrides: Map<String, Pair<String, String>> = mapOf(
        "個" to ("счётный суффикс для небольших объёмных предметов" to
            "counter for small compact objects")
    )

    /** Заметки о подводных камнях счётчика (ru, en). */
    val notes: Map<String, Pair<String, String>> = mapOf(
        "つ" to (
            "Только 1–10. Дальше – обычный счёт с другим суффиксом: 11 предметов – 十一個 (じゅういっこ)." to
            "Native count runs 1–10 only. From 11 use Sino-Japanese numerals with another counter: 十一個 jūikko."
        ),
        "日" to (
            "一日 – это «первое число»; «один день» – いちにち. С 11-го – にち (十一日 じゅういちにち), кроме 14, 20 и 24." to
            "一日 means «the 1st»; «one day» is いちにち. From the 11th it is にち (十一日 jūichinichi), except 14, 20 and 24."
        ),
        "月" to (
            "Это НАЗВАНИЯ месяцев, а не счёт: «сколько месяцев» – ヶ月 (三ヶ月 さんかげつ). 11月 じゅういちがつ, 12月 じゅうにがつ." to
            "These are month NAMES, not a count: «how many months» is ヶ月 (三ヶ月 sankagetsu). 11月 jūichigatsu, 12月 jūnigatsu."
        ),
        "ヶ月" to (
            "Пишут также か月, ヵ月 и 箇月 – читается одинаково. «Какой месяц по счёту» – 月 (四月 しがつ)." to
            "Also written か月, ヵ月, 箇月 – same reading. For «which month of the year» use 月 (四月 shigatsu)."
        ),
        "時" to (
            "Который час, а не сколько: «сколько часов» – 時間 (三時間 さんじかん). 11時 じゅういちじ, 12時 じゅうにじ." to
            "The hour of the day, not a duration: «how many hours» is 時間 (三時間 sanjikan). 11時 jūichiji, 12時 jūniji."
        ),
        "時間" to (
            "Длительность, в отличие от 時 «который час» (四時 よじ). Читается как 時, с теми же тремя исключениями." to
            "A duration, unlike 時 «what time it is» (四時 yoji). Same three irregular readings as 時."
        ),
        "分" to (
            "ふん и ぷん чередуются без правила – ряд надо запомнить. «Одна десятая» – это другое 分 (ぶ)." to
            "ふん and ぷん alternate with no rule – learn the row by heart. «One tenth» is a different 分 (ぶ)."
        ),
        "秒" to (
            "Читается ровно, чередований нет: 一秒 いちびょう … 十秒 じゅうびょう." to
            "Perfectly regular, no sound changes: 一秒 ichibyō … 十秒 jūbyō."
        ),
    )

    /** Письменные формы по ключу «счётчик:число». */
    val writtenForms: Map<String, String> = mapOf(
        "つ:10" to "十",
    )

    /** Альтернативные написания того же счётчика. */
    val altWritings: Map<String, List<String>> = mapOf(
        "ヶ月" to listOf("か月", "ヵ月", "ケ月", "箇月"),
    )

    /**
     * Готовые фразы для месяцев и чисел месяца.
     * Ключ – номер; значение – (ru, en).
     */
    val calendarPhrases: Map<String, Map<String, Pair<String, String>>> = mapOf(
        "月" to mapOf(
            "4" to ("апрель" to "April"),
            "7" to ("июль" to "July"),
            "9" to ("сентябрь" to "September"),
        ),
        "日" to mapOf(
            "1" to ("1-е число" to "the 1st"),
            "2" to ("2-е число" to "the 2nd"),
            "3" to ("3-е число" to "the 3rd"),
            "4" to ("4-е число" to "the 4th"),
            "5" to ("5-е число" to "the 5th"),
            "6" to ("6-е число" to "the 6th"),
            "7" to ("7-е число" to "the 7th"),
            "8" to ("8-е число" to "the 8th"),
            "9" to ("9-е число" to "the 9th"),
            "10" to ("10-е число" to "the 10th"),
            "14" to ("14-е число" to "the 14th"),
            "20" to ("20-е число" to "the 20th"),
            "24" to ("24-е число" to "the 24th"),
        ),
    )

    /** Формы существительного для счётной фразы. Ключ – написание счётчика. */
    val countedNouns: Map<String, CountedNoun> = mapOf(
        "つ" to CountedNoun("штука", "штуки", "штук", "item", "items", "исконный счёт", "native count"),
        "本" to CountedNoun("длинный предмет", "длинных предмета", "длинных предметов", "long object", "long objects"),
        "匹" to CountedNoun("животное", "животных", "животных", "small animal", "small animals"),
        "杯" to CountedNoun("чашка", "чашки", "чашек", "cup", "cups"),
        "冊" to CountedNoun("книга", "книги", "книг", "book", "books"),
        "個" to CountedNoun("штука", "штуки", "штук", "piece", "pieces"),
        "階" to CountedNoun("этаж", "этажа", "этажей", "floor", "floors"),
        "足" to CountedNoun("пара обуви", "пары обуви", "пар обуви", "pair of shoes", "pairs of shoes"),
        "軒" to CountedNoun("дом", "дома", "домов", "house", "houses"),
        "歳" to CountedNoun("год", "года", "лет", "year old", "years old"),
        "回" to CountedNoun("раз", "раза", "раз", "time", "times"),
        "人" to CountedNoun("человек", "человека", "человек", "person", "people"),
        "頭" to CountedNoun("крупное животное", "крупных животных", "крупных животных", "large animal", "large animals"),
        "羽" to CountedNoun("птица", "птицы", "птиц", "bird", "birds"),
        "ヶ月" to CountedNoun("месяц", "месяца", "месяцев", "month", "months"),
        "時" to CountedNoun("час", "часа", "часов", "o'clock", "o'clock", "на часах", ""),
        "時間" to CountedNoun("час", "часа", "часов", "hour", "hours", "длительность", ""),
        "分" to CountedNoun("минута", "минуты", "минут", "minute", "minutes"),
    )

    /**
     * Число со счётным существительным: «4 минуты» (ru) / «4 minutes» (en).
     * Для месяцев и чисел месяца – готовая фраза из calendarPhrases.
     */
    fun countedPhrase(counter: String, number: String, ru: Boolean): String? {
        // Calendar phrases take priority over noun forms and match the exact number string. 日 with
        // "20" gives the 20th phrase, while "020" misses here and, since 日 has no countedNouns
        // entry, ends in null.
        calendarPhrases[counter]?.get(number)?.let {
            // Pairs are (ru, en), so first is the Russian text.
            return if (ru) it.first else it.second
        }
        // Non-numeric input such as "two" returns null here. A leading sign is accepted, so "-3"
        // parses to -3.
        val n = number.toIntOrNull() ?: return null
        // A counter without noun forms yields null. For example, 月 with "5" misses both
        // calendarPhrases and countedNouns, while 月 with "4" already returned above.
        val noun = countedNouns[counter] ?: return null
        // English uses the singular only for exactly 1, so 0 and 21 both take enMany ("21 items"),
        // unlike the Russian rule below.
        val body = if (ru) {
            // Picks one of three Russian noun forms from the last one or two digits, with n itself
            // printed before the noun.
            val rus = when {
                // This case is checked first because 11–14 take the many-form although they end in
                // 1–4. So 11 and 111 give ru5, while 21 gives ru1 and 22 gives ru24.
                n % 100 in 11..14 -> noun.ru5
                // Numbers ending in 1 take the singular form, as in 1, 31 or 101.
                n % 10 == 1 -> noun.ru1
                // Numbers ending in 2, 3 or 4 take the few-form: 4 with 分 gives «4 минуты», and
                // with 人 it gives «4 человека».
                n % 10 in 2..4 -> noun.ru24
                else -> noun.ru5
            }
            "$n $rus"
        } else {
            "$n ${if (n == 1) noun.en1 else noun.enMany}"
        }
        // The note comes from the same language as the body. For 時 the English note is empty, so
        // ("時", "3") renders «3 часа (на часах)» in Russian but plain «3 o'clock» in English.
        val note = if (ru) noun.noteRu else noun.noteEn
        // An empty note drops the parentheses entirely instead of leaving an empty «()» after the
        // noun.
        return if (note.isEmpty()) body else "$body ($note)"
    }

    /** Все счётчики групп подряд, в порядке групп. */
    val ordered: List<String> = groups.flatMap { it.items }
}
