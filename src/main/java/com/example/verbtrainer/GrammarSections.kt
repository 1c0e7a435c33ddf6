package com.example.verbtrainer

/**
 * Grammar theory lessons listed on the Grammar tab. A section is one lesson: its id is the
 * lessonId that grammar tasks, grammar stats and the studied set ("grammar_studied") are keyed by,
 * "L<n>" after the Genki lesson that teaches the construction.
 */
val GRAMMAR_SECTIONS: List<GrammarSection> = listOf(
    GrammarSection(
        titleEn = "X は Y です: the copula",
        titleRu = "X は Y です: связка",
        topics = listOf(
            GrammarTopic(
                titleEn = "Noun は Noun です",
                titleRu = "Сущ. は сущ. です",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "X は Y です – X is Y",
                        formulaRu = "X は Y です – X – это Y",
                        examples = listOf(
                            GrammarExample("私は学生です。", "I am a student.", "Я студент."),
                            GrammarExample("田中さんは先生です。", "Ms. Tanaka is a teacher.", "Танака – учитель."),
                        ),
                        noteEn = "は marks the topic and is read «wa».",
                        noteRu = "は отмечает тему и читается «ва».",
                    ),
                    GrammarRow(
                        formulaEn = "X は Y ですか – is X Y?",
                        formulaRu = "X は Y ですか – X – это Y?",
                        examples = listOf(
                            GrammarExample("山田さんは日本人ですか。", "Is Mr. Yamada Japanese?", "Ямада – японец?"),
                        ),
                    ),
                ),
            ),
        ),
        id = "L1",
    ),
    GrammarSection(
        titleEn = "じゃないです and も",
        titleRu = "じゃないです и も",
        topics = listOf(
            GrammarTopic(
                titleEn = "Negative copula and “also”",
                titleRu = "Отрицательная связка и «тоже»",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "X は Y じゃないです – X is not Y",
                        formulaRu = "X は Y じゃないです – X не Y",
                        examples = listOf(
                            GrammarExample("これは私の本じゃないです。", "This is not my book.", "Это не моя книга."),
                        ),
                        noteEn = "More formal: ではありません.",
                        noteRu = "Более формально: ではありません.",
                    ),
                    GrammarRow(
                        formulaEn = "X も Y です – X is Y too",
                        formulaRu = "X も Y です – X тоже Y",
                        examples = listOf(
                            GrammarExample("山田さんも学生です。", "Mr. Yamada is a student too.", "Ямада тоже студент."),
                        ),
                    ),
                ),
            ),
        ),
        id = "L2",
    ),
    GrammarSection(
        titleEn = "ます-form; particles を, に, で",
        titleRu = "Форма на ます; частицы を, に, で",
        topics = listOf(
            GrammarTopic(
                titleEn = "Present tense: ます / ません",
                titleRu = "Настоящее время: ます / ません",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "Verb stem + ます – do, will do",
                        formulaRu = "Основа глагола + ます – делаю, сделаю",
                        examples = listOf(
                            GrammarExample("毎日コーヒーを飲みます。", "I drink coffee every day.", "Я каждый день пью кофе."),
                        ),
                    ),
                    GrammarRow(
                        formulaEn = "Verb stem + ません – don't, won't",
                        formulaRu = "Основа глагола + ません – не делаю, не сделаю",
                        examples = listOf(
                            GrammarExample("今日はテレビを見ません。", "I won't watch TV today.", "Сегодня я не буду смотреть телевизор."),
                        ),
                    ),
                ),
            ),
            GrammarTopic(
                titleEn = "Particles を, に, で",
                titleRu = "Частицы を, に, で",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "Noun を Verb – the direct object",
                        formulaRu = "Сущ. を глагол – прямое дополнение",
                        examples = listOf(
                            GrammarExample("本を読みます。", "I read a book.", "Я читаю книгу."),
                        ),
                        noteEn = "を is read «o».",
                        noteRu = "を читается «о».",
                    ),
                    GrammarRow(
                        formulaEn = "Place に 行きます; Time に – where to, at what time",
                        formulaRu = "Место に 行きます; время に – куда, во сколько",
                        examples = listOf(
                            GrammarExample("七時に学校に行きます。", "I go to school at seven.", "Я иду в школу в семь часов."),
                        ),
                    ),
                    GrammarRow(
                        formulaEn = "Place で Verb – where the action happens",
                        formulaRu = "Место で глагол – где происходит действие",
                        examples = listOf(
                            GrammarExample("図書館で勉強します。", "I study at the library.", "Я занимаюсь в библиотеке."),
                        ),
                    ),
                ),
            ),
        ),
        id = "L3",
    ),
    GrammarSection(
        titleEn = "Past tense: ました, でした",
        titleRu = "Прошедшее время: ました, でした",
        topics = listOf(
            GrammarTopic(
                titleEn = "Polite past",
                titleRu = "Вежливое прошедшее",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "Verb stem + ました / ませんでした – did / didn't",
                        formulaRu = "Основа глагола + ました / ませんでした – сделал / не сделал",
                        examples = listOf(
                            GrammarExample("昨日、映画を見ました。", "I watched a movie yesterday.", "Вчера я смотрел фильм."),
                            GrammarExample("週末は勉強しませんでした。", "I didn't study on the weekend.", "На выходных я не занимался."),
                        ),
                    ),
                    GrammarRow(
                        formulaEn = "Noun でした / じゃなかったです – was / was not",
                        formulaRu = "Сущ. でした / じゃなかったです – был / не был",
                        examples = listOf(
                            GrammarExample("昨日は日曜日でした。", "Yesterday was Sunday.", "Вчера было воскресенье."),
                        ),
                    ),
                ),
            ),
        ),
        id = "L4",
    ),
    GrammarSection(
        titleEn = "Adjectives: い and な",
        titleRu = "Прилагательные на い и な",
        topics = listOf(
            GrammarTopic(
                titleEn = "い-adjectives",
                titleRu = "Прилагательные на い",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "い-adj. + です; negative: い → くないです",
                        formulaRu = "Прил. на い + です; отрицание: い → くないです",
                        examples = listOf(
                            GrammarExample("この本はおもしろいです。", "This book is interesting.", "Эта книга интересная."),
                            GrammarExample("今日は寒くないです。", "It isn't cold today.", "Сегодня не холодно."),
                        ),
                        noteEn = "いい is irregular: よくないです.",
                        noteRu = "いい – исключение: よくないです.",
                    ),
                    GrammarRow(
                        formulaEn = "Past: い → かったです / くなかったです",
                        formulaRu = "Прошедшее: い → かったです / くなかったです",
                        examples = listOf(
                            GrammarExample("旅行は楽しかったです。", "The trip was fun.", "Поездка была весёлой."),
                        ),
                    ),
                ),
            ),
            GrammarTopic(
                titleEn = "な-adjectives",
                titleRu = "Прилагательные на な",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "な-adj. + です; negative: じゃないです",
                        formulaRu = "Прил. на な + です; отрицание: じゃないです",
                        examples = listOf(
                            GrammarExample("この町は静かです。", "This town is quiet.", "Этот город тихий."),
                        ),
                    ),
                    GrammarRow(
                        formulaEn = "な-adj. + な + Noun",
                        formulaRu = "Прил. на な + な + сущ.",
                        examples = listOf(
                            GrammarExample("きれいな花ですね。", "What a pretty flower.", "Какой красивый цветок."),
                        ),
                    ),
                ),
            ),
        ),
        id = "L5",
    ),
    GrammarSection(
        titleEn = "て-form; 〜てください",
        titleRu = "Форма на て; 〜てください",
        topics = listOf(
            GrammarTopic(
                titleEn = "Making the て-form",
                titleRu = "Образование формы на て",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "る-verbs: る → て; う-verbs: う, つ, る → って; む, ぶ, ぬ → んで; く → いて; ぐ → いで; す → して",
                        formulaRu = "Глаголы на る: る → て; глаголы на う: う, つ, る → って; む, ぶ, ぬ → んで; く → いて; ぐ → いで; す → して",
                        examples = listOf(
                            GrammarExample("朝ご飯を食べて、学校に行きます。", "I eat breakfast and go to school.", "Я завтракаю и иду в школу."),
                        ),
                        noteEn = "Irregular: 行く → 行って, する → して, 来る → 来て.",
                        noteRu = "Исключения: 行く → 行って, する → して, 来る → 来て.",
                    ),
                ),
            ),
            GrammarTopic(
                titleEn = "〜てください – please do",
                titleRu = "〜てください – пожалуйста, сделайте",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "Verb て-form + ください",
                        formulaRu = "Глагол в форме на て + ください",
                        examples = listOf(
                            GrammarExample("ここに名前を書いてください。", "Please write your name here.", "Пожалуйста, напишите здесь своё имя."),
                            GrammarExample("もう一度言ってください。", "Please say it once more.", "Пожалуйста, скажите ещё раз."),
                        ),
                    ),
                ),
            ),
        ),
        id = "L6",
    ),
    GrammarSection(
        titleEn = "Short forms: だ, ない; particle が",
        titleRu = "Простые формы: だ, ない; частица が",
        topics = listOf(
            GrammarTopic(
                titleEn = "Plain copula だ",
                titleRu = "Простая связка だ",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "Noun だ / Noun じゃない – plain です / じゃないです",
                        formulaRu = "Сущ. だ / сущ. じゃない – простые です / じゃないです",
                        examples = listOf(
                            GrammarExample("明日は休みだ。", "Tomorrow is a day off.", "Завтра выходной."),
                            GrammarExample("あの人は先生じゃない。", "That person isn't a teacher.", "Тот человек не учитель."),
                        ),
                    ),
                ),
            ),
            GrammarTopic(
                titleEn = "ない-form",
                titleRu = "Форма на ない",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "る-verbs: る → ない; う-verbs: u → a + ない (う → わない)",
                        formulaRu = "Глаголы на る: る → ない; глаголы на う: u → a + ない (う → わない)",
                        examples = listOf(
                            GrammarExample("肉を食べない。", "I don't eat meat.", "Я не ем мясо."),
                            GrammarExample("日曜日は学校に行かない。", "I don't go to school on Sundays.", "По воскресеньям я не хожу в школу."),
                        ),
                        noteEn = "Irregular: する → しない, 来る → こない, ある → ない.",
                        noteRu = "Исключения: する → しない, 来る → こない, ある → ない.",
                    ),
                    GrammarRow(
                        formulaEn = "Verb ない-form + でください – please don't",
                        formulaRu = "Глагол в форме на ない + でください – пожалуйста, не делайте",
                        examples = listOf(
                            GrammarExample("ここで写真を撮らないでください。", "Please don't take photos here.", "Пожалуйста, не фотографируйте здесь."),
                        ),
                    ),
                ),
            ),
            GrammarTopic(
                titleEn = "は and が",
                titleRu = "は и が",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "X が Verb – X is new information or answers a question word",
                        formulaRu = "X が глагол – X – новая информация или ответ на вопросительное слово",
                        examples = listOf(
                            GrammarExample("だれが来ましたか。田中さんが来ました。", "Who came? – Ms. Tanaka did.", "Кто пришёл? – Пришла Танака."),
                        ),
                        noteEn = "A question word (だれ, なに, どれ) takes が, never は.",
                        noteRu = "Вопросительное слово (だれ, なに, どれ) берёт が, а не は.",
                    ),
                    GrammarRow(
                        formulaEn = "X は Y が 好きです – X likes Y",
                        formulaRu = "X は Y が 好きです – X любит Y",
                        examples = listOf(
                            GrammarExample("私は猫が好きです。", "I like cats.", "Я люблю кошек."),
                        ),
                    ),
                ),
            ),
        ),
        id = "L8",
    ),
    GrammarSection(
        titleEn = "〜たい: wanting to do",
        titleRu = "〜たい: хочу сделать",
        topics = listOf(
            GrammarTopic(
                titleEn = "Verb stem + たい",
                titleRu = "Основа глагола + たい",
                rows = listOf(
                    GrammarRow(
                        formulaEn = "Verb stem + たいです – I want to …",
                        formulaRu = "Основа глагола + たいです – я хочу …",
                        examples = listOf(
                            GrammarExample("日本に行きたいです。", "I want to go to Japan.", "Я хочу поехать в Японию."),
                            GrammarExample("何が食べたいですか。", "What do you want to eat?", "Что вы хотите съесть?"),
                        ),
                        noteEn = "たい conjugates like an い-adjective: たくないです, たかったです.",
                        noteRu = "たい спрягается как прилагательное на い: たくないです, たかったです.",
                    ),
                    GrammarRow(
                        formulaEn = "Verb stem + たくないです – I don't want to …",
                        formulaRu = "Основа глагола + たくないです – я не хочу …",
                        examples = listOf(
                            GrammarExample("今日は出かけたくないです。", "I don't want to go out today.", "Сегодня я не хочу никуда выходить."),
                        ),
                    ),
                ),
            ),
        ),
        id = "L11",
    ),
)
