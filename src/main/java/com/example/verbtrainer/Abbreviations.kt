/*
 * Holds a fixed table of Japanese abbreviations in six groups: three of kanji words cut down to
 * two or three characters and three of clipped katakana loanwords, each entry with readings and
 * Russian and English glosses. Every derived value comes from the single groups list, and that
 * list is built once, when the object is first used. The byShort map serves exact lookups by short
 * form through matches. The kept function compares an entry's short and full spellings to find
 * which characters of the long form survive. The scrollIndex function walks the same groups in
 * order to give an entry's position in a flat list that has one header card before each group.
 */
package com.example.verbtrainer

/**
 * Сокращения и усечённые слова, разложенные по группам: кандзи-сокращения
 * (учёба, работа и общество, транспорт и быт) и укороченные заимствования
 * катаканой (отрезан хвост, склеены начала, осталась другая часть).
 */
object Abbreviations {

    /** Тип группы сокращений. */
    enum class Kind { STUDY, SOCIETY, DAILY, CLIP_END, CLIP_JOIN, CLIP_OTHER }

    /** Группа сокращений с заголовком и вступлением. */
    data class Group(
        val kind: Kind,
        val titleRu: String,
        val titleEn: String,
        val introRu: String,
        val introEn: String,
        val items: List<Item>,
    )

    /**
     * Every entry in the table is built with positional arguments, so the parameter order must
     * stay short, reading, full, fullReading, ru, en, fullInDict, noteRu, noteEn; reordering or
     * inserting a parameter would silently shift the data. Katakana entries pass an empty
     * fullReading, and the notes default to empty when an entry has none.
     */
    data class Item(
        /** Короткое написание. */
        val short: String,
        val reading: String,
        /** Длинное написание. */
        val full: String,
        val fullReading: String,
        val ru: String,
        val en: String,
        /** Есть ли в словаре полная форма. */
        val fullInDict: Boolean = true,
        /** Примечание к слову, если есть. */
        val noteRu: String = "",
        val noteEn: String = "",
    )

    /** Общее вступление групп кандзи-сокращений. */
    private const val KANJI_INTRO_RU =
        "Из каждой части длинного слова берётся первый знак, и получается " +
        "новое слово из двух-трёх знаков. Читается оно по тем же знакам."
    /**
     * English counterpart of KANJI_INTRO_RU; the STUDY, SOCIETY and DAILY groups share this pair
     * as introEn and introRu, while the three katakana groups carry their own intro text inline.
     */
    private const val KANJI_INTRO_EN =
        "The first kanji of each part of a long word is kept, and the result " +
        "is a new word of two or three kanji, read by the same characters."

    /**
     * Six groups holding 71 entries: 11, 15, 9, 22, 11 and 3 in list order. This list must stay
     * declared above count and byShort, because object properties are initialised in declaration
     * order and both of those read groups. The order of groups and of items inside each group also
     * fixes the positions that scrollIndex returns.
     */
    val groups: List<Group> = listOf(
        // ── Блок 1: кандзи-сокращения · Учёба ────────────────────────────
        Group(
            kind = Kind.STUDY,
            titleRu = "Учёба",
            titleEn = "School and study",
            introRu = KANJI_INTRO_RU,
            introEn = KANJI_INTRO_EN,
            items = listOf(
                Item("高校", "こうこう",  "高等学校",   "こうとうがっこう",       "старшая школа",
                    "senior high school", true),
                Item("中学", "ちゅうがく", "中学校",     "ちゅうがっこう",
                    "средняя школа (7–9 класс)", "junior high school", true,
                    "Здесь отброшен последний знак, а не середина: 中学 + 校.",
                    "Here the last kanji is dropped: 中学 + 校."),
                Item("短大", "たんだい",  "短期大学",   "たんきだいがく",      "двухгодичный колледж",
                    "junior college", true),
                Item("高専", "こうせん",  "高等専門学校", "こうとうせんもんがっこう",  "технический колледж",
                    "college of technology", false),
                Item("入試", "にゅうし",  "入学試験",   "にゅうがくしけん",     "вступительный экзамен",
                    "entrance exam", true),
                Item("部活", "ぶかつ",    "部活動",     "ぶかつどう",        "школьный клуб, кружок",
                    "school club activities", true),
                Item("朝練", "あされん",  "朝練習",     "あされんしゅう",       "утренняя тренировка клуба",
                    "morning practice", false),
                Item("図工", "ずこう",    "図画工作",   "ずがこうさく",        "рисование и труд (предмет)",
                    "arts and crafts (school subject)", true),
                Item("学食", "がくしょく", "学生食堂",   "がくせいしょくどう",    "студенческая столовая",
                    "school cafeteria", true),
                Item("学割", "がくわり",  "学生割引",   "がくせいわりびき",      "студенческая скидка",
                    "student discount", true),
                Item("卒論", "そつろん",  "卒業論文",   "そつぎょうろんぶん",    "дипломная работа",
                    "graduation thesis", true),
            ),
        ),

        // ── Блок 2: кандзи-сокращения · Работа и общество ────────────────
        Group(
            kind = Kind.SOCIETY,
            titleRu = "Работа и общество",
            titleEn = "Work and society",
            introRu = KANJI_INTRO_RU,
            introEn = KANJI_INTRO_EN,
            items = listOf(
                Item("就活", "しゅうかつ", "就職活動", "しゅうしょくかつどう",
                    "поиск работы (выпускником)", "job hunting (by graduates)", true),
                Item("婚活", "こんかつ",  "結婚活動", "けっこんかつどう",
                    "поиск спутника жизни", "searching for a marriage partner", true,
                    "Слово новое, составлено по образцу 就活; отсюда и 終活 – подготовка к концу жизни.",
                    "A newer word built on the model of 就活; so is 終活, preparing for the end of life."),
                Item("産休", "さんきゅう", "出産休暇", "しゅっさんきゅうか",
                    "декретный отпуск", "maternity leave", true),
                Item("労組", "ろうそ",    "労働組合", "ろうどうくみあい",
                    "профсоюз", "labour union", true,
                    "Читается ろうそ, хотя полная форма – くみあい: у сокращения своё чтение.",
                    "Read ろうそ although the full form says くみあい: the short word has its own reading."),
                Item("春闘", "しゅんとう", "春季闘争", "しゅんきとうそう",
                    "весенняя кампания профсоюзов за зарплату", "spring wage offensive", false),
                Item("生協", "せいきょう", "生活協同組合", "せいかつきょうどうくみあい",
                    "потребительский кооператив", "consumer co-op", false),
                Item("農協", "のうきょう", "農業協同組合", "のうぎょうきょうどうくみあい",
                    "сельскохозяйственный кооператив", "agricultural co-op", false),
                Item("日銀", "にちぎん",  "日本銀行",   "にっぽんぎんこう",
                    "Банк Японии", "Bank of Japan", true),
                Item("国連", "こくれん",  "国際連合",   "こくさいれんごう",
                    "ООН", "United Nations", true),
                Item("安保", "あんぽ",    "安全保障",   "あんぜんほしょう",
                    "безопасность (государства)", "national security", true,
                    "В новостях 安保 обычно значит японо-американский договор безопасности.",
                    "In the news 安保 usually means the Japan–US Security Treaty."),
                Item("原爆", "げんばく",  "原子爆弾",   "げんしばくだん",
                    "атомная бомба", "atomic bomb", true),
                Item("原発", "げんぱつ",  "原子力発電所", "げんしりょくはつでんしょ",
                    "атомная электростанция", "nuclear power plant", false),
                Item("民放", "みんぽう",  "民間放送",   "みんかんほうそう",
                    "коммерческое ТВ и радио", "commercial broadcasting", true),
                Item("外資", "がいし",    "外国資本",   "がいこくしほん",
                    "иностранный капитал", "foreign capital", true),
                Item("入管", "にゅうかん", "出入国管理", "しゅつにゅうこくかんり",
                    "иммиграционная служба", "immigration services", true,
                    "Знак взят из середины: 出入国 → 入.",
                    "The kanji comes from the middle: 出入国 → 入."),
            ),
        ),

        // ── Блок 3: кандзи-сокращения · Транспорт и быт ───────────────────
        Group(
            kind = Kind.DAILY,
            titleRu = "Транспорт и быт",
            titleEn = "Transport and daily life",
            introRu = KANJI_INTRO_RU,
            introEn = KANJI_INTRO_EN,
            items = listOf(
                Item("特急", "とっきゅう", "特別急行",   "とくべつきゅうこう",     "экспресс",
                    "limited express", true),
                Item("準急", "じゅんきゅう", "準急行",    "じゅんきゅうこう",      "полуэкспресс",
                    "semi-express", false),
                Item("私鉄", "してつ",    "私設鉄道",   "しせつてつどう",
                    "частная железная дорога", "private railway", false),
                Item("国鉄", "こくてつ",  "日本国有鉄道", "にほんこくゆうてつどう",
                    "государственные железные дороги", "Japanese National Railways", false,
                    "В 1987 году разделены на компании JR.",
                    "Split into the JR companies in 1987."),
                Item("高速", "こうそく",  "高速道路",   "こうそくどうろ",        "скоростная автомагистраль",
                    "expressway", true,
                    "Само 高速 – «высокоскоростной»; дорогу понимают по контексту: 高速に乗る.",
                    "高速 itself means «high-speed»; the road is clear from context: 高速に乗る."),
                Item("定期", "ていき",    "定期券",     "ていきけん",          "проездной",
                    "commuter pass", true,
                    "Само 定期 – «регулярный, срочный»; проездной понимают по контексту.",
                    "定期 itself means «regular, fixed-term»; the pass is clear from context."),
                Item("携帯", "けいたい",  "携帯電話",   "けいたいでんわ",        "мобильный телефон",
                    "mobile phone", true,
                    "Само 携帯 – «носить с собой»; в смысле телефона часто пишут ケータイ.",
                    "携帯 itself means «carrying along»; for the phone it is often written ケータイ."),
                Item("駅弁", "えきべん",  "駅売り弁当", "えきうりべんとう",      "бэнто, продаваемое на вокзале",
                    "station bento", false),
                Item("化繊", "かせん",    "化学繊維",   "かがくせんい",         "синтетическое волокно",
                    "synthetic fibre", true),
            ),
        ),

        // ── Блок 4: короткие слова · Катакана · хвост ─────────────────────
        Group(
            kind = Kind.CLIP_END,
            titleRu = "Катакана: отрезан хвост",
            titleEn = "Katakana: the tail is cut",
            introRu = "Заимствование укорачивают, оставляя начало. Полная форма часто " +
                "существует, но в речи звучит длинно и книжно.",
            introEn = "The loanword is shortened by keeping its beginning. The full " +
                "form often exists but sounds long and bookish.",
            items = listOf(
                Item("テレビ",     "テレビ",     "テレビジョン",                "",
                    "телевизор, телевидение", "TV, television", true),
                Item("デパート",   "デパート",   "デパートメントストア",          "",
                    "универмаг", "department store", true),
                Item("アパート",   "アパート",   "アパートメントハウス",          "",
                    "многоквартирный дом (недорогой)", "apartment building", false),
                Item("スーパー",   "スーパー",   "スーパーマーケット",            "",
                    "супермаркет", "supermarket", true),
                Item("コンビニ",   "コンビニ",   "コンビニエンスストア",          "",
                    "круглосуточный магазин", "convenience store", true),
                Item("インフレ",   "インフレ",   "インフレーション",              "",
                    "инфляция", "inflation", true),
                Item("スト",       "スト",       "ストライキ",                   "",
                    "забастовка", "strike", true),
                Item("デモ",       "デモ",       "デモンストレーション",          "",
                    "демонстрация, митинг", "demonstration", true),
                Item("ゼミ",       "ゼミ",       "ゼミナール",                   "",
                    "семинар", "seminar", false,
                    "Источник немецкий – Seminar, отсюда ゼ, а не セ.",
                    "From German Seminar, hence ゼ rather than セ."),
                Item("センチ",     "センチ",     "センチメートル",                "",
                    "сантиметр", "centimetre", false),
                Item("キロ",       "キロ",       "キログラム",                   "",
                    "килограмм; километр", "kilogram; kilometre", true,
                    "Что именно – грамм или метр – ясно из контекста.",
                    "Whether grams or metres is clear from context."),
                Item("マイク",     "マイク",     "マイクロホン",                  "",
                    "микрофон", "microphone", false),
                Item("レジ",       "レジ",       "レジスター",                   "",
                    "касса", "cash register, checkout", true),
                Item("トイレ",     "トイレ",     "トイレット",                   "",
                    "туалет", "toilet", false),
                Item("ハンカチ",   "ハンカチ",   "ハンカチーフ",                 "",
                    "носовой платок", "handkerchief", true),
                Item("アルミ",     "アルミ",     "アルミニウム",                  "",
                    "алюминий", "aluminium", true),
                Item("ノート",     "ノート",     "ノートブック",                 "",
                    "тетрадь", "notebook", true),
                Item("アニメ",     "アニメ",     "アニメーション",                "",
                    "аниме, мультфильм", "anime, animation", true),
                Item("プロ",       "プロ",       "プロフェッショナル",            "",
                    "профессионал", "professional", true),
                Item("アマ",       "アマ",       "アマチュア",                   "",
                    "любитель", "amateur", true),
                Item("イラスト",   "イラスト",   "イラストレーション",            "",
                    "иллюстрация, рисунок", "illustration", true),
                Item("コネ",       "コネ",       "コネクション",                 "",
                    "связи, блат", "connections, pull", true),
            ),
        ),

        // ── Блок 5: короткие слова · Катакана · склеены начала ────────────
        Group(
            kind = Kind.CLIP_JOIN,
            titleRu = "Катакана: склеены начала",
            titleEn = "Katakana: beginnings joined",
            introRu = "От каждого слова составного заимствования берутся первые две " +
                "моры, и выходит слово из четырёх мор.",
            introEn = "The first two morae of each word of a compound loanword are " +
                "kept, giving a word of four morae.",
            items = listOf(
                Item("パソコン",   "パソコン",   "パーソナルコンピューター",      "",
                    "персональный компьютер", "personal computer", false),
                Item("エアコン",   "エアコン",   "エアコンディショナー",          "",
                    "кондиционер", "air conditioner", false),
                Item("リモコン",   "リモコン",   "リモートコントロール",          "",
                    "пульт дистанционного управления", "remote control", false),
                Item("ワープロ",   "ワープロ",   "ワードプロセッサー",            "",
                    "текстовый процессор", "word processor", false),
                Item("マスコミ",   "マスコミ",   "マスコミュニケーション",        "",
                    "СМИ", "mass media", false),
                Item("パトカー",   "パトカー",   "パトロールカー",               "",
                    "полицейская машина", "patrol car", true),
                Item("スマホ",     "すまほ",     "スマートフォン",               "",
                    "смартфон", "smartphone", false,
                    "フォ превратилось в ホ: в слове из четырёх мор ему нужен один знак.",
                    "フォ became ホ: a four-mora word needs a single kana here."),
                Item("ラジカセ",   "ラジカセ",   "ラジオカセットレコーダー",      "",
                    "магнитола", "radio cassette player", false),
                Item("アメフト",   "アメフト",   "アメリカンフットボール",        "",
                    "американский футбол", "American football", false),
                Item("ジーパン",   "ジーパン",   "ジーンズパンツ",                "",
                    "джинсы", "jeans", false,
                    "Полная форма – японская сборка; по-английски просто jeans.",
                    "The full form is itself made in Japan; in English simply jeans."),
                Item("サラ金",     "サラきん",   "サラリーマン金融",
                    "サラリーマンきんゆう", "кредит для служащих (ростовщики)",
                    "consumer loan company", true),
            ),
        ),

        // ── Блок 6: короткие слова · Катакана · другая часть ──────────────
        Group(
            kind = Kind.CLIP_OTHER,
            titleRu = "Катакана: оставлена другая часть",
            titleEn = "Katakana: another part is kept",
            introRu = "Иногда остаётся не начало, а конец или середина слова.",
            introEn = "Sometimes it is the end or the middle that remains, not the beginning.",
            items = listOf(
                Item("ホーム",    "ホーム",    "プラットホーム",                "",
                    "платформа, перрон", "platform", true),
                Item("ガム",      "ガム",      "チューインガム",                "",
                    "жевательная резинка", "chewing gum", true),
                Item("バイト",    "バイト",    "アルバイト",                   "",
                    "подработка", "part-time job", true,
                    "Источник немецкий – Arbeit, «работа».",
                    "From German Arbeit, «work»."),
            ),
        ),
    )

    /** Сколько всего сокращений во всех группах. */
    val count: Int = groups.sumOf { it.items.size }

    /** Карта short → item. */
    private val byShort: Map<String, Item> =
        groups.flatMap { it.items }.associateBy { it.short }

    /** Сокращение с таким коротким написанием или null. */
    fun matches(word: String): Item? = byShort[word]

    /**
     * Позиции знаков длинного слова, оставшихся в коротком. Каждый знак
     * короткого ищется в длинном после предыдущего найденного; если какой-то
     * не найден, возвращается пустое множество.
     */
    fun kept(item: Item): Set<Int> {
        // mutableSetOf keeps insertion order, and indices are only added in rising order, so
        // iterating the result gives ascending positions.
        val out = mutableSetOf<Int>()
        // Start of the next search in the full form; it only moves forward, so matches stay in
        // left-to-right order.
        var from = 0
        // Iterates Char by Char, so the comparison is per UTF-16 unit of the short spelling.
        for (ch in item.short) {
            // indexOf returns -1 when the character is absent from position from onward. For 高校 in
            // 高等学校, 高 is found at 0, and the search for 校 starts at 1 and finds it at 3.
            val idx = item.full.indexOf(ch, from)
            // A single missing character drops the whole result. For スマホ against スマートフォン, ス and マ
            // are found but the full form has no ホ, so the answer is empty. An empty short
            // spelling also gives an empty set, so callers cannot tell these two cases apart.
            if (idx < 0) return emptySet()
            // Each found index is distinct from earlier ones because the search always resumes
            // past the previous hit.
            out.add(idx)
            // Stepping one past the hit means that a repeated character in the short form must
            // match a later occurrence in the full form, not the same one.
            from = idx + 1
        }
        // Worked results: 入管 in 出入国管理 gives {1, 3}; ホーム in プラットホーム gives {4, 5, 6}; サラ金 in
        // サラリーマン金融 gives {0, 1, 6}.
        return out
    }

    /**
     * Позиция карточки сокращения в списке, где перед каждой группой стоит
     * её заголовок. Ноль — такого сокращения нет.
     */
    fun scrollIndex(word: String): Int {
        // Counting starts at 1 and each group's header is counted before its items, so the first
        // group's header sits at 1 and 高校, its first item, is returned as 2.
        var i = 1
        // Groups are walked in the same order as the list, so the returned position depends on
        // that order. After the 11 STUDY items (2 to 12), the next header takes 13, and 就活 comes
        // back as 14.
        for (g in groups) {
            i++ // заголовочная карточка группы
            for (item in g.items) {
                // An exact string comparison on short, so only the short spelling is matched. If
                // two entries shared a short spelling, this would return the earlier one, while
                // byShort, built with associateBy, would keep the later one.
                if (item.short == word) return i
                // Advanced only after a failed comparison, so each item takes exactly one
                // position.
                i++
            }
        }
        // Every real card position is at least 2, so 0 cannot collide with a found entry and can
        // safely mean that the word is not in the table.
        return 0
    }
}
