/*
 * A fixed bilingual catalogue of Japanese sentence-opening connectives, grouped by what the second
 * sentence does to the first. Each entry carries Russian and English glosses, an example sentence
 * with readings and its two translations. The singleton builds the groups list once, when it is
 * first accessed. It then derives a total count and a private lookup table from that list, and
 * matches answers exact-headword queries from that table. Kotlin runs property initialisers in
 * declaration order, so count and byWord must stay declared after groups, which they both read.
 */
package com.example.verbtrainer

/**
 * The connecting words before the sentence -- conjunctions and connecting
 * adverbs.
 */
object Conjunctions {

    /**
     * Each category label is used by exactly one Group in groups, in this same declaration order.
     * The shown code never looks a group up by Kind, so nothing here enforces that one-to-one
     * pairing; adding a constant without a matching Group leaves it unused.
     */
    enum class Kind { CONTRAST, RESULT, ADD, CHOICE, EXPLAIN, SWITCH }

    /**
     * One connective entry. word is the headword as written and is the lookup key in byWord;
     * reading is its kana form. The two differ only where the headword has kanji, e.g. その上/そのうえ
     * and 例えば/たとえば. The example sentence puts each reading in full-width parentheses right after
     * its kanji, and exRu/exEn translate it. noteRu/noteEn are optional usage notes; entries built
     * with seven arguments, such as けれど or だから, get empty strings in both. All nine fields are
     * Strings passed by position, so swapping two arguments in an entry still compiles and shows
     * up only as wrong text.
     */
    data class Word(
        val word: String,
        val reading: String,
        val ru: String,
        val en: String,
        val example: String,
        val exRu: String,
        val exEn: String,
        val noteRu: String = "",
        val noteEn: String = ""
    )

    /**
     * A category of connectives. The titles pair a Russian or English label with the Japanese
     * grammatical term after " · ". The intro paragraphs explain how the words in the group
     * differ, usually by register. The Ru and En fields of a group are kept as parallel
     * translations. words keeps display order, and byWord also walks it in this order.
     */
    data class Group(
        val kind: Kind,
        val titleRu: String,
        val titleEn: String,
        val introRu: String,
        val introEn: String,
        val words: List<Word>
    )

    /**
     * The whole catalogue, in presentation order. It has six groups holding 8, 7, 7, 4, 5 and 4
     * words: contrast, result, addition, choice, explanation and topic switch. No headword repeats
     * across or within groups, so every entry can be reached through matches. A repeated headword
     * would still be counted by count but would shadow the earlier entry in byWord. Notes often
     * cross-refer to other entries by headword, such as ただ to ただし and それとも to または. Renaming a
     * headword therefore means checking the notes and intros that mention it.
     */
    val groups: List<Group> = listOf(
        Group(
            Kind.CONTRAST,
            "Противопоставление · 逆接",
            "Contrast · 逆接",
            "Вторая мысль идёт против первой. Разница между ними – в регистре: " +
                    "しかし и だが пишут, でも и だけど говорят.",
            "The second thought goes against the first. They differ by " +
                    "register: しかし and だが are written, でも and だけど are spoken.",
            listOf(
                Word(
                    "しかし", "しかし",
                    "однако; но", "however; but",
                    "雨（あめ）が降（ふ）っていた。しかし、試合（しあい）は続（つづ）いた。",
                    "Шёл дождь. Однако матч продолжался.",
                    "It was raining. However, the game went on.",
                    "Нейтральное и самое частое: годится и в речи, и в тексте.",
                    "Neutral and the most common one: fits both speech and writing."
                ),
                Word(
                    "でも", "でも",
                    "но; и всё же", "but; still",
                    "高（たか）いですね。でも、買（か）います。",
                    "Дорого. Но я всё равно куплю.",
                    "It is expensive. But I will buy it anyway.",
                    "В НАЧАЛЕ предложения это союз; та же でも после слова – частица «даже».",
                    "At the START of a sentence it is a conjunction; the same でも after a word is the particle for «even»."
                ),
                Word(
                    "だが", "だが",
                    "но; однако", "but; yet",
                    "努力（どりょく）した。だが、結果（けっか）は出（で）なかった。",
                    "Он старался. Но результата не было.",
                    "He tried hard. But there was no result.",
                    "Книжное и жёсткое; в разговоре звучит сухо.",
                    "Bookish and blunt; in conversation it sounds dry."
                ),
                Word(
                    "けれど", "けれど",
                    "но; хотя", "but; though",
                    "安（やす）い。けれど、味（あじ）はいい。",
                    "Дёшево. Но вкус хороший.",
                    "It is cheap. But the taste is good."
                ),
                Word(
                    "だけど", "だけど",
                    "но (разговорное)", "but (casual)",
                    "眠（ねむ）い。だけど、もう少（すこ）し働（はたら）く。",
                    "Хочется спать. Но я ещё немного поработаю.",
                    "I am sleepy. But I will work a bit more."
                ),
                Word(
                    "ところが", "ところが",
                    "а вот; но неожиданно", "but unexpectedly",
                    "晴（は）れると思（おも）った。ところが、大雨（おおあめ）だった。",
                    "Думал, будет ясно. А вот пошёл ливень.",
                    "I thought it would clear up. But instead it poured.",
                    "Говорит не просто «но», а «вышло не так, как ждали».",
                    "It says not merely «but», but «it turned out unlike what was expected»."
                ),
                Word(
                    "それでも", "それでも",
                    "и всё-таки; несмотря на это", "even so; still",
                    "何度（なんど）も失敗（しっぱい）した。それでも、彼（かれ）は諦（あきら）めない。",
                    "Он много раз ошибался. И всё-таки не сдаётся.",
                    "He failed many times. Even so, he does not give up."
                ),
                Word(
                    "ただし", "ただし",
                    "однако; при условии что", "provided that; however",
                    "入場（にゅうじょう）は無料（むりょう）です。ただし、予約（よやく）が必要（ひつよう）です。",
                    "Вход бесплатный. Однако нужна запись заранее.",
                    "Admission is free. Provided that you book in advance.",
                    "Вводит ОГОВОРКУ к сказанному, а не возражение: так пишут правила и объявления.",
                    "It adds a PROVISO rather than an objection: the language of rules and notices."
                )
            )
        ),

        Group(
            Kind.RESULT,
            "Следствие · 順接",
            "Result · 順接",
            "Вторая мысль вытекает из первой. だから говорят, ですから – его " +
                    "вежливая форма, したがって и よって пишут в документах.",
            "The second thought follows from the first. だから is spoken, " +
                    "ですから is its polite form, したがって and よって belong to documents.",
            listOf(
                Word(
                    "だから", "だから",
                    "поэтому; вот почему", "so; that is why",
                    "明日（あした）は試験（しけん）だ。だから、今日（きょう）は勉強（べんきょう）する。",
                    "Завтра экзамен. Поэтому сегодня я занимаюсь.",
                    "Tomorrow is the exam. So today I study."
                ),
                Word(
                    "それで", "それで",
                    "и поэтому; и тогда", "and so; because of that",
                    "電車（でんしゃ）が止（と）まりました。それで、遅（おく）れました。",
                    "Поезд встал. И поэтому я опоздал.",
                    "The train stopped. And so I was late.",
                    "В разговоре это ещё и подталкивание: «и что дальше?».",
                    "In conversation it also works as «and then?» – prompting the speaker on."
                ),
                Word(
                    "そこで", "そこで",
                    "и тут; поэтому и", "so; thereupon",
                    "道（みち）が分（わ）からなかった。そこで、駅員（えきいん）に聞（き）いた。",
                    "Я не знал дороги. И тут спросил работника станции.",
                    "I did not know the way. So I asked a station attendant.",
                    "Вводит ДЕЙСТВИЕ в ответ на положение дел, а не просто вывод.",
                    "It introduces an ACTION taken in response, not merely a conclusion."
                ),
                Word(
                    "したがって", "したがって",
                    "следовательно", "therefore; consequently",
                    "資料（しりょう）が足（た）りない。したがって、結論（けつろん）は出（だ）せない。",
                    "Данных не хватает. Следовательно, вывод сделать нельзя.",
                    "The data is insufficient. Therefore no conclusion can be drawn."
                ),
                Word(
                    "すると", "すると",
                    "и тогда; и тут же", "then; whereupon",
                    "ボタンを押（お）した。すると、ドアが開（ひら）いた。",
                    "Я нажал кнопку. И тогда дверь открылась.",
                    "I pressed the button. Then the door opened.",
                    "Второе случилось СРАЗУ и само, без воли говорящего.",
                    "The second event happened AT ONCE and on its own, not by anyone's will."
                ),
                Word(
                    "ですから", "ですから",
                    "поэтому (вежливо)", "so; therefore (polite)",
                    "道（みち）が混（こ）んでいます。ですから、早（はや）めに出（で）ましょう。",
                    "Дороги забиты. Поэтому давайте выедем пораньше.",
                    "The roads are busy. So let us leave early."
                ),
                Word(
                    "よって", "よって",
                    "ввиду чего; посему", "hence; accordingly",
                    "規定（きてい）に反（はん）する。よって、申請（しんせい）は認（みと）められない。",
                    "Это противоречит правилам. Ввиду чего заявление не принимается.",
                    "It contradicts the rules. Hence the application is not accepted.",
                    "Канцелярское: приговоры, приказы, решения.",
                    "Officialese: verdicts, orders, formal decisions."
                )
            )
        ),

        Group(
            Kind.ADD,
            "Добавление · 添加",
            "Addition · 添加",
            "Вторая мысль прибавляется к первой. そして просто соединяет, " +
                    "それに и しかも добавляют довод в ту же сторону.",
            "The second thought is added to the first. そして merely joins, " +
                    "それに and しかも pile on another argument in the same direction.",
            listOf(
                Word(
                    "そして", "そして",
                    "и; затем", "and; and then",
                    "宿題（しゅくだい）をした。そして、寝（ね）た。",
                    "Я сделал уроки. И лёг спать.",
                    "I did my homework. And then went to bed."
                ),
                Word(
                    "それに", "それに",
                    "к тому же", "besides; what is more",
                    "この店（みせ）は安（やす）い。それに、味（あじ）もいい。",
                    "Здесь дёшево. К тому же вкусно.",
                    "This place is cheap. Besides, the food is good."
                ),
                Word(
                    "また", "また",
                    "также; кроме того", "also; moreover",
                    "彼（かれ）は医者（いしゃ）だ。また、作家（さっか）でもある。",
                    "Он врач. А также писатель.",
                    "He is a doctor. He is also a writer.",
                    "То же слово значит «снова» – различает место в предложении.",
                    "The same word also means «again» – position tells the two apart."
                ),
                Word(
                    "さらに", "さらに",
                    "более того; вдобавок", "furthermore",
                    "値段（ねだん）が上（あ）がった。さらに、品質（ひんしつ）も落（お）ちた。",
                    "Цена выросла. Более того, качество упало.",
                    "The price went up. Furthermore, the quality went down."
                ),
                Word(
                    "しかも", "しかも",
                    "притом; и при этом", "and moreover",
                    "安（やす）い。しかも、早（はや）い。",
                    "Дёшево. И притом быстро.",
                    "It is cheap. And moreover fast."
                ),
                Word(
                    "その上", "そのうえ",
                    "вдобавок; сверх того", "on top of that",
                    "遅刻（ちこく）した。その上（うえ）、資料（しりょう）を忘（わす）れた。",
                    "Я опоздал. Вдобавок забыл материалы.",
                    "I was late. On top of that, I forgot the handouts."
                ),
                Word(
                    "それから", "それから",
                    "после этого; и ещё", "after that; and also",
                    "顔（かお）を洗（あら）った。それから、朝（あさ）ごはんを食（た）べた。",
                    "Я умылся. После этого позавтракал.",
                    "I washed my face. After that I had breakfast."
                )
            )
        ),

        Group(
            Kind.CHOICE,
            "Выбор · 選択",
            "Choice · 選択",
            "Из двух – одно. または и もしくは пишут в правилах, " +
                    "それとも ставят в ВОПРОСЕ.",
            "One out of two. または and もしくは belong to rules, " +
                    "それとも goes in a QUESTION.",
            listOf(
                Word(
                    "または", "または",
                    "или; либо", "or",
                    "ペン、または鉛筆（えんぴつ）を使（つか）ってください。",
                    "Пишите ручкой или карандашом.",
                    "Please use a pen or a pencil."
                ),
                Word(
                    "あるいは", "あるいは",
                    "или; а может быть", "or; possibly",
                    "電車（でんしゃ）、あるいはバスで行（い）けます。",
                    "Можно доехать на поезде или на автобусе.",
                    "You can go by train, or by bus."
                ),
                Word(
                    "それとも", "それとも",
                    "или же (в вопросе)", "or (in a question)",
                    "コーヒーにしますか。それとも、紅茶（こうちゃ）にしますか。",
                    "Вам кофе? Или же чай?",
                    "Will you have coffee? Or tea?",
                    "Только в вопросе: в утверждении на его месте стоит または.",
                    "Questions only: a statement takes または in the same slot."
                ),
                Word(
                    "もしくは", "もしくは",
                    "либо (официальное)", "or (formal)",
                    "本人（ほんにん）、もしくは代理人（だいりにん）が手続（てつづ）きをします。",
                    "Оформляет сам человек либо его представитель.",
                    "The person, or else their proxy, files the papers."
                )
            )
        ),

        Group(
            Kind.EXPLAIN,
            "Пояснение · 説明",
            "Explanation · 説明",
            "Вторая фраза объясняет первую: пересказывает её другими словами, " +
                    "называет причину или добавляет оговорку.",
            "The second sentence explains the first: restates it, names the " +
                    "reason, or adds a reservation.",
            listOf(
                Word(
                    "つまり", "つまり",
                    "то есть; иными словами", "that is; in other words",
                    "彼（かれ）は父（ちち）の弟（おとうと）だ。つまり、私（わたし）の叔父（おじ）だ。",
                    "Он младший брат отца. То есть мой дядя.",
                    "He is my father's younger brother. That is, my uncle."
                ),
                Word(
                    "なぜなら", "なぜなら",
                    "потому что", "because",
                    "出（で）かけない。なぜなら、雨（あめ）が降（ふ）っているからだ。",
                    "Я не пойду. Потому что идёт дождь.",
                    "I am not going out. Because it is raining.",
                    "Фраза за ним обычно кончается на ~からだ – это часть оборота.",
                    "The clause after it usually ends in ~からだ – that is part of the pattern."
                ),
                Word(
                    "ただ", "ただ",
                    "только вот; правда", "only; though",
                    "いい部屋（へや）だ。ただ、駅（えき）から遠（とお）い。",
                    "Хорошая квартира. Только вот далеко от станции.",
                    "A good flat. Only it is far from the station.",
                    "Мягче, чем ただし: не условие, а одна оговорка вскользь.",
                    "Softer than ただし: a passing reservation, not a condition."
                ),
                Word(
                    "なお", "なお",
                    "при этом; к сведению", "note that; incidentally",
                    "会議（かいぎ）は三時（さんじ）からです。なお、資料（しりょう）は当日（とうじつ）配（くば）ります。",
                    "Собрание в три. При этом материалы раздадут в тот же день.",
                    "The meeting is at three. Note that handouts come on the day itself.",
                    "Приписка в конце объявления или письма.",
                    "A postscript at the end of a notice or a letter."
                ),
                Word(
                    "例えば", "たとえば",
                    "например", "for example",
                    "果物（くだもの）が好（す）きだ。例（たと）えば、りんごやみかん。",
                    "Я люблю фрукты. Например, яблоки и мандарины.",
                    "I like fruit. For example, apples and mandarins."
                )
            )
        ),

        Group(
            Kind.SWITCH,
            "Смена темы · 転換",
            "Switching topic · 転換",
            "Разговор переходит к следующему делу. С них начинают абзац, " +
                    "выступление или прощание.",
            "The talk moves on to the next matter. These open a paragraph, " +
                    "a speech or a goodbye.",
            listOf(
                Word(
                    "さて", "さて",
                    "итак; ну а теперь", "now then",
                    "さて、次（つぎ）の話（はなし）に移（うつ）ります。",
                    "Итак, перейдём к следующему вопросу.",
                    "Now then, let us move on to the next point."
                ),
                Word(
                    "では", "では",
                    "итак; в таком случае", "well then",
                    "では、始（はじ）めましょう。",
                    "Итак, начнём.",
                    "Well then, let us begin."
                ),
                Word(
                    "それでは", "それでは",
                    "что ж; тогда", "in that case; well then",
                    "それでは、また明日（あした）。",
                    "Что ж, до завтра.",
                    "Well then, see you tomorrow."
                ),
                Word(
                    "じゃあ", "じゃあ",
                    "ну; тогда (разговорное)", "so; then (casual)",
                    "じゃあ、また来週（らいしゅう）。",
                    "Ну, до следующей недели.",
                    "So, see you next week.",
                    "Стяжение от では; в речи слышно и совсем короткое じゃ.",
                    "A contraction of では; speech also has the even shorter じゃ."
                )
            )
        )
    )

    /**
     * The total number of entries is found by adding each group's list size. With the current data
     * that is 8 + 7 + 7 + 4 + 5 + 4 = 35. It is computed once at initialisation, and groups is a
     * read-only val built from listOf, so the value does not drift. It counts entries, not
     * distinct headwords, so it matches the size of byWord only while headwords stay unique.
     */
    val count: Int = groups.sumOf { it.words.size }

    /**
     * Flattens all groups into one sequence in group order and keys each Word by its written
     * headword, not its reading. For example, その上 is a key but そのうえ is not. associateBy keeps the
     * last entry for a duplicate key, so a later group would silently win over an earlier one.
     * With the current 35 unique headwords the map has 35 keys. The map is private and is reached
     * only through matches.
     */
    private val byWord: Map<String, Word> = groups
        .flatMap { it.words }
        .associateBy { it.word }

    /**
     * Returns the entry whose headword equals the argument exactly, or null if there is none. The
     * string is not trimmed or normalised, so "しかし、" with its comma, or " でも" with a leading
     * space, yields null. A reading such as たとえば also yields null, since only 例えば is a key. The
     * returned Word is the same instance that sits in groups, so callers get group data, not a
     * copy.
     */
    fun matches(word: String): Word? = byWord[word]
}
