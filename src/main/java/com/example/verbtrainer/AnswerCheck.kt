package com.example.verbtrainer

object AnswerCheck {

    /** Normalizes a typed answer and converts fullwidth digits to ASCII. */
    fun normalizeAnswer(s: String): String =
        halfWidthDigits(s.replace(Regex(""), "").trim())

    /** Maps fullwidth digits (0xFF10..0xFF19) to their ASCII equivalents. */
    fun halfWidthDigits(s: String): String {
        if (s.none { it in '０'..'９' }) return s
        return s.map { if (it in '０'..'９') it - 0xFEE0 else it }.joinToString("")
    }

    /**
     * Kansuji value: multiplier digit × place units (十 百 千), ones accumulate
     * (十一 = 11), the big units (万 億 兆) close a segment (二十三万 = 230000,
     * 千五百二十三 = 1523). Null for an empty string, an unknown char or a
     * repeated ones-digit.
     */
    fun kanjiNumberValue(s: String): Long? {
        if (s.isEmpty()) return null
        val digits = mapOf('一' to 1L, '二' to 2L, '三' to 3L, '四' to 4L, '五' to 5L,
            '六' to 6L, '七' to 7L, '八' to 8L, '九' to 9L)
        val units = mapOf('十' to 10L, '百' to 100L, '千' to 1000L)
        val bigs = mapOf('万' to 10_000L, '億' to 100_000_000L, '兆' to 1_000_000_000_000L)
        var total = 0L; var section = 0L; var pending = 0L
        for (c in s) when {
            c in digits -> { if (pending != 0L) return null; pending = digits.getValue(c) }
            c in units -> {
                if (pending == 0L) pending = 1   // implicit 一 before the unit
                section += pending * units.getValue(c); pending = 0
            }
            c in bigs -> {
                var segment = section + pending
                if (segment == 0L) segment = 1   // implicit 一 before the big unit
                total += segment * bigs.getValue(c)
                section = 0; pending = 0
            }
            else -> return null
        }
        return total + section + pending
    }

    /**
     * Digit-written forms of a kanji-numeral word, or of a kanji numeral
     * followed by one more character, that are accepted as answers.
     */
    fun lexDigitForms(word: String, reading: String, type: String): List<String> {
        val kanjiValue = kanjiNumberValue(word)
        val forms = mutableListOf<String>()
        if (kanjiValue != null) {
            if (type.split(*charArrayOf()).contains("num")) {
                forms += kanjiValue.toString()
                if (word.length == 1 && word[0] in "")
                    forms += "1$word"
            }
            return forms
        }
        if (word.length < 2) return forms
        val last = word.last(); val head = word.dropLast(1)
        if (head.length == 1 && head[0] in "") return forms

        val value = kanjiNumberValue(head) ?: return forms
        if (last in "") {
            forms += value.toString() + last
        } else if (last == '月' && reading.endsWith("")) {
            for (g in listOf("", "", "", "", ""))
                forms += value.toString() + g
        }
        return forms
    }

    /** True when a and b differ by exactly one edit (adjacent swap, single replace,
     *  or insertion/deletion). */
    fun oneTypoApart(a: String, b: String): Boolean {
        if (a == b || kotlin.math.abs(a.length - b.length) > 1) return false
        var start = 0
        while (start < a.length && start < b.length && a[start] == b[start]) start++
        var ea = a.length - 1; var eb = b.length - 1
        while (ea >= start && eb >= start && a[ea] == b[eb]) { ea--; eb-- }
        val la = ea - start + 1; val lb = eb - start + 1
        return when {
            la > 1 || lb > 1 -> la == 2 && lb == 2 &&
                a[start] == b[start + 1] && a[start + 1] == b[start]   // swap
            else -> true
        }
    }

    /**
     * Raw sense segmentation: split on ; , 、 / ； at parenthesis depth 0 only,
     * so separators inside a parenthesized note stay in one sense. trim + drop empties.
     */
    fun splitSensesRaw(tr: String): List<String> {
        val parts = mutableListOf<String>()
        val cur = StringBuilder()
        var depth = 0
        for (ch in tr) {
            when {
                ch == '(' || ch == '（' -> { depth++; cur.append(ch) }
                (ch == ')' || ch == '）') && depth > 0 -> { depth--; cur.append(ch) }
                depth == 0 && (ch == ';' || ch == ',' || ch == '、' || ch == '/' || ch == '；') -> {
                    parts += cur.toString(); cur.setLength(0)
                }
                else -> cur.append(ch)
            }
        }
        parts += cur.toString()
        return parts.map { it.trim() }.filter { it.isNotEmpty() }
    }

    val PAREN_NOTE_RE = Regex("")

    /** Replaces PAREN_NOTE_RE matches with spaces, cleans up and trims the result. */
    fun stripParens(s: String): String =
        PAREN_NOTE_RE.replace(s, " ").replace(Regex(""), " ").trim().trim(*charArrayOf()).trim()

    private val CHOICE_NOTE = Regex("из (двух|тр[её]х и более)|of (two|three or more)", RegexOption.IGNORE_CASE)

    /** The senses a prompt sense is compared against in [synonymSenseMatches]. */
    fun synonymSenseProbes(sense: String): List<String> =
        if (normalizeMeaning(sense) in setOf("", ""))
            listOf("", "") else listOf(sense)

    /** True when the candidate's sense is one of the prompt sense's probes and their
     *  leading type tags and choice notes agree. */
    fun synonymSenseMatches(promptRaw: String, candidateRaw: String,
                            promptType: String, candidateType: String): Boolean {
        val g = normalizeMeaning(promptRaw)
        if (normalizeMeaning(candidateRaw) !in synonymSenseProbes(g)) return false
        // Only the first tag of each type is compared.
        val pa = promptType.substringBefore(' ')
        val pb = candidateType.substringBefore(' ')
        val exemptTags = setOf("", "", "", "", "")
        val exempt = pa in exemptTags && pb in exemptTags && g in setOf("", "", "", "")
        if ((pa == "" || pb == "") && pa != pb && !exempt) return false
        // When the prompt carries a choice note, the candidate must carry the same one.
        val cn = CHOICE_NOTE.find(promptRaw)?.value?.lowercase()?.replace('ё', 'е')
        if (cn != null && cn != CHOICE_NOTE.find(candidateRaw)?.value?.lowercase()?.replace('ё', 'е'))
            return false
        return true
    }

    /** Segmented core senses (parens stripped, empties dropped). */
    fun splitSenses(tr: String): List<String> =
        splitSensesRaw(tr).map { stripParens(it) }.filter { it.isNotEmpty() }

    /** The RAW (paren-intact) sense whose stripped core equals [stripped], else null. */
    fun rawSenseFor(tr: String, stripped: String): String? =
        splitSensesRaw(tr).firstOrNull { stripParens(it) == stripped }

    val COUNTER_SENSE_RE = Regex("""сч[её]тн[а-яё]*\s+(суффикс|слово)|\bcounter\s*\(?\s*for\b""", RegexOption.IGNORE_CASE)

    /** True when the sense describes a counter. */
    fun isCounterSense(s: String): Boolean =
        COUNTER_SENSE_RE.containsMatchIn(s)

    val ROLE_SENSE_RE = Regex("""суффикс|префикс|приставк|\bsuffix\b|\bprefix\b""", RegexOption.IGNORE_CASE)

    val ROLE_TAGS: Set<String> = setOf("", "pref", "", "n-pref", "", "", "", "")

    /** True when any tag of [type] is one of [ROLE_TAGS]. */
    fun hasRoleTag(type: String): Boolean =
        type.split(*charArrayOf()).any { it in ROLE_TAGS }

    /**
     * Trainable core senses: segmented, without counter senses and, when [type]
     * carries a role tag, without role senses; parens stripped, empties dropped.
     */
    fun usableSenses(tr: String, type: String = ""): List<String> {
        val roleTyped = hasRoleTag(type)
        return splitSensesRaw(tr)
            .filter { !isCounterSense(it) && !(roleTyped && ROLE_SENSE_RE.containsMatchIn(it)) }
            .map { stripParens(it) }
            .filter { it.isNotEmpty() }
    }

    /** Split a reading field into individual accepted forms. */
    fun splitReadings(reading: String): List<String> =
        reading.split(*charArrayOf()).map {
            it.replace(".", "")
                .replace("-", "")
                .replace("~", "")
                .replace("~", "")
                .trim()
        }.filter { it.isNotEmpty() }

    /** Lower-cases, folds ё to е, removes paren notes and further patterns, and trims. */
    fun normalizeMeaning(s: String): String {
        var n = s.lowercase().replace('ё', 'е')
        n = PAREN_NOTE_RE.replace(n, " ")
        n = n.replace(Regex(""), " ")
        n = n.replace(Regex(""), " ").trim()
        return if (n.startsWith("")) n.removePrefix("").trim() else n
    }

    val COUNTER_NUM_KANJI: Map<String, String> = mapOf(
        "1" to "", "2" to "", "3" to "", "4" to "", "5" to "", "6" to "", "7" to "",
        "8" to "", "9" to "", "10" to "", "14" to "", "20" to "", "24" to "",
    )

    private val CYRILLIC_RE = Regex("")

    // Per-word groups of interchangeable meanings.
    private val RU_MEANING_EQUIVALENTS: Map<String, List<Set<String>>> = mapOf(
        "" to listOf(setOf("", "", "")),
        "" to listOf(setOf("брать взаймы", "брать в долг")),
        "" to listOf(setOf("быть слышным", "быть слышимым", "")),
        "" to listOf(setOf("", "")),
        "" to listOf(setOf("самый лучший", "")),
        "" to listOf(setOf("в этот раз", "этот раз", "на этот раз")),
        "" to listOf(setOf("", "", "")),
        "" to listOf(setOf("", "", "")),
    )

    /** True when [given] matches a sense of [tr] exactly, by number, by aspect form,
     *  or through the word's equivalence groups. */
    fun meaningMatches(tr: String, type: String, word: String, given: String): Boolean {
        val ans = normalizeMeaning(given)
        if (ans.isEmpty()) return false
        val compact = halfWidthDigits(ans.replace(" ", ""))
        if (compact.all { it.isDigit() }) {
            if (type.split(*charArrayOf()).contains("num")) {
                val lexDigit = kanjiNumberValue(word)
                if (lexDigit?.toString() == compact) return true
            }
        }
        val accepted = splitSenses(tr).map { normalizeMeaning(it) }.toMutableSet()
        accepted.add(normalizeMeaning(tr))
        splitSensesRaw(tr).filter { "(" in it || "（" in it }
            .forEach { accepted.add(normalizeMeaning(it.replace(Regex(""), " "))) }
        if (ans in accepted) return true
        if (ans.any { it.isDigit() }) {
            val ansN = digitOrdinals(halfWidthDigits(ans))
            if (accepted.any { numbersToDigits(it) == ansN }) return true
        }
        if (!CYRILLIC_RE.containsMatchIn(ans)) return false
        val ansAspect = aspectForms(ans)
        if (accepted.any { it in ansAspect || ans in aspectForms(it) }) return true
        // per-word extra: the answer and an accepted sense fall in the same equivalence group
        return RU_MEANING_EQUIVALENTS[word].orEmpty().any { grp ->
            fun matches(x: String) = x in grp || aspectForms(x).any { it in grp }
            matches(ans) && accepted.any { matches(it) }
        }
    }

    // Number words → values.
    private val CARDINALS: Map<String, Int> = HashMap<String, Int>().apply {
        fun add(value: Int, vararg words: String) { for (w in words) this[w] = value }
        add(1, "", "", "", "", "", "one")
        add(2, "", "", "", "two")
        add(3, "", "", "three")
        add(4, "", "", "four")
        add(5, "", "", "five")
        add(6, "", "", "")
        add(7, "", "", "seven")
        add(8, "", "", "eight")
        add(9, "", "", "nine")
        add(10, "", "", "")
        add(11, "", "eleven")
        add(12, "", "twelve")
        add(13, "", "thirteen")
        add(14, "", "fourteen")
        add(15, "", "fifteen")
        add(16, "", "sixteen")
        add(17, "", "seventeen")
        add(18, "", "eighteen")
        add(19, "", "nineteen")
        add(20, "", "twenty")
        add(30, "", "thirty")
        add(100, "", "hundred")
        add(1000, "", "", "", "thousand")
    }

    // Ordinal stems → values; a word matches when a stem is followed by an ORDINAL_END_RE ending.
    private val ORDINAL_STEMS = listOf(
        "" to 1, "" to 2, "" to 3, "" to 4, "" to 5, "" to 6,
        "" to 7, "" to 8, "" to 9, "" to 10,
        "" to 11, "" to 12, "" to 13, "" to 14,
        "" to 15, "" to 16, "" to 17, "" to 18,
        "" to 19, "" to 20, "" to 30,
    )

    private val ORDINAL_END_RE = Regex("(ое|ой|ый|ая|ые|ий|ье|ья|ьи|ого|ому|ом|ую|ых|ым|ыми|ьего)")

    // English ordinals → values.
    private val EN_ORDINALS = mapOf(
        "first" to 1, "second" to 2, "third" to 3, "fourth" to 4, "fifth" to 5,
        "sixth" to 6, "seventh" to 7, "eighth" to 8, "ninth" to 9, "tenth" to 10,
        "twentieth" to 20, "thirtieth" to 30,
    )

    /** Replaces number words and ordinals in [g] with their digit form. */
    fun numbersToDigits(g: String): String = g.split(*charArrayOf()).joinToString(" ") { w ->
        CARDINALS[w]?.toString()
            ?: EN_ORDINALS[w]?.toString()
            ?: ORDINAL_STEMS.firstOrNull { (stem, _) -> w.startsWith(stem) && ORDINAL_END_RE.matches(w.removePrefix(stem)) }?.second?.toString()
            ?: w
    }

    // Normalizes digit ordinals in [g] for comparison with numbersToDigits output.
    private fun digitOrdinals(g: String) = g.replace(Regex(""), "$1").replace(Regex(""), " ").trim()

    // Aspect counterparts; every pair is stored in both directions.
    private val ASPECT_PAIRS: Map<String, Set<String>> = buildMap<String, MutableSet<String>> {
        fun add(a: String, b: String) { getOrPut(a, ::mutableSetOf).add(b); getOrPut(b, ::mutableSetOf).add(a) }
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
        add("", ""); add("", ""); add("", ""); add("", ""); add("", "")
    }

    // Prefixes added to or stripped from the head word in aspectForms.
    private val ASPECT_PREFIXES = listOf("", "", "", "", "", "", "", "", "", "")

    /** Aspect-pair and derived forms of the first word of [s], each followed by the remaining words. */
    fun aspectForms(s: String): Set<String> {
        val words = s.split(*charArrayOf())
        val head = words[0]
        val tail = if (words.size > 1) " " + words.drop(1).joinToString(" ") else ""
        val suffixed = head.endsWith("") || head.endsWith("")
        val base = if (suffixed) head.dropLast(2) else head
        val out = mutableSetOf<String>()
        fun add(f: String) { if (f.length >= 3) out.add(if (suffixed) f + "" else f) }
        // replaces the last occurrence of [from] in [w] with [to]
        fun flip(w: String, from: Char, to: Char): String {
            val i = w.lastIndexOf(from)
            return if (i < 0) w else w.substring(0, i) + to + w.substring(i + 1)
        }
        if (base.length < 3) return out
        // manual pairs, looked up for the full head and for the base
        ASPECT_PAIRS[head]?.let { out.addAll(it) }
        ASPECT_PAIRS[base]?.let { v -> out.addAll(v.map { if (suffixed) it + "" else it }) }
        when {
            base.endsWith("") || base.endsWith("") -> {
                val stem = base.dropLast(5)
                add(stem + ""); add(stem + ""); add(flip(stem, 'а', 'о') + "")
            }
            base.endsWith("") || base.endsWith("") || base.endsWith("") ||
                base.endsWith("") || base.endsWith("") -> add(base.dropLast(4) + "")
            base.endsWith("") -> add(base.dropLast(4) + "")
            base.endsWith("") -> add(base.dropLast(3) + "")
        }
        if (base.endsWith("")) {
            val stem = base.dropLast(3)
            add(stem + ""); add(stem + ""); add(stem + "")
            add(flip(stem, 'о', 'а') + "")
            if (stem.isNotEmpty() && stem.last() in "") add(stem + "")
            if (base.endsWith("")) add(base.dropLast(4) + "")
        }
        if (base.endsWith("") && !base.endsWith("") && !base.endsWith("")) {
            add(base.dropLast(3) + "")
        }
        for (p in ASPECT_PREFIXES) {
            if (base.startsWith(p) && base.length - p.length >= 4) add(base.removePrefix(p))
            add(p + base)
        }
        return out.map { it + tail }.toSet()
    }

    /** True when [given] is one typo away from an accepted meaning of [tr] but not an exact match. */
    fun meaningNear(tr: String, given: String, minLen: Int = 5, word: String = ""): Boolean {
        val ans = normalizeMeaning(given)
        if (ans.length < minLen) return false
        val accepted = (splitSenses(tr).map { normalizeMeaning(it) } + normalizeMeaning(tr)).toMutableSet()
        // equivalence groups reached by an accepted sense join the accepted set
        for (grp in RU_MEANING_EQUIVALENTS[word].orEmpty()) {
            if (accepted.any { it in grp || aspectForms(it).any { f -> f in grp } }) accepted.addAll(grp)
        }
        if (ans in accepted) return false
        return accepted.any { it.length >= minLen && oneTypoApart(ans, it) }
    }

    /** Accepted answer forms for a counter card: written forms and readings, normalized and lower-cased. */
    fun counterAcceptedForms(word: String, reading: String, number: String, numReading: String): Set<String> {
        val out = mutableSetOf<String>()
        fun collect(s: String) { normalizeAnswer(s).lowercase().takeIf { it.isNotEmpty() }?.let(out::add) }
        if (number.isNotEmpty()) {
            val written = Counters.writtenForms["$word:$number"]
            if (written != null) {
                collect(written)
            } else {
                val numKanji = COUNTER_NUM_KANJI[number] ?: number
                for (w in listOf(word) + Counters.altWritings[word].orEmpty()) {
                    collect(number + w)
                    collect(numKanji + w)
                }
            }
            for (r in numReading.split(*charArrayOf())) { collect(r); collect(KanaRomaji.convert(r.trim())) }
        } else {
            collect(word)
            Counters.altWritings[word].orEmpty().forEach(::collect)
            for (a in splitReadings(reading)) { collect(a); collect(KanaRomaji.convert(a)) }
        }
        return out
    }

}
