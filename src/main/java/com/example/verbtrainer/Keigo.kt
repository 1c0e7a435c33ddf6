/*
 * Holds the keigo reference data as read-only lists built when the Keigo object is first used:
 * name suffixes, formation rules with one example each, standalone example sentences, and verbs
 * whose forms are written as compact "text|reading" strings. parseForms expands those strings into
 * KeigoForm values through KeigoForm.parse. Two top-level extensions work on this data. furi
 * renders one form as furigana text through MorphAnalyzer, falling back to the bare text. matches
 * scans the verb list for a word and reports at most one speech level per verb.
 */
package com.example.verbtrainer

/**
 * Справочник по кэйго: глаголы с уважительными, скромными и вежливыми формами,
 * правила образования форм, примеры предложений и именные суффиксы.
 */
object Keigo {
    // Именные суффиксы и когда их употреблять.
    val suffixes = listOf(
        KeigoSuffix(
            KeigoForm("さん"),
            "Нейтрально-вежливый, к любому человеку. О себе \u2013 никогда.",
            "Neutral and polite, for anyone. Never about yourself.",
        ),
        KeigoSuffix(
            KeigoForm("様", "さま"),
            "Подчёркнуто вежливый: клиенты, адресат письма (お客様).",
            "Very polite: customers, letter addressees (お客様).",
        ),
        KeigoSuffix(
            KeigoForm("君", "くん"),
            "К младшим и равным, чаще юношам; начальник \u2013 к подчинённому.",
            "To juniors and equals, mostly boys; a boss to a subordinate.",
        ),
        KeigoSuffix(
            KeigoForm("ちゃん"),
            "Ласково: детям, близким друзьям, в семье.",
            "Affectionate: children, close friends, family.",
        ),
        KeigoSuffix(
            KeigoForm("先生", "せんせい"),
            "Учителю, врачу, юристу, писателю \u2013 вместо さん.",
            "For teachers, doctors, lawyers, writers \u2013 instead of さん.",
        ),
        KeigoSuffix(
            KeigoForm("殿", "どの"),
            "Официальные документы и приказы; в речи почти не встречается.",
            "Official documents and orders; rare in speech.",
        ),
        KeigoSuffix(
            KeigoForm("方", "かた"),
            "Вежливое «человек»: あの方 вместо あの人, どなた вместо だれ.",
            "Polite \"person\": あの方 for あの人, どなた for だれ.",
        ),
    )

    // Правила образования форм: название, формула, пояснение на русском и английском, пример.
    val rules = listOf(
        KeigoRule(
            "Уважительная: お~になる",
            "Respectful: お~になる",
            "お + основа ます + になる",
            "Самая употребительная уважительная форма. Для слов китайского происхождения – ご + слово + になる (ご利用になる).",
            "The most common respectful form. For Sino-Japanese words – ご + word + になる (ご利用になる).",
            KeigoExample(
                "先生（せんせい）がお書（か）きになった本（ほん）です。",
                "お書きになった",
                "Это книга, которую написал учитель.",
                "This is a book the teacher wrote.",
            ),
        ),
        KeigoRule(
            "Уважительная: ~られる",
            "Respectful: ~られる",
            "форма страдательного залога",
            "Совпадает с пассивом и звучит мягче, чем お~になる. Часто в деловой речи и в новостях.",
            "Looks like the passive and sounds lighter than お~になる. Common in business speech and the news.",
            KeigoExample(
                "社長（しゃちょう）はもう帰（かえ）られました。",
                "帰られました",
                "Директор уже ушёл домой.",
                "The president has already gone home.",
            ),
        ),
        KeigoRule(
            "Скромная: お~する",
            "Humble: お~する",
            "お + основа ます + する（いたす）",
            "О своём действии, которое делается ДЛЯ собеседника. Для китайских слов – ご + слово + する (ご案内する). С いたす – ещё скромнее.",
            "About your own action done FOR the listener. For Sino-Japanese words – ご + word + する (ご案内する). With いたす it is even humbler.",
            KeigoExample(
                "荷物（にもつ）をお持（も）ちします。",
                "お持ちします",
                "Давайте я понесу ваш багаж.",
                "Let me carry your luggage.",
            ),
            KeigoLevel.KENJOU,
        ),
        KeigoRule(
            "Просьба: お~ください",
            "Request: お~ください",
            "お + основа ます + ください",
            "Вежливая просьба к собеседнику. Вежливее, чем ~てください.",
            "A polite request. Politer than ~てください.",
            KeigoExample(
                "こちらでお待（ま）ちください。",
                "お待ちください",
                "Подождите, пожалуйста, здесь.",
                "Please wait here.",
            ),
        ),
    )

    // Примеры предложений с формами кэйго.
    val examples = listOf(
        KeigoExample(
            "先生（せんせい）は今（いま）、研究室（けんきゅうしつ）にいらっしゃいます。",
            "いらっしゃいます",
            "Учитель сейчас у себя в кабинете.",
            "The teacher is in the office now.",
        ),
        KeigoExample(
            "田中（たなか）と申（もう）します。",
            "申します",
            "Меня зовут Танака.",
            "My name is Tanaka.",
        ),
        KeigoExample(
            "社長（しゃちょう）は何（なん）とおっしゃいましたか。",
            "おっしゃいました",
            "Что сказал директор?",
            "What did the president say?",
        ),
        KeigoExample(
            "明日（あした）、そちらに伺（うかが）います。",
            "伺います",
            "Завтра я к вам зайду.",
            "I will come to your place tomorrow.",
        ),
        KeigoExample(
            "どうぞ召（め）し上（あ）がってください。",
            "召し上がって",
            "Угощайтесь, пожалуйста.",
            "Please help yourself.",
        ),
        KeigoExample(
            "資料（しりょう）を拝見（はいけん）しました。",
            "拝見しました",
            "Я ознакомился с материалами.",
            "I have looked through the documents.",
        ),
    )

    // Глаголы: словарная форма, перевод, уважительные, скромные и вежливые формы.
    val verbs = listOf(
        KeigoVerb(
            KeigoForm("いる"),
            "быть, находиться",
            "to be (animate)",
            parseForms("いらっしゃる", "おいでになる"),
            parseForms("おる"),
            parseForms("います"),
        ),
        KeigoVerb(
            KeigoForm("行く", "いく"),
            "идти, ехать",
            "to go",
            parseForms("いらっしゃる", "おいでになる"),
            parseForms("参る|まいる", "伺う|うかがう"),
            parseForms("行きます|いきます"),
        ),
        KeigoVerb(
            KeigoForm("来る", "くる"),
            "приходить",
            "to come",
            parseForms("いらっしゃる", "お見えになる|おみえになる", "お越しになる|おこしになる"),
            parseForms("参る|まいる"),
            parseForms("来ます|きます"),
        ),
        KeigoVerb(
            KeigoForm("言う", "いう"),
            "говорить",
            "to say",
            parseForms("おっしゃる"),
            parseForms("申す|もうす", "申し上げる|もうしあげる"),
            parseForms("言います|いいます"),
        ),
        KeigoVerb(
            KeigoForm("する"),
            "делать",
            "to do",
            parseForms("なさる"),
            parseForms("いたす"),
            parseForms("します"),
        ),
        KeigoVerb(
            KeigoForm("食べる", "たべる"),
            "есть",
            "to eat",
            parseForms("召し上がる|めしあがる"),
            parseForms("いただく"),
            parseForms("食べます|たべます"),
        ),
        KeigoVerb(
            KeigoForm("飲む", "のむ"),
            "пить",
            "to drink",
            parseForms("召し上がる|めしあがる"),
            parseForms("いただく"),
            parseForms("飲みます|のみます"),
        ),
        KeigoVerb(
            KeigoForm("見る", "みる"),
            "смотреть",
            "to see, to look",
            parseForms("ご覧になる|ごらんになる"),
            parseForms("拝見する|はいけんする"),
            parseForms("見ます|みます"),
        ),
        KeigoVerb(
            KeigoForm("見せる", "みせる"),
            "показывать",
            "to show",
            parseForms("お見せになる|おみせになる"),
            parseForms("お目にかける|おめにかける", "ご覧に入れる|ごらんにいれる"),
            parseForms("見せます|みせます"),
        ),
        KeigoVerb(
            KeigoForm("知っている", "しっている"),
            "знать",
            "to know",
            parseForms("ご存じだ|ごぞんじだ"),
            parseForms("存じている|ぞんじている", "存じ上げている|ぞんじあげている"),
            parseForms("知っています|しっています"),
        ),
        KeigoVerb(
            KeigoForm("思う", "おもう"),
            "думать",
            "to think",
            parseForms("お思いになる|おおもいになる"),
            parseForms("存じる|ぞんじる"),
            parseForms("思います|おもいます"),
        ),
        KeigoVerb(
            KeigoForm("会う", "あう"),
            "встречаться",
            "to meet",
            parseForms("お会いになる|おあいになる"),
            parseForms("お目にかかる|おめにかかる"),
            parseForms("会います|あいます"),
        ),
        KeigoVerb(
            KeigoForm("聞く", "きく"),
            "слышать; спрашивать",
            "to hear; to ask",
            parseForms("お聞きになる|おききになる"),
            parseForms("伺う|うかがう", "拝聴する|はいちょうする"),
            parseForms("聞きます|ききます"),
        ),
        KeigoVerb(
            KeigoForm("訪ねる", "たずねる"),
            "навещать",
            "to visit",
            parseForms("お訪ねになる|おたずねになる"),
            parseForms("伺う|うかがう"),
            parseForms("訪ねます|たずねます"),
        ),
        KeigoVerb(
            KeigoForm("読む", "よむ"),
            "читать",
            "to read",
            parseForms("お読みになる|およみになる"),
            parseForms("拝読する|はいどくする"),
            parseForms("読みます|よみます"),
        ),
        KeigoVerb(
            KeigoForm("借りる", "かりる"),
            "брать взаймы",
            "to borrow",
            parseForms("お借りになる|おかりになる"),
            parseForms("拝借する|はいしゃくする"),
            parseForms("借ります|かります"),
        ),
        KeigoVerb(
            KeigoForm("分かる", "わかる"),
            "понимать",
            "to understand",
            parseForms("お分かりになる|おわかりになる"),
            parseForms("承知する|しょうちする", "かしこまる"),
            parseForms("分かります|わかります"),
        ),
        KeigoVerb(
            KeigoForm("あげる"),
            "давать (другому)",
            "to give",
            emptyList(),
            parseForms("差し上げる|さしあげる"),
            parseForms("あげます"),
        ),
        KeigoVerb(
            KeigoForm("くれる"),
            "давать (мне)",
            "to give (to me)",
            parseForms("くださる"),
            emptyList(),
            parseForms("くれます"),
        ),
        KeigoVerb(
            KeigoForm("もらう"),
            "получать",
            "to receive",
            parseForms("お受け取りになる|おうけとりになる"),
            parseForms("いただく", "頂戴する|ちょうだいする"),
            parseForms("もらいます"),
        ),
        KeigoVerb(
            KeigoForm("寝る", "ねる"),
            "спать, ложиться",
            "to sleep",
            parseForms("お休みになる|おやすみになる"),
            emptyList(),
            parseForms("寝ます|ねます"),
        ),
        KeigoVerb(
            KeigoForm("着る", "きる"),
            "надевать",
            "to wear",
            parseForms("お召しになる|おめしになる"),
            emptyList(),
            parseForms("着ます|きます"),
        ),
        KeigoVerb(
            KeigoForm("死ぬ", "しぬ"),
            "умереть",
            "to die",
            parseForms("お亡くなりになる|おなくなりになる", "亡くなる|なくなる"),
            emptyList(),
            parseForms("亡くなります|なくなります"),
        ),
        KeigoVerb(
            KeigoForm("ある"),
            "иметься, быть",
            "to be, to exist",
            parseForms("おありになる"),
            emptyList(),
            parseForms("あります", "ございます"),
        ),
    )

    /** Разбирает список спецификаций форм — короткая запись для словаря. */
    private fun parseForms(vararg s: String): List<KeigoForm> = s.map { KeigoForm.parse(it) }
}

// furi() — текст с фуриганой; без чтения — просто текст.
fun KeigoForm.furi(): String {
    // A form without a reading, such as いる or さん, is returned as its text without calling
    // MorphAnalyzer. This relies on KeigoForm.parse and the constructor default both leaving
    // reading empty when no reading is given.
    if (reading.isEmpty()) return text
    val token = text
    // Forms that have a reading go to MorphAnalyzer.furiganaForToken with the whole text as a
    // single token. When that call returns null, the plain text is used, so furi itself never
    // returns null.
    return MorphAnalyzer.furiganaForToken(token, reading) ?: text
}

/**
 * Какие формы какого глагола совпадают со словом.
 * Возвращает список (глагол, уровень формы). Сравниваем по text и reading,
 * также без «だ» на конце.
 */
fun Keigo.matches(word: String): List<Pair<KeigoVerb, KeigoLevel>> {
    // Blank or whitespace-only input returns an empty list before any verb is scanned.
    if (word.isBlank()) return emptyList()
    // Local helper shared by the three checks below. It closes over word, so every call compares
    // its receiver form against the same input.
    fun KeigoForm.hit(): Boolean {
        // reading опционален — матчим по text, и по reading если он есть.
        val candidates = listOf(text, reading).filter { it.isNotEmpty() }
        // Each non-empty spelling matches the input either exactly or after one trailing だ is
        // dropped from the stored form, never from the input. So ご存じだ|ごぞんじだ matches ご存じ, ごぞんじ and
        // ご存じだ, but a stored form without だ never matches input ending in だ. Empty readings are
        // filtered out first, so forms like なさる are compared by text alone.
        return candidates.any { it == word || it.removeSuffix("だ") == word }
    }
    // Pairs are appended in the order of the verbs list, so results follow dictionary order.
    val res = ArrayList<Pair<KeigoVerb, KeigoLevel>>()
    // One word can be a form of several verbs, so every entry is scanned rather than stopping at
    // the first hit. いただく yields (食べる, KENJOU), (飲む, KENJOU) and (もらう, KENJOU), and いらっしゃる yields
    // SONKEI for いる, 行く and 来る.
    for (v in verbs) {
        // The when takes the first branch that hits, checking plain, then sonkei, then kenjou.
        // Each verb therefore adds at most one pair, and a word found at two levels of the same
        // verb is reported only at the earlier level.
        when {
            // Only the single plain form is compared here, and a trailing だ is stripped just as
            // for the other levels.
            v.plain.hit() -> res += v to KeigoLevel.PLAIN
            // any stops at the first matching sonkei form. A word equal to two sonkei forms of one
            // verb still adds only one pair.
            v.sonkei.any { it.hit() } -> res += v to KeigoLevel.SONKEI
            // Teinei lists are never checked, so polite forms such as 食べます or ございます give no match
            // unless they also equal a form at another level.
            v.kenjou.any { it.hit() } -> res += v to KeigoLevel.KENJOU
            // teinei не сравнивается
        }
    }
    // An unmatched word gives an empty list, the same result as blank input, so callers cannot
    // tell the two cases apart.
    return res
}
