/*
 * Holds every UI text of the app as a fixed property, in one language. Each property calls `t`
 * once while the object is built, and `t` keeps either the English or the Russian literal,
 * depending on `russian`. The companion builds exactly one English and one Russian set, which
 * `forLanguage` hands out. The private constructor leaves those two as the only instances. Several
 * theory texts use a "heading:\n\ttext" layout that their readers split, so the wording inside
 * them has to keep that shape.
 */
package com.example.verbtrainer

/**
 * UI texts of one language. Screens read them through [LocalStrings]; [forLanguage] gives the set
 * for a language. The mat* values are compared against each other to pick a verb form, so they
 * must stay distinct within one set.
 */
class Strings private constructor(val lang: AppLanguage) {
    /**
     * This must stay above every `t(...)` property. Initializers run top to bottom, and a
     * `russian` declared below them would still read false there, so the Russian set would hold
     * English texts.
     */
    val russian: Boolean = lang == AppLanguage.RU

    /**
     * The choice is made once, at construction; the properties are plain vals and never switch
     * language later.
     */
    private fun t(en: String, ru: String): String = if (russian) ru else en

    // ── Общие ────────────────────────────────────────────────────────────────
    val close = t("Close", "Закрыть")
    /**
     * Same text as `close` in both languages; the two properties are kept separately.
     */
    val closeLabel = t("Close", "Закрыть")
    val speak = t("Speak", "Озвучить")
    val undo = t("Undo", "Отменить")
    val copyWord = t("Copy", "Копировать")
    /**
     * The pair of favourite actions, one shown for an item not yet in favourites and one for an
     * item already in them.
     */
    val addToFavorites = t("Add to favorites", "В избранное")
    val removeFromFavorites = t("Remove from favorites", "Убрать из избранного")

    // ── Вкладки ──────────────────────────────────────────────────────────────
    val tabDictionary = t("Dictionary", "Словарь")
    /**
     * The English tab label reads "Theory", matching the Russian "Теория", even though the
     * property is named after grammar.
     */
    val tabGrammar = t("Theory", "Теория")
    val tabQuiz = t("Quiz", "Тест")
    val tabFavorites = t("Favorites", "Избранное")

    // ── Словарь ──────────────────────────────────────────────────────────────
    val searchPlaceholder = t("Kanji, kana, romaji or meaning", "Кандзи, кана, ромадзи или перевод")
    /**
     * The dictionary search and history texts; `restoreWord` and `clearHistory` are separate
     * actions with separate labels.
     */
    val recentViewed = t("Recently viewed", "Недавно просмотренные")
    val clearHistory = t("Clear history", "Очистить историю")
    val restoreWord = t("Restore", "Вернуть")
    val pExample = t("Example", "Пример")
    val posPronoun = t("Pronoun", "Местоимение")
    val posDemonstrative = t("Demonstrative", "Указательное слово")

    // ── Тест ─────────────────────────────────────────────────────────────────
    val hideFromQuiz = t("Hide from the quiz", "Скрыть из теста")
    val wordHidden = t("Word hidden", "Слово скрыто")
    val quizForms = t("Quiz forms", "Формы в тесте")
    val quizPracticeForms = t("Forms to practise", "Формы для практики")
    val quizFullTable = t("Full table", "Полная таблица")
    /**
     * `quizPalette` is the heading for the two palette names that follow it.
     */
    val quizPalette = t("Palette", "Палитра")
    val quizPaletteContrasted = t("Contrasted", "Контрастная")
    val quizPaletteGreen = t("Green", "Зелёная")
    val quizPlayAudio = t("Play audio", "Воспроизвести")

    // ── Глагол: строки таблицы спряжения ─────────────────────────────────────
    val matDictionary = t("Dictionary", "Словарная")
    /**
     * As written, all sixteen mat* texts differ from each other in English and in Russian. English
     * `matDictionary` equals `tabDictionary`, but the distinctness rule covers only the mat*
     * group.
     */
    val matPastPlain = t("Plain past", "Простая прошедшая")
    val matPolite = t("Polite", "Вежливая")
    val matPolitePast = t("Polite past", "Вежливая прошедшая")
    val matTe = t("Te-form", "Форма -て")
    val matDesire = t("Desire -たい", "Желание -たい")
    val matPotential = t("Potential", "Потенциальная")
    val matPassive = t("Passive", "Страдательная")
    val matCausative = t("Causative", "Побудительная")
    val matCausativePassive = t("Causative-passive", "Побудительно-страдательная")
    val matCondBa = t("Conditional -ば", "Условная -ば")
    val matCondTara = t("Conditional -たら", "Условная -たら")
    val matVolitional = t("Volitional", "Волитив")
    val matVolitionalPolite = t("Polite volitional", "Вежливый волитив")
    val matImperative = t("Imperative", "Повелительная")
    val matProhibitive = t("Prohibitive", "Запретительная")

    // ── Глагол: пояснения к формам ───────────────────────────────────────────
    val descDictionary = t(
        "Plain present or future: 書く – I write, I will write.",
        "Простое настоящее или будущее: 書く – пишу, напишу."
    )
    /**
     * Each desc* text names the meaning, then gives the matching form of 書く with a gloss. The
     * Japanese example is the same in both languages; only the wording around it is translated.
     */
    val descPolite = t(
        "Polite present or future: 書きます – I write.",
        "Вежливое настоящее или будущее: 書きます – пишу."
    )
    val descPolitePast = t(
        "Polite past: 書きました – I wrote.",
        "Вежливое прошедшее: 書きました – написал."
    )
    val descDesire = t(
        "Wish of the speaker: 書きたい – I want to write.",
        "Желание говорящего: 書きたい – хочу написать."
    )
    val descPotential = t(
        "Ability: 書ける – I can write.",
        "Возможность: 書ける – могу написать."
    )
    val descPassive = t(
        "Passive, also respectful: 書かれる – is written.",
        "Страдательный залог, также уважительная речь: 書かれる – написан."
    )
    val descCausative = t(
        "Make or let someone do: 書かせる – make (someone) write.",
        "Заставить или позволить: 書かせる – заставить написать."
    )
    val descCausativePassive = t(
        "Be made to do: 書かせられる – be made to write.",
        "Быть вынужденным: 書かせられる – меня заставляют писать."
    )
    val descCondBa = t(
        "Condition: 書けば – if (I) write.",
        "Условие: 書けば – если напишу."
    )
    val descCondTara = t(
        "Condition or sequence: 書いたら – if / when (I) write.",
        "Условие или последовательность: 書いたら – если / когда напишу."
    )
    val descVolitional = t(
        "Intention, suggestion: 書こう – let's write.",
        "Намерение, предложение: 書こう – давай напишем."
    )
    val descVolitionalPolite = t(
        "Polite suggestion: 書きましょう – let's write.",
        "Вежливое предложение: 書きましょう – давайте напишем."
    )
    val descImperative = t(
        "Blunt order: 書け – write!",
        "Резкий приказ: 書け – пиши!"
    )
    val descProhibitive = t(
        "Blunt prohibition: 書くな – don't write!",
        "Резкий запрет: 書くな – не пиши!"
    )

    /** Intro, then one block per group; each group starts on a line "Group I" / "Группа I". */
    val verbGroupTheory = t(
        "Japanese verbs fall into three conjugation groups.\n\n" +
            "Group I (godan)\nThe final -u changes across the kana row: 書く → 書かない, 書きます, 書いて.\n\n" +
            "Group II (ichidan)\nVerbs in -iru / -eru drop る: 食べる → 食べない, 食べます, 食べて.\n\n" +
            "Group III (irregular)\nOnly two verbs: する and 来る (くる).",
        "Японские глаголы делятся на три группы спряжения.\n\n" +
            "Группа I (годан)\nКонечное -у меняется по ряду каны: 書く → 書かない, 書きます, 書いて.\n\n" +
            "Группа II (ичидан)\nГлаголы на -иру / -эру отбрасывают る: 食べる → 食べない, 食べます, 食べて.\n\n" +
            "Группа III (неправильные)\nВсего два глагола: する и 来る (くる)."
    )

    // ── Прилагательные: таблица форм ─────────────────────────────────────────
    val adjDictForm = t("Dictionary form", "Словарная форма")
    /**
     * Row labels of the adjective form table, in the same order as the adjective theory sections
     * below.
     */
    val adjNegative = t("Negative", "Отрицание")
    val adjPastAffirm = t("Past", "Прошедшее")
    val adjPastNeg = t("Past negative", "Прошедшее отрицание")
    val adjConditional = t("Conditional", "Условная")
    val adjConditionalNeg = t("Negative conditional", "Отрицательная условная")
    val adjAdverb = t("Adverb", "Наречие")
    val adjAdjectivePosition = t("Before a noun", "Перед существительным")
    val adjNoun = t("Noun", "Существительное")
    /**
     * A plain label, not part of the mat* comparison, so it may repeat other texts.
     */
    val adjN5Table = t("N5 table", "Таблица N5")
    val adjAdvPanelTitle = t("Adverbs", "Наречия")
    val adjAdvPanelHint = t("Adverbs made from this word", "Наречия от этого слова")

    // ── Прилагательные: теория (раздел = «заголовок:\n\tтекст») ──────────────
    val adjInfoTitle = t("Adjectives and adverbs", "Прилагательные и наречия")
    val adjInfoTabAdj = t("Adjectives", "Прилагательные")
    val adjInfoTabAdv = t("Adverbs", "Наречия")
    /**
     * Despite its name, this holds a whole heading-and-text section like the values after it. Its
     * second colon is not followed by "\n\t", so the first ":\n\t" still marks the end of the
     * heading.
     */
    val adjInfoIFormsTitle = t(
        "い-adjectives:\n\tThe final い changes, the stem stays: 高い → 高く, 高くない, 高かった.",
        "い-прилагательные:\n\tМеняется конечное い, основа остаётся: 高い → 高く, 高くない, 高かった."
    )
    /**
     * The body describes a word that stays unchanged and takes だ, な, に, で, with 静か as the example.
     */
    val adjInfoIForms = t(
        "Forms:\n\tThe word does not change; だ, な, に, で attach to it: 静か → 静かだ, 静かな, 静かに.",
        "Формы:\n\tСлово не меняется, к нему присоединяются だ, な, に, で: 静か → 静かだ, 静かな, 静かに."
    )
    /**
     * Each section pairs an い-adjective example (高い) with a な-adjective example (静か) where both
     * kinds apply, separated by "→" or ";".
     */
    val adjInfoAdverb = t(
        "Adverb:\n\t高い → 高く, 静か → 静かに.",
        "Наречие:\n\t高い → 高く, 静か → 静かに."
    )
    val adjInfoCopula = t(
        "Predicate:\n\t高いです; 静かだ, 静かです.",
        "Сказуемое:\n\t高いです; 静かだ, 静かです."
    )
    val adjInfoNegative = t(
        "Negative:\n\t高くない; 静かではない (じゃない).",
        "Отрицание:\n\t高くない; 静かではない (じゃない)."
    )
    val adjInfoRentai = t(
        "Before a noun:\n\t高い山; 静かな町.",
        "Перед существительным:\n\t高い山; 静かな町."
    )
    /**
     * This and `adjInfoName` share the heading "Noun from an adjective"; one gives the い example
     * 高さ and the other the な example 静かさ.
     */
    val adjInfoNoun = t(
        "Noun from an adjective:\n\t高い → 高さ – height.",
        "Существительное от прилагательного:\n\t高い → 高さ – высота."
    )
    val adjInfoName = t(
        "Noun from an adjective:\n\t静か → 静かさ – quietness.",
        "Существительное от прилагательного:\n\t静か → 静かさ – тишина."
    )
    val adjInfoPast = t(
        "Past:\n\t高かった – was high.",
        "Прошедшее:\n\t高かった – был высоким."
    )
    val adjInfoPastNeg = t(
        "Past negative:\n\t高くなかった – was not high.",
        "Прошедшее отрицание:\n\t高くなかった – не был высоким."
    )
    val adjInfoTe = t(
        "Te-form:\n\t高くて – high and …",
        "Форма -て:\n\t高くて – высокий и …"
    )
    /**
     * Distinct from `adjInfoTe`: same -くて form, but here used as a cause followed by a result.
     */
    val adjInfoKute = t(
        "-くて as a reason:\n\t高くて買えない – too expensive to buy.",
        "-くて как причина:\n\t高くて買えない – так дорого, что не купить."
    )
    val adjInfoBa = t(
        "Conditional -ければ:\n\t高ければ – if it is expensive.",
        "Условная -ければ:\n\t高ければ – если дорого."
    )
    val adjInfoTara = t(
        "Conditional -かったら:\n\t高かったら – if / when it is expensive.",
        "Условная -かったら:\n\t高かったら – если / когда дорого."
    )
    /**
     * The bracketed "(as you say)" gloss marks なら as taking up what someone said; the Russian text
     * keeps the same bracket.
     */
    val adjInfoNara = t(
        "Conditional なら:\n\t高いなら – if it is expensive (as you say).",
        "Условная なら:\n\t高いなら – если (как ты говоришь) дорого."
    )
    val adjInfoConjunctive = t(
        "Joining in writing:\n\t安く、おいしい – cheap and tasty.",
        "Соединение в письменной речи:\n\t安く、おいしい – дёшево и вкусно."
    )
    val adjInfoNaManner = t(
        "Manner with に:\n\t静かに話す – to speak quietly.",
        "Образ действия с に:\n\t静かに話す – говорить тихо."
    )
    val adjInfoNaNagara = t(
        "ながら – though:\n\t残念ながら – unfortunately.",
        "ながら – хотя:\n\t残念ながら – к сожалению."
    )
    val adjInfoSuu = t(
        "そう – looks:\n\t静かそう – looks quiet.",
        "そう – выглядит:\n\t静かそう – выглядит тихим."
    )
    val adjInfoTeSoukan = t(
        "Joining with で:\n\t静かで広い – quiet and spacious.",
        "Соединение с で:\n\t静かで広い – тихий и просторный."
    )
    val adjInfoTeNode = t(
        "Reason with なので:\n\t静かなので – because it is quiet.",
        "Причина с なので:\n\t静かなので – потому что тихо."
    )
    val adjInfoCompounds = t(
        "Compounds:\n\t静かすぎる – too quiet; 静かになる – to become quiet.",
        "Сочетания:\n\t静かすぎる – слишком тихо; 静かになる – стать тихим."
    )
    /**
     * From here on, the adverb tab uses separate title and description pairs (name plus name +
     * "Desc") instead of the "heading:\n\ttext" layout.
     */
    val adjInfoAdverbTitle = t("Adverbs", "Наречия")
    val adjInfoAdverbAdded = t("From adjectives", "От прилагательных")
    val adjInfoAdverbAddedDesc = t("-く and -に: 早く, 静かに.", "-く и -に: 早く, 静かに.")
    val adjInfoLots = t("Degree", "Степень")
    /**
     * Both language variants are identical, because the description is only a list of Japanese
     * words.
     */
    val adjInfoLotsDesc = t("とても, すごく, ちょっと, 少し.", "とても, すごく, ちょっと, 少し.")
    val adjInfoWithLikeWords = t("Sound and manner words", "Звукоподражания")
    val adjInfoWithLikeWordsDesc = t("ゆっくり, きらきら, どきどき.", "ゆっくり, きらきら, どきどき.")
    val adjInfoWithAtto = t("Ending in -っと", "На -っと")
    val adjInfoWithAttoDesc = t("ずっと, きっと, もっと, そっと.", "ずっと, きっと, もっと, そっと.")
    val adjInfoWithUsually = t("Frequency", "Частотность")
    val adjInfoWithUsuallyDesc = t("いつも, よく, ときどき, たまに.", "いつも, よく, ときどき, たまに.")
    val adjInfoSpecial = t("With a negative", "С отрицанием")
    /**
     * The three English and Russian glosses follow the three patterns in order, one gloss per
     * pattern.
     */
    val adjInfoSpecialDesc = t(
        "全然…ない, あまり…ない, 決して…ない – not at all, not very, never.",
        "全然…ない, あまり…ない, 決して…ない – совсем не, не очень, никогда."
    )

    /**
     * Both sets are built together when the companion is first used, so every caller gets the same
     * instance for a language.
     */
    companion object {
        private val EN = Strings(AppLanguage.EN)
        private val RU = Strings(AppLanguage.RU)

        // Any language value other than RU gets the English set.
        fun forLanguage(lang: AppLanguage): Strings = if (lang == AppLanguage.RU) RU else EN
    }
}
