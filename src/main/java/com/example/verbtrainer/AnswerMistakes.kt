/*
 * Diagnoses a wrong quiz answer for a verb, an adjective or a counter word and returns a bilingual
 * hint, or null when the answer is empty, correct, or matches no known mistake. verb and adjective
 * both normalise the guess, conjugate the entry once from its kanji spelling and once from its
 * kana reading, and then run ordered checks: another form of the same word first, then specific
 * conjugation slips, then conjugation as a different group or type. The first check that matches
 * returns its message. The form tables are built once when the object initialises. counter strips
 * a leading number from the guess and looks for a changed number reading or a different counter
 * from the supplied pool. Every comparison goes through same.
 */
package com.example.verbtrainer

import java.text.Normalizer

object AnswerMistakes {

    /**
     * Pairs the two labels with a getter on the conjugation; a null type marks a form outside the
     * quiz, so the filter it.type != form never drops it.
     */
    private class VForm(val ru: String, val en: String, val type: QuizFormType?, val of: (VerbConjugation) -> String)

    /** Подбираемые формы: основные QuizFormType плюс те, что не входят в квиз. */
    private val VERB_FORMS: List<VForm> =
        QuizFormType.entries.map { t -> VForm(t.labelRu, t.labelEn, t) { answerFor(it, t) } } + listOf(
            VForm("Словарная", "Dictionary", null) { it.plainPresent },
            VForm("Отрицательная прошедшая", "Past negative", null) { it.plainPastNegative },
            VForm("Вежливая отрицательная", "Polite negative", null) { it.politeNegative },
            VForm("Вежливая прошедшая отрицательная", "Polite past negative", null) { it.politePastNegative },
            VForm("Условная -ば", "Conditional -ば", null) { it.conditionalBa },
            VForm("Вежливая волитивная", "Polite volitional", null) { it.politeVolitional },
            VForm("Отрицательная -て", "Negative te-form", null) { it.teNegative },
        ) + derivedForms()

    /** Окончания て-формы глаголов группы 1 и словарные окончания, которым они соответствуют. */
    private val TE_ENDINGS: List<Pair<String, String>> = listOf(
        "って" to "う, つ, る",
        "んで" to "む, ぶ, ぬ",
        "いて" to "く",
        "いで" to "ぐ",
        "して" to "す",
    )

    /**
     * Adjective counterpart of VForm; a null type likewise marks a form that is not a quiz type.
     */
    private class AForm(val ru: String, val en: String, val type: QuizAdjFormType?, val of: (AdjectiveConjugation) -> String)

    /**
     * All quiz adjective forms plus four extra ones; the dictionary entry reads the entity's kanji
     * directly rather than a conjugated field.
     */
    private val ADJ_FORMS: List<AForm> =
        QuizAdjFormType.entries.map { t -> AForm(t.labelRu, t.labelEn, t) { answerFor(it, t) } } + listOf(
            AForm("Словарная", "Dictionary", null) { it.entity.kanji },
            AForm("Утвердительная", "Affirmative", null) { it.presentAffirmative },
            AForm("Вежливая отрицательная", "Polite negative", null) { it.presentNegativePolite },
            AForm("Вежливая прошедшая отрицательная", "Polite past negative", null) { it.pastNegativePolite },
        )

    /**
     * Both sides of every comparison go through this, so they meet in one spelling: normalised by
     * AnswerCheck, lowercased, then passed to KanaRomaji.toHiragana.
     */
    private fun norm(s: String): String =
        KanaRomaji.toHiragana(AnswerCheck.normalizeAnswer(s).lowercase())

    /**
     * Only lowercase ASCII letters and hyphens count; the guess is already lowercased by norm
     * before it gets here.
     */
    private fun isLatin(s: String): Boolean = s.isNotEmpty() && s.all { it in 'a'..'z' || it == '-' }

    private fun same(g: String, kj: String, kn: String): Boolean {
        // An empty guess never matches, and a blank target is skipped. Callers pass "" as kj to
        // compare only against the kana reading.
        if (g.isEmpty() || (kj.isBlank() && kn.isBlank())) return false
        if (kj.isNotBlank() && g == norm(kj)) return true
        if (kn.isNotBlank() && g == norm(kn)) return true
        // ответ, набранный ромадзи, сравнивается с ромадзи чтения
        return isLatin(g) && kn.isNotBlank() && g == KanaRomaji.convert(kn)
    }

    /** Производные формы: потенциал, пассив, каузатив и каузатив-пассив в прошедшей,
     *  отрицательной, вежливой и て-форме, плюс прошедшая и отрицательная желательной формы. */
    private fun derivedForms(): List<VForm> {
        // Each base answer must end in る: the る is cut and one of four endings is attached, e.g.
        // potential 食べられる gives 食べられた, 食べられない, 食べられます, 食べられて.
        val bases = listOf(QuizFormType.POTENTIAL, QuizFormType.PASSIVE,
            QuizFormType.CAUSATIVE, QuizFormType.CAUS_PASSIVE)
        val parts = listOf(
            Triple("た", "прошедшая", "past"),
            Triple("ない", "отрицательная", "negative"),
            Triple("ます", "вежливая", "polite"),
            Triple("て", "-て", "te-form"),
        )
        // Four bases times four endings give 16 forms; the two desiderative forms below bring the
        // total to 18.
        val out = mutableListOf<VForm>()
        for (b in bases) {
            out += parts.map { (s, ru, en) ->
                VForm("${b.labelRu} $ru", "${b.labelEn} $en", null) { derivedFormsCut(answerFor(it, b), "る", s) }
            }
        }
        // 食べたい gives 食べたかった and 食べたくない. If the answer does not end in い, derivedFormsCut returns
        // "" and the form is later filtered out as blank.
        out += listOf(
            VForm("${QuizFormType.DESIDERATIVE.labelRu} прошедшая",
                "${QuizFormType.DESIDERATIVE.labelEn} past", null) { derivedFormsCut(it.desiderative, "い", "かった") },
            VForm("${QuizFormType.DESIDERATIVE.labelRu} отрицательная",
                "${QuizFormType.DESIDERATIVE.labelEn} negative", null) { derivedFormsCut(it.desiderative, "い", "くない") },
        )
        return out
    }

    /** Срезает суффикс и приклеивает новый; без суффикса — пустая строка. */
    private fun derivedFormsCut(s: String, suffix: String, new: String): String =
        if (s.endsWith(suffix)) s.dropLast(suffix.length) + new else ""

    // ---- глаголы ----

    /** Переносит окончание て-формы на нужную форму (て, た, たら); для прочих форм null. */
    private fun teTail(form: QuizFormType, te: String): String? = when (form) {
        // The last kana decides the tail: って becomes った or ったら, and んで becomes んだ or んだら. A null
        // result ends the ending loop in verb through break.
        QuizFormType.TE -> te
        // て → た, で → だ
        QuizFormType.TA -> te.dropLast(1) + (if (te.endsWith("て")) "た" else "だ")
        // то же, плюс ら
        QuizFormType.CONDITIONAL -> te.dropLast(1) + (if (te.endsWith("て")) "た" else "だ") + "ら"
        else -> null
    }

    /**
     * Returns null when the guess is empty, is correct, the form is blank for this verb, or no
     * rule below matches.
     */
    fun verb(e: VerbEntity, form: QuizFormType, given: String, ru: Boolean): String? {
        val g = norm(given)
        if (g.isEmpty()) return null
        // full is built from the kanji infinitive. byKana uses the reading as the infinitive,
        // giving kana-only answers. Without a distinct reading it is the same object, which the
        // identity check in the group loop relies on.
        val full = VerbGenerator.conjugate(e)
        val byKana = if (e.reading.isNotBlank() && e.reading != e.infinitive)
            VerbGenerator.conjugate(e.copy(infinitive = e.reading)) else full
        val expected = answerFor(full, form)
        val expectedKn = answerFor(byKana, form)
        // A blank expected answer means the verb has no such form, so no hint is given.
        if (expected.isBlank() || same(g, expected, expectedKn)) return null

        // p is the guess as typed (trimmed only) and is echoed in messages; q is the infinitive
        // spelling.
        val p = given.trim()
        val q = e.infinitive

        // 1. Ответ — другая форма этого же глагола.
        val siblings = VERB_FORMS
            .filter { it.type != form && it.of(full).isNotBlank() && it.of(full) != expected }
            .filter { same(g, it.of(full), it.of(byKana)) }
            .map { tr(ru, it.en, it.ru) }
            .distinct()
        // Several forms can coincide with the guess. Labels are deduplicated after translation and
        // joined with " / ". Forms equal to the expected answer were excluded above, so a correct
        // spelling never lands here.
        if (siblings.isNotEmpty()) {
            val got = siblings.joinToString(" / ") { "«$it»" }
            // The label of the required form is chosen in the same language as the message.
            val needed = "«" + form.label(if (ru) AppLanguage.RU else AppLanguage.EN) + "»"
            return tr(ru,
                "$p is the $got form. Needed: $needed – $expected.",
                "$p – это форма $got. Нужна $needed: $expected.")
        }

        // 2. Типичные ошибки спряжения; основы без последней каны.
        val infKn = e.infinitive.dropLast(1)
        // infKn drops the last kana of the infinitive and infKj that of the reading. They are
        // passed to same in the kanji and kana slots respectively.
        val infKj = e.reading.dropLast(1)

        // 2a. 行く и глаголы на его основе: ～って, а не ～いて.
        if (e.group == 1 && (VerbGenerator.isIkuFamily(e.infinitive) || VerbGenerator.isIkuFamily(e.reading))) {
            // Builds the regular godan ～いて tail that 行く does not use, e.g. 行く in TA gives 行いた;
            // teTail is non-null only for TE, TA and CONDITIONAL.
            teTail(form, "いて")?.let { wrongTe ->
                if (same(g, infKn + wrongTe, infKj + wrongTe)) {
                    // teTail returned non-null for this form just above, so it also does for って.
                    val rightTe = teTail(form, "って")!!
                    return tr(ru,
                        "行く (and verbs built on it) is an exception: ～$rightTe, not ～$wrongTe – $expected.",
                        "行く и глаголы на нём – исключение: ～$rightTe, а не ～$wrongTe – $expected.")
                }
            }
        }

        // 2b. ある: отрицание — просто ない.
        if (e.reading == "ある" && form == QuizFormType.NAI &&
            same(g, infKn + "らない", "あらない")) {
            // Fires only for the NAI form when the guess is the regular あらない pattern.
            return tr(ru, "ある is an exception: its negative is just ない.",
                "ある – исключение: отрицание у него просто ない.")
        }

        // 3. 来る: путаница こ/き/く в основе.
        if (e.group == 3 && e.reading.endsWith("くる")) {
            // The index of く in the reading: 0 for くる, 3 for もってくる.
            val idx = e.reading.length - 2 // позиция こ/き/く
            // 来 в ответе заменяется на き
            val rightRead = if (expectedKn.length > idx && expectedKn[idx] == '来')
                expectedKn.substring(0, idx) + "き" + expectedKn.substring(e.reading.length - 1)
            else expectedKn
            // Only a こ, き or く at that index can be swapped. Any other character skips the 来る
            // check.
            if (rightRead.length > idx && rightRead[idx] in "こきく") {
                val rightLetter = rightRead[idx]
                for (wrongLetter in "こきく".filter { it != rightLetter }) {
                    // Each of the two other letters is tried against the kana reading only. For
                    // example, the expected こない catches the guesses きない and くない.
                    if (same(g, "", rightRead.substring(0, idx) + wrongLetter + rightRead.substring(e.reading.length - 1))
                    ) return tr(ru,
                        "来る: こ before ない, よう, られる, させる and in 来い; き before ます, て, た, たい; く in 来る, 来れば – $rightRead.",
                        "来る: こ – перед ない, よう, られる, させる и в 来い; き – перед ます, て, た, たい; く – в 来る, 来れば. Здесь $rightRead.")
                }
            }
        }

        // 3b. ら抜き: 来られる → 来れる.
        if (form == QuizFormType.POTENTIAL &&
            (e.group == 2 || (e.group == 3 && e.reading.endsWith("くる")))) {
            // Removing ら turns 食べられる into 食べれる. The endsWith check below keeps the rule from
            // firing when there is no られる to drop.
            val altK = expected.removeSuffix("られる") + "れる"
            val altKn = expectedKn.removeSuffix("られる") + "れる"
            if (expected.endsWith("られる") && same(g, altK, altKn)) {
                return tr(ru,
                    "$p drops ら (ら抜き) – colloquial. The standard form is $expected.",
                    "$p – разговорная форма без ら (ら抜き). Норма – $expected.")
            }
        }

        // 4. Глаголы группы 1: окончание て-формы от другого словарного окончания.
        if (e.group == 1 && !VerbGenerator.isIkuFamily(q)) {
            // The te ending is taken after the stem: 書く gives 書いて, minus 書, leaving いて. It matches
            // one TE_ENDINGS entry, which is then skipped.
            val correctTe = full.teForm.removePrefix(q.dropLast(1))
            for ((te, wrongClass) in TE_ENDINGS) {
                if (te == correctTe) continue
                // For a form that is not te-based, teTail returns null for every entry, so the
                // whole loop stops at once.
                val wrongTe = teTail(form, te) ?: break
                // For example, 書く in TA with the guess 書った matches って and reports that verbs in ～く
                // take ～いた.
                if (same(g, infKn + wrongTe, infKj + wrongTe)) {
                    val rightSwing = teTail(form, correctTe)!!
                    val finalChar = q.last()
                    return tr(ru,
                        "Verbs in ～$finalChar take ～$rightSwing – $expected. ～$wrongTe belongs to verbs in $wrongClass.",
                        "Глаголы на ～$finalChar дают ～$rightSwing – $expected. ～$wrongTe – у глаголов на $wrongClass.")
                }
            }
        }
        // 4b. Глаголы на う: わ, а не あ.
        if (e.group == 1 && q.endsWith("う")) {
            // 買う in NAI: 買わない is turned into 買あない. Forms without わ after the stem, such as 買います,
            // give "".
            val wrongK = verbWrongA(expected, q.dropLast(1))
            val wrongK2 = verbWrongA(expectedKn, e.reading.dropLast(1))
            // If both candidates are empty, the rule is skipped, so the empty strings do not reach
            // same as targets.
            if ((wrongK.isNotEmpty() || wrongK2.isNotEmpty()) && same(g, wrongK, wrongK2)) {
                return tr(ru,
                    "Verbs in う take わ here, not あ: $expected.",
                    "У глаголов на う здесь わ, а не あ: $expected.")
            }
        }

        // 5. Ответ совпадает с формой глагола другой группы.
        val classes = when (e.group) {
            // Group 1 and group 2 are swapped for each other; any other group tries both.
            1 -> listOf(2)
            2 -> listOf(1)
            else -> listOf(1, 2)
        }
        // ～する verbs are also tried as a group 1 verb in ～す, e.g. 勉強する as 勉強す.
        val alts = classes.map { e.copy(group = it) } +
            // ～する, спрягаемый как глагол группы 1 на ～す
            (if (e.group == 3 && e.reading.endsWith("する"))
                listOf(e.copy(
                    infinitive = q.removeSuffix("する") + "す",
                    reading = e.reading.removeSuffix("する") + "す", group = 1))
            else emptyList())
        for (alt in alts) {
            val wrong = answerFor(VerbGenerator.conjugate(alt), form)
            // When byKana is full, there is no separate reading, so the kanji result is reused
            // instead of conjugating again.
            val wrongKn = if (byKana === full) wrong else answerFor(VerbGenerator.conjugate(alt.copy(infinitive = alt.reading)), form)
            // Answers that are the same in both groups are excluded, so only a real group
            // confusion produces a message.
            if (wrong.isNotBlank() && wrong != expected && same(g, wrong, wrongKn)) {
                return when (e.group) {
                    // Group 1 verbs in る, such as 帰る, get the message that they are godan despite
                    // the る.
                    1 -> if (q.endsWith("る")) tr(ru,
                        "$q is a u-verb (godan), even though it ends in る: $expected.",
                        "$q – U-глагол (五段), хоть и кончается на る: $expected.")
                    else tr(ru,
                        "$q is a u-verb (godan): $expected.",
                        "$q – U-глагол (五段): $expected.")
                    // Group 2 verbs are confused with godan; the message explains that る is simply
                    // dropped.
                    2 -> tr(ru,
                        "$q is a ru-verb (ichidan): る is simply dropped – $expected.",
                        "$q – RU-глагол (一段): る просто отбрасывается – $expected.")
                    else -> if (e.reading.endsWith("する") && e.reading != "する") tr(ru,
                        "～する verbs conjugate like する: $expected.",
                        "～する спрягается как する: $expected.")
                    else tr(ru, "$q is irregular: $expected.", "$q – неправильный глагол: $expected.")
                }
            }
        }

        // No rule matched, so the caller shows no hint.
        return null
    }

    /** Форма с あ вместо わ после основы; пустая строка, если わ там нет. */
    private fun verbWrongA(rightForm: String, stem: String): String =
        if (rightForm.startsWith("$stem" + "わ")) stem + "あ" + rightForm.substring(stem.length + 1)
        else ""

    /**
     * Follows the same sequence as verb: normalise, conjugate from kanji and from kana, then the
     * ordered checks.
     */
    fun adjective(e: AdjectiveEntity, form: QuizAdjFormType, given: String, ru: Boolean): String? {
        val g = norm(given)
        if (g.isEmpty()) return null
        val full = AdjectiveGenerator.conjugate(e)
        val byKana = if (e.reading.isNotBlank() && e.reading != e.kanji)
            AdjectiveGenerator.conjugate(e.copy(kanji = e.reading)) else full
        val expected = answerFor(full, form)
        val expectedKn = answerFor(byKana, form)
        if (expected.isBlank() || same(g, expected, expectedKn)) return null

        val p = given.trim()
        val word = e.kanji
        // Chooses the type to swap to below and the wording of the type-confusion message.
        val isI = isIAdjType(e.type)

        // 1. Другая форма того же прилагательного (だった・じゃない・…).
        val forms = ADJ_FORMS
            .filter { it.type != form && it.of(full).isNotBlank() && it.of(full) != expected }
            .filter { same(g, it.of(full), it.of(byKana)) }
            .distinctBy { it.of(full) }
            .map { tr(ru, it.en, it.ru) }
            .distinct()
        // Forms were first deduplicated by their kanji answer and then by their label, so one
        // spelling is reported once.
        if (forms.isNotEmpty()) {
            val got = forms.joinToString(" / ") { "«$it»" }
            val needed = "«" + form.label(if (ru) AppLanguage.RU else AppLanguage.EN) + "»"
            return tr(ru,
                "$p is the $got form. Needed: $needed – $expected.",
                "$p – это форма $got. Нужна $needed: $expected.")
        }

        // 2. いい спрягается через よ, а ответ дан через い.
        if (isI && (e.type == "ix" || word == "いい" || e.reading == "いい")) {
            // かっこいい: the stem is かっこ, and かっこよかった becomes かっこいかった. Both spellings are tried.
            val wrongOk = adjectiveViaI(expected, word)
            val wrongOkKn = adjectiveViaI(expectedKn, e.reading)
            if ((wrongOk.isNotEmpty() || wrongOkKn.isNotEmpty()) && same(g, wrongOk, wrongOkKn))
                return tr(ru, "いい conjugates on よ: $expected.",
                    "いい спрягается через よ: $expected.")
        }

        // 3. Спряжение как у прилагательного другого типа: い ↔ な.
        val altType = if (isI) "na" else "i"
        // The entry is conjugated as the other adjective type ("na" for an い-adjective, "i"
        // otherwise) to see whether the guess used the wrong pattern.
        val altA = answerFor(AdjectiveGenerator.conjugate(e.copy(type = altType)), form)
        val altB = if (byKana === full) altA
        else answerFor(AdjectiveGenerator.conjugate(e.copy(kanji = e.reading, type = altType)), form)
        if (altA.isNotBlank() && altA != expected && same(g, altA, altB)) {
            // An い-adjective guess ending in でした gets the specific ～かったです explanation.
            return if (isI) {
                // ～いでした вместо ～かったです
                if (p.endsWith("でした")) tr(ru,
                    "$word is an い-adjective: its past is ～かったです, not ～いでした – $expected.",
                    "$word – い-прилагательное: прошедшее ～かったです, а не ～いでした – $expected.")
                else tr(ru, "$word is an い-adjective: $expected.",
                    "$word – い-прилагательное: $expected.")
            } else if (word.endsWith("い")) tr(ru,
                "$word is a な-adjective, even though it ends in い: $expected.",
                "$word – な-прилагательное, хоть и кончается на い: $expected.")
            else tr(ru, "$word is a な-adjective: $expected.",
                "$word – な-прилагательное: $expected.")
        }

        // No adjective rule matched.
        return null
    }

    // Форма いい с い вместо よ после основы; пустая строка, если не подходит.
    private fun adjectiveViaI(conjugated: String, adjectiveKanji: String): String {
        // Only words ending in いい qualify. The result is "" unless the conjugated form continues
        // the stem with よ.
        val stem = adjectiveKanji.removeSuffix("いい")
        return if (adjectiveKanji.endsWith("いい") && conjugated.startsWith("${stem}よ"))
            stem + "い" + conjugated.substring(stem.length + 1)
        else ""
    }

    // ---- счётные слова ----

    /** Чтения числа: у 4, 7 и 9 их по два. */
    private fun numberReadings(n: Int): List<String> = when (n) {
        // Only 4, 7 and 9 get two readings here; every other number uses JpNumbers.kana.
        4 -> listOf("よん", "し")
        7 -> listOf("なな", "しち")
        9 -> listOf("きゅう", "く")
        else -> listOf(JpNumbers.kana(n.toLong()))
    }

    /** Убирает дакутэн и хандакутэн, чтобы сравнивать без учёта озвончения. */
    private fun plain(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD)
            .filter { it != '\u3099' && it != '\u309A' }
            .let { Normalizer.normalize(it, Normalizer.Form.NFC) }

    /** Подсказка к неверному ответу со счётным словом: изменившееся чтение числа
     *  или другое счётное слово из pool. null, если подсказать нечего. */
    fun counter(word: String, reading: String, number: String, numReading: String, given: String,
                pool: List<CounterRef>, ru: Boolean): String? {

        val leadGivenEn = norm(given)
        if (leadGivenEn.isEmpty()) return null
        // A guess equal to any accepted spelling is correct, so no hint is given.
        val amount = AnswerCheck.counterAcceptedForms(word, reading, number, numReading)
        if (amount.any { norm(it) == leadGivenEn }) return null

        // Число со счётным словом читается иначе, а ответ дан обычным чтением.
        val n = number.toIntOrNull()
        if (n != null && reading.isNotBlank()) {
            // numReading may list several readings separated by "/"; empty pieces are dropped.
            val read = numReading.split("/").map { norm(it) }.filter { it.isNotEmpty() }
            val forms = numberReadings(n).map { it + KanaRomaji.toHiragana(reading) }
            // n=3 with reading ほん: the plain combination さんほん matches the guess and is not among
            // the accepted readings (e.g. さんぼん), so the sound change is reported.
            if (forms.any { same(leadGivenEn, "", it) } && forms.none { norm(it) in read }) {
                return tr(ru, "With $n the reading changes: $numReading.",
                    "С числом $n чтение меняется: $numReading.")
            }
        }

        // Отрезаем число в начале ответа: цифры, кандзи или его чтение.
        var rest = ""
        // Takes everything from the first character that is neither a digit nor a listed numeral
        // kanji. If every character is one, rest stays "" and the method returns null.
        for (i in leadGivenEn.indices) {
            if (!leadGivenEn[i].isDigit() && leadGivenEn[i] !in "一二三四五六七八九十百千") {
                rest = leadGivenEn.substring(i); break
            }
        }
        // A guess that starts with kana still has its whole text in rest, so a spoken number
        // prefix is stripped instead.
        if (n != null && rest == leadGivenEn) {
            // Adds the shortened form ending in っ for each reading, plus じっ. For n=1 the list is
            // いち, いっ, じっ, and いっぽん leaves ぽん.
            val prefixes = numberReadings(n).flatMap { listOf(it, it.dropLast(1) + "っ") } + "じっ"
            // The longest prefix is tried first, so a full reading wins over its shorter っ
            // variant.
            prefixes.sortedByDescending { it.length }
                .firstOrNull { rest.startsWith(it) }?.let { rest = rest.removePrefix(it) }
        }
        if (rest.isEmpty()) return null
        // Ответ совпал с другим счётным словом из pool.
        val hints = pool
            .filter { it.word != word }
            .filter { rest == norm(it.word) ||
                (it.reading.isNotBlank() && plain(rest) == plain(norm(it.reading))) }
            .distinctBy { it.word }.take(2)
        // At most two other counters are offered, compared by spelling or by reading without
        // voicing marks, so ぽん matches ほん.
        if (hints.isEmpty()) return null
        val shown = hints.joinToString("; ") {
            // If the sense in the chosen language is blank, the other language's sense is shown.
            val sub = (if (ru) it.senseRu else it.senseEn).ifBlank { if (ru) it.senseEn else it.senseRu }
            "${it.word} – $sub"
        }
        return tr(ru, "$shown. Needed: $word.",
            "$shown. Нужен $word.")
    }

    /**
     * The second text is used when ru is true, the first otherwise.
     */
    private fun tr(ru: Boolean, en: String, r: String) = if (ru) r else en

    /** Счётное слово с чтением и значениями для подсказки. */
    data class CounterRef(val word: String, val reading: String, val senseRu: String, val senseEn: String)
}
