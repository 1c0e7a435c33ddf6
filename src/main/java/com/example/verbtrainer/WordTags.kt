/*
 * Maps a (word, reading) pair to a list of short tag codes parsed from a bundled CSV asset, and
 * turns those codes into Russian or English labels and one-line explanations. load parses the
 * asset once and keeps the resulting map in a shared cache, so every later call to load or of
 * returns that same map without reading the asset again. of is the lookup entry point and needs a
 * Context only so that the first call can open the asset. tip and label look up a tag code alone
 * and return null for any code they do not list.
 */
package com.example.verbtrainer

import android.content.Context

/**
 * Sense-level tags: for each dictionary word (word + reading) it lists zero
 * or more formality/field markers (honorific, colloquial, etc.), read from
 * assets/word_tags.csv.
 *
 * Entries are keyed by (word, reading), not by the word alone.
 */
object WordTags {

    /**
     * Asset path relative to the assets root, opened through context.assets.
     */
    private const val ASSET = "word_tags.csv"

    @Volatile private var cache: Map<String, List<String>>? = null

    private fun key(word: String, reading: String) = "$word\u0001$reading"

    fun load(context: Context): Map<String, List<String>> {
        // After the first load this returns the same map instance and does no asset I/O.
        cache?.let { return it }
        val map = java.util.HashMap<String, List<String>>()
        try {
            // use closes the reader even when a line throws partway through the parse.
            context.assets.open(ASSET).bufferedReader().use { br ->
                for (line in br.lineSequence()) {
                    // Skips empty lines and the header row, which is recognised only by its
                    // leading "word," text.
                    if (line.isBlank() || line.startsWith("word,")) continue
                    val cols = splitCsvLine(line)
                    // Rows with fewer than three columns are dropped, and columns past the third
                    // are ignored.
                    if (cols.size < 3) continue
                    val word = cols[0]
                    val reading = cols[1]
                    val tags = cols[2]
                    // A blank word or blank tag field drops the row, but a blank reading is kept
                    // as part of the key.
                    if (word.isBlank() || tags.isBlank()) continue
                    // A tag field such as "hon|pol||" becomes ["hon", "pol"], and the pieces are
                    // not trimmed. When the same word and reading appear on several rows, the last
                    // row replaces the earlier ones.
                    map[key(word, reading)] = tags.split("|").filter { it.isNotBlank() }
                }
            }
        } catch (_: Exception) {}
        // Reached even after an exception, because the catch swallows it. Whatever rows were
        // parsed before the failure, possibly none, are cached, and the asset is not read again
        // while the object lives.
        cache = map
        return map
    }

    /**
     * Returns an empty list both for pairs with no entry and when the asset could not be read. The
     * first call pays the full parse cost on the calling thread.
     */
    fun of(context: Context, word: String, reading: String): List<String> =
        load(context)[key(word, reading)] ?: emptyList()

    // One-line explanation for a tag code. `ru` selects the language of the
    // explanation itself; null means "don't know this tag".
    fun tip(tag: String, ru: Boolean): String? = when (tag) {
        "hon" -> if (ru) "почтительное (尊敬語) – о собеседнике" else "honorific (尊敬語) – about the listener"
        "hum" -> if (ru) "скромное (謙譲語) – о себе" else "humble (謙譲語) – about yourself"
        "pol" -> if (ru) "вежливое (丁寧語)" else "polite (丁寧語)"
        "fam" -> if (ru) "фамильярное, между своими" else "familiar"
        "col" -> if (ru) "разговорное" else "colloquial"
        "sl", "net-sl" -> if (ru) "сленг" else "slang"
        "id" -> if (ru) "идиома – смысл не складывается из слов" else "idiom"
        "vulg" -> if (ru) "грубое, бранное" else "vulgar, coarse"
        "joc" -> if (ru) "шутливое" else "jocular"
        "derog" -> if (ru) "пренебрежительное" else "derogatory"
        "rare" -> if (ru) "редкое" else "rare"
        "obs", "dated" -> if (ru) "устарело, звучит старомодно" else "dated, sounds old-fashioned"
        "arch" -> if (ru) "архаизм – в современном языке не употребляется" else "archaic – not used in modern Japanese"
        "fem" -> if (ru) "женская речь" else "female speech"
        "male" -> if (ru) "мужская речь" else "male speech"
        "chn" -> if (ru) "детская речь" else "children's speech"
        "abbr" -> if (ru) "сокращение" else "abbreviation"
        "proverb" -> if (ru) "пословица" else "proverb"
        "on-mim" -> if (ru) "звуко- и образоподражание" else "onomatopoeic or mimetic"
        "Buddh" -> if (ru) "термин: буддизм" else "term: Buddhism"
        "Shinto" -> if (ru) "термин: синтоизм" else "term: Shinto"
        "med" -> if (ru) "термин: медицина" else "term: medicine"
        "anat" -> if (ru) "термин: анатомия" else "term: anatomy"
        "biol" -> if (ru) "термин: биология" else "term: biology"
        "chem" -> if (ru) "термин: химия" else "term: chemistry"
        "physics" -> if (ru) "термин: физика" else "term: physics"
        "math" -> if (ru) "термин: математика" else "term: mathematics"
        "astron" -> if (ru) "термин: астрономия" else "term: astronomy"
        "comp" -> if (ru) "термин: информатика" else "term: computing"
        "finc" -> if (ru) "термин: финансы" else "term: finance"
        "econ" -> if (ru) "термин: экономика" else "term: economics"
        "engr" -> if (ru) "термин: техника" else "term: engineering"
        "bus" -> if (ru) "термин: бизнес" else "term: business"
        "law" -> if (ru) "термин: юриспруденция" else "term: law"
        "mil" -> if (ru) "термин: военное дело" else "term: military"
        "archit" -> if (ru) "термин: архитектура" else "term: architecture"
        "geol" -> if (ru) "термин: геология" else "term: geology"
        "ling" -> if (ru) "термин: лингвистика" else "term: linguistics"
        "agric" -> if (ru) "термин: сельское хозяйство" else "term: agriculture"
        "food" -> if (ru) "термин: кулинария" else "term: food"
        "sports" -> if (ru) "термин: спорт" else "term: sports"
        "gramm" -> if (ru) "термин: грамматика" else "term: grammar"
        "print" -> if (ru) "термин: полиграфия" else "term: printing"
        "photo" -> if (ru) "термин: фотография" else "term: photography"
        "music" -> if (ru) "термин: музыка" else "term: music"
        else -> null
    }

    // Short human-readable label for a tag code; null for unknown tags.
    fun label(tag: String, ru: Boolean): String? = when (tag) {
        "hon" -> if (ru) "Почтит" else "Honorific"
        "hum" -> if (ru) "Скром" else "Humble"
        "pol" -> if (ru) "Вежл" else "Polite"
        "fam" -> if (ru) "Фам" else "Familiar"
        "col" -> if (ru) "Разг" else "Colloq"
        "sl", "net-sl" -> if (ru) "Сленг" else "Slang"
        "id" -> if (ru) "Идиома" else "Idiom"
        "vulg" -> if (ru) "Груб" else "Vulgar"
        "joc" -> if (ru) "Шутл" else "Jocular"
        "derog" -> if (ru) "Пренебр" else "Derog"
        "rare" -> if (ru) "Редк" else "Rare"
        "obs", "dated" -> if (ru) "Устар" else "Dated"
        "arch" -> if (ru) "Арх" else "Archaic"
        "fem" -> if (ru) "Жен речь" else "Female speech"
        "male" -> if (ru) "Муж речь" else "Male speech"
        "chn" -> if (ru) "Детск" else "Children"
        "abbr" -> if (ru) "Сокр" else "Abbr"
        "proverb" -> if (ru) "Посл" else "Proverb"
        "on-mim" -> if (ru) "Ономат" else "Mimetic"
        "Buddh" -> if (ru) "Будд" else "Buddhism"
        "Shinto" -> if (ru) "Синто" else "Shinto"
        "med" -> if (ru) "Мед" else "Medicine"
        "anat" -> if (ru) "Анат" else "Anatomy"
        "biol" -> if (ru) "Биол" else "Biology"
        "chem" -> if (ru) "Хим" else "Chemistry"
        "physics" -> if (ru) "Физ" else "Physics"
        "math" -> if (ru) "Мат" else "Math"
        "astron" -> if (ru) "Астр" else "Astronomy"
        "comp" -> "IT"
        "finc" -> if (ru) "Фин" else "Finance"
        "econ" -> if (ru) "Экон" else "Economics"
        "engr" -> if (ru) "Тех" else "Engineering"
        "bus" -> if (ru) "Бизнес" else "Business"
        "law" -> if (ru) "Юр" else "Law"
        "mil" -> if (ru) "Воен" else "Military"
        "archit" -> if (ru) "Архит" else "Architecture"
        "geol" -> if (ru) "Геол" else "Geology"
        "ling" -> if (ru) "Лингв" else "Linguistics"
        "agric" -> if (ru) "С/х" else "Agriculture"
        "food" -> if (ru) "Кулин" else "Food"
        "sports" -> if (ru) "Спорт" else "Sports"
        "gramm" -> if (ru) "Грам" else "Grammar"
        "print" -> if (ru) "Полигр" else "Printing"
        "photo" -> if (ru) "Фото" else "Photography"
        "music" -> if (ru) "Муз" else "Music"
        else -> null
    }
}
