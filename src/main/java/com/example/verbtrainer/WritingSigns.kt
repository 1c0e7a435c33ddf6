/*
 * Holds a fixed bilingual reference of Japanese writing signs that are not letters: repetition
 * marks, brackets, punctuation, sound marks and a few others, each with a Russian and an English
 * explanation. Data flows one way, from Ex to Sign to Group to the single groups list, and nothing
 * here changes after construction. Every Sign pairs a Russian text with an English one, so a
 * reader can pick either language from the same entry. The data is built when the object is first
 * accessed, and count is derived from groups in that same step.
 */
package com.example.verbtrainer

/**
 * Помимо букв в японском есть знаки для замены слов или повторов, скобки, несколько знаков пунктуации и пара редких помет.
 * Большая часть из того, что встречается в обычном японском тексте.
 */
object WritingSigns {

    /**
     * Tags a Group by the kind of sign it holds. Each of the five values is used by exactly one
     * group in groups, in the same order as declared here. A new value adds no group by itself.
     */
    enum class Kind { REPEAT, QUOTE, PUNCT, SOUND, OTHER }

    /**
     * One example sentence. jp puts the kana reading of a kanji word in full-width parentheses
     * right after it, as in 人々（ひとびと）, so the reading travels inside the same string rather than in
     * a separate field. ru and en translate the whole sentence, not word by word.
     */
    data class Ex(val jp: String, val ru: String, val en: String)

    /**
     * One sign entry. sign is display text and may hold more than one character, such as the
     * bracket pair "「 」" or the related forms "ゝ ゞ", so code must not treat it as a single char.
     * nameReading gives the kana for nameJp; for しめ the two are identical. examples defaults to an
     * empty list, as used by 〃 and 〆. The notes default too, and in the shown data every entry
     * that sets noteRu also sets noteEn, so the two languages stay in step.
     */
    data class Sign(
        val sign: String,
        val nameJp: String,        // 踊り字
        val nameReading: String,   // おどりじ
        val ru: String,
        val en: String,
        val examples: List<Ex> = emptyList(),
        val noteRu: String = "",
        val noteEn: String = "",
    )

    /**
     * A titled section of signs for one Kind. titleRu and titleEn are parallel headings. The order
     * of signs is the order they are written in the list below, with no sorting applied.
     */
    data class Group(
        val kind: Kind,
        val titleRu: String,
        val titleEn: String,
        val signs: List<Sign>,
    )

    /**
     * Five groups in the order REPEAT, QUOTE, PUNCT, SOUND, OTHER, holding 4, 3, 6, 2 and 2 signs.
     * Each Sign is built with named arguments, so the long text fields cannot be swapped by
     * accident when fields are added or reordered in Sign. The groups are made with listOf and the
     * fields are all val, so the catalogue is read-only through this API. When adding a sign, fill
     * ru and en, and the notes if any, as a pair so neither language is left blank.
     */
    val groups: List<Group> = listOf(

        Group(Kind.REPEAT, "Повтор и сокращение", "Repetition and shorthand", listOf(
            Sign(
                sign = "々",
                nameJp = "踊り字",
                nameReading = "おどりじ",
                ru = "Повторяет предыдущий иероглиф. Своего чтения у него нет: читается тем же знаком, который повторил, и часто с озвончением (ひと → びと).",
                en = "It repeats the preceding kanji. It has no reading of its own: it is read as the character it repeats, often voiced (ひと → びと).",
                examples = listOf(
                    Ex("人々（ひとびと）が集（あつ）まる。", "Собираются люди.", "People gather."),
                    Ex("時々（ときどき）雨（あめ）が降（ふ）る。", "Временами идёт дождь.", "It rains from time to time."),
                ),
                noteRu = "На клавиатуре набирается как «おなじ» или «どう» – по звучанию его не найти.",
                noteEn = "You type it as «おなじ» or «どう» – there is no sound to look it up by.",
            ),
            Sign(
                sign = "ヶ",
                nameJp = "小書きのケ",
                nameReading = "こがきのケ",
                ru = "Не катакана, а сокращение иероглифа 箇: стоит между числом и счётным суффиксом и читается か, а в названиях мест – が.",
                en = "Not katakana but a shorthand for the kanji 箇: it stands between a number and a counter and reads か, or が inside place names.",
                examples = listOf(
                    Ex("三ヶ月（さんかげつ）かかった。", "Ушло три месяца.", "It took three months."),
                    Ex("関ヶ原（せきがはら）へ行（い）く。", "Еду в Сэкигахару.", "I am going to Sekigahara."),
                ),
                noteRu = "То же самое пишут и как 三か月, и как 三カ月, и как 三箇月 – читается одинаково.",
                noteEn = "The same thing is also written 三か月, 三カ月 or 三箇月 – all read alike.",
            ),
            Sign(
                sign = "〃",
                nameJp = "同じく",
                nameReading = "おなじく",
                ru = "«То же, что строкой выше» – в таблицах, списках и ценниках. Вслух читают как 同（おな）じ либо просто повторяют строку.",
                en = "«Same as the line above» – in tables, lists and price tags. Aloud it is read as 同（おな）じ or the line above is simply repeated.",
                noteRu = "В русском тексте на его месте стоит «—» или «то же».",
                noteEn = "English lists use «ditto» or a dash in the same slot.",
            ),
            Sign(
                sign = "ゝ ゞ",
                nameJp = "一の字点",
                nameReading = "いちのじてん",
                ru = "Повтор ОДНОЙ каны (ゞ – с озвончением). Сейчас встречается только в старых текстах, названиях и именах.",
                en = "Repeats a SINGLE kana (ゞ adds voicing). Today it survives only in older texts, titles and names.",
                examples = listOf(
                    Ex("『こゝろ』を読（よ）んだ。", "Я прочитал «Кокоро».", "I read «Kokoro»."),
                ),
                noteRu = "Сегодня так не пишут: в новом тексте будет こころ.",
                noteEn = "Nobody writes this way now: a modern text has こころ.",
            ),
        )),

        Group(Kind.QUOTE, "Скобки и кавычки", "Brackets and quotation marks", listOf(
            Sign(
                sign = "「 」",
                nameJp = "鉤括弧",
                nameReading = "かぎかっこ",
                ru = "Прямая речь и цитата – то, для чего в русском кавычки. Внутри них точка обычно не ставится.",
                en = "Direct speech and quotations – the job of quotation marks in English. A full stop is usually dropped before the closing bracket.",
                examples = listOf(
                    Ex("「おはよう」と言（い）った。", "Он сказал: «доброе утро».", "He said, «good morning»."),
                ),
            ),
            Sign(
                sign = "『 』",
                nameJp = "二重鉤括弧",
                nameReading = "にじゅうかぎかっこ",
                ru = "Названия книг, фильмов и журналов, а также кавычки ВНУТРИ кавычек.",
                en = "Titles of books, films and magazines, and also quotes INSIDE a quote.",
                examples = listOf(
                    Ex("『雪国（ゆきぐに）』を読（よ）んだ。", "Я прочитал «Снежную страну».", "I read «Snow Country»."),
                ),
            ),
            Sign(
                sign = "【 】",
                nameJp = "隅付き括弧",
                nameReading = "すみつきかっこ",
                ru = "Выделяет метку или заголовок в объявлениях, заголовках новостей и описаниях товаров.",
                en = "Marks a label or heading in notices, news headlines and product listings.",
                examples = listOf(
                    Ex("【重要（じゅうよう）】明日（あす）は休（やす）みです。", "[Важно] Завтра выходной.", "[Important] Tomorrow is a day off."),
                ),
            ),
        )),

        Group(Kind.PUNCT, "Знаки препинания", "Punctuation", listOf(
            Sign(
                sign = "。",
                nameJp = "句点",
                nameReading = "くてん",
                ru = "Точка. Пишется в своём знакоместе, то есть занимает место целого знака.",
                en = "The full stop. It occupies a full character cell of its own.",
                examples = listOf(
                    Ex("今日（きょう）は晴（は）れです。", "Сегодня ясно.", "Today is clear."),
                ),
            ),
            Sign(
                sign = "、",
                nameJp = "読点",
                nameReading = "とうてん",
                ru = "Запятая. Ставится по дыханию и по смыслу: жёстких правил, как в русском, у неё нет.",
                en = "The comma. It follows breath and sense: there is no strict rule set behind it as in European punctuation.",
                examples = listOf(
                    Ex("朝（あさ）、公園（こうえん）を歩（ある）いた。", "Утром я гулял в парке.", "In the morning I walked in the park."),
                ),
            ),
            Sign(
                sign = "・",
                nameJp = "中黒",
                nameReading = "なかぐろ",
                ru = "Разделяет однородные слова в перечислении и части иностранного имени.",
                en = "Separates items in a list and the parts of a foreign name.",
                examples = listOf(
                    Ex("ジョン・スミスさんです。", "Это Джон Смит.", "This is John Smith."),
                    Ex("赤（あか）・青（あお）・黄（き）を使（つか）う。", "Используем красный, синий и жёлтый.", "We use red, blue and yellow."),
                ),
            ),
            Sign(
                sign = "…",
                nameJp = "三点リーダー",
                nameReading = "さんてんリーダー",
                ru = "Многоточие: недосказанность или пауза. По типографской норме ставится ПАРОЙ, то есть шестью точками.",
                en = "The ellipsis: something left unsaid, or a pause. By typographic convention it comes in a PAIR, six dots in all.",
                examples = listOf(
                    Ex("そして……何（なに）も言（い）わなかった。", "И… он ничего не сказал.", "And… he said nothing."),
                ),
            ),
            Sign(
                sign = "？ ！",
                nameJp = "疑問符・感嘆符",
                nameReading = "ぎもんふ・かんたんふ",
                ru = "Не обязательны: вопрос помечает частица か, а восклицание – сама форма глагола. В разговорной записи ставят охотно.",
                en = "Optional: a question is marked by the particle か and an exclamation by the verb form itself. Casual writing uses them freely.",
                examples = listOf(
                    Ex("本当（ほんとう）？", "Правда?", "Really?"),
                ),
                noteRu = "В официальном тексте их почти нет – там достаточно 。",
                noteEn = "Formal writing barely uses them – a plain 。 is enough there.",
            ),
            Sign(
                sign = "〜",
                nameJp = "波ダッシュ",
                nameReading = "なみダッシュ",
                ru = "Диапазон «от и до» и приблизительность. В разговорной записи тянет последний звук.",
                en = "A range «from … to» and approximation. In casual writing it also stretches the final sound.",
                examples = listOf(
                    Ex("十時（じゅうじ）〜十二時（じゅうにじ）です。", "С десяти до двенадцати.", "From ten to twelve."),
                ),
                noteRu = "В этом приложении та же тильда стоит в формулах грамматики: 〜てしまう.",
                noteEn = "The same tilde marks grammar patterns in this app: 〜てしまう.",
            ),
        )),

        Group(Kind.SOUND, "Звук", "Sound marks", listOf(
            Sign(
                sign = "ー",
                nameJp = "長音符",
                nameReading = "ちょうおんぷ",
                ru = "Удлиняет гласную. Своё место – в катакане; в хирагане так пишут только разговорную растяжку.",
                en = "Lengthens a vowel. Its home is katakana; in hiragana it appears only in casual drawn-out speech.",
                examples = listOf(
                    Ex("コーヒーを飲（の）む。", "Пью кофе.", "I drink coffee."),
                ),
                noteRu = "В вертикальном письме этот знак поворачивается вместе со строкой.",
                noteEn = "In vertical writing this mark turns along with the line.",
            ),
            Sign(
                sign = "゛ ゜",
                nameJp = "濁点・半濁点",
                nameReading = "だくてん・はんだくてん",
                ru = "Озвончение и полуозвончение: か → が, は → ば, は → ぱ. Отдельно почти не пишутся – они часть знака каны.",
                en = "Voicing and semi-voicing: か → が, は → ば, は → ぱ. They are hardly ever written apart – they belong to the kana itself.",
                examples = listOf(
                    Ex("「か」に濁点（だくてん）を付（つ）けると「が」。", "Если к «ка» добавить дакутэн, получится «га».", "Add dakuten to «ka» and you get «ga»."),
                ),
            ),
        )),

        Group(Kind.OTHER, "Прочее", "Other signs", listOf(
            Sign(
                sign = "〆",
                nameJp = "しめ",
                nameReading = "しめ",
                ru = "«Запечатано» – пишут поверх клапана конверта. То же слово значит «итого».",
                en = "«Sealed» – written across the flap of an envelope. The same word also means «total».",
                noteRu = "Срок сдачи 締（し）め切（き）り иногда пишут коротко 〆切.",
                noteEn = "The deadline 締（し）め切（き）り is sometimes shortened to 〆切.",
            ),
            Sign(
                sign = "〒",
                nameJp = "郵便記号",
                nameReading = "ゆうびんきごう",
                ru = "Почтовый знак: стоит перед индексом на конверте и в адресе.",
                en = "The postal mark: it precedes the postcode on envelopes and in addresses.",
                examples = listOf(
                    Ex("〒100-0001 東京都（とうきょうと）", "〒100-0001, Токио", "〒100-0001, Tokyo"),
                ),
            ),
        )),
    )

    /**
     * Total number of signs across all groups, found by adding each group's list size: 4 + 3 + 6 +
     * 2 + 2 = 17. It must stay below groups, because property initializers in an object run from
     * top to bottom; placed above it, the sum would read groups before it was set and fail at
     * startup. It is computed once, which holds only because groups never changes.
     */
    val count: Int = groups.sumOf { it.signs.size }
}
