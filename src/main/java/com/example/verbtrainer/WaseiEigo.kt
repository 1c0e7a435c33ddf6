/*
 * Holds a fixed two-language catalogue of Japanese words that look English, sorted into four
 * groups, and answers lookups on it. Each Group carries Russian and English titles and intros plus
 * an ordered list of Word entries. The groups list is the single source for everything else: the
 * lookup map and the total are derived from it once, when the object is initialised. matches finds
 * an entry by its exact Japanese spelling through that map. scrollIndex walks the same list in
 * order to give a row position in a flat layout of one top header, then each group's header
 * followed by its words. All properties are vals holding read-only lists and a map, so nothing
 * changes after initialisation.
 */
package com.example.verbtrainer

/**
 * 和製英語 – японские слова, похожие на английские, в четырёх группах:
 *  – сложение: английских кусков такого сочетания не существует, в Англии такое "слово" не поймут;
 *  – смещение: английское слово есть, но значит другое;
 *  – обрезание: TV, remote, air conditioner;
 *  – не из английского: слова из португальского, голландского, немецкого и других языков.
 */
object WaseiEigo {

    /**
     * Tags each Group with one of four values, and groups uses them in declaration order MADE,
     * SHIFT, SHORT, OTHER. Nothing in this object ties a kind to exactly one group, reads its
     * ordinal or branches on it. A group's position in the listing, and so in scrollIndex,
     * therefore comes from its place in groups, not from its Kind. Reordering the enum moves no
     * rows, and a new value here changes nothing else in this object.
     */
    enum class Kind { MADE, SHIFT, SHORT, OTHER }

    /**
     * One catalogue entry, and every entry below is built positionally, so the argument order is
     * word, source, jaRu, jaEn, enRu, enEn, noteRu, noteEn. All eight fields are Strings, so two
     * swapped arguments still compile and quietly put Russian text into an English field or the
     * reverse. word is the Japanese spelling and the only key that matches and scrollIndex
     * compare. The ja pair gives the Japanese meaning and the en pair says what English uses
     * instead. Entries with a remark pass both notes together; the others stop after six arguments
     * and keep both defaults.
     */
    data class Word(
        val word: String,
        val source: String,
        val jaRu: String,
        val jaEn: String,
        val enRu: String,
        val enEn: String,
        val noteRu: String = "",
        val noteEn: String = ""
    )

    /**
     * A titled section: its kind, a Russian and an English title and intro, and its words in
     * display order. That order matters, because scrollIndex counts rows by walking it, so moving
     * an entry within or between groups changes the index it returns and those of the entries
     * after it. Several intros are two literals joined with +, sometimes in the middle of a word
     * (англи + йском), and only the joined string is stored. An edit has to keep the two halves
     * meeting exactly, with spacing on the correct side.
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
     * The whole catalogue in display order: 30 entries built from English parts, 26 whose English
     * word means something else, 10 clipped forms and 14 taken from other languages, 80 in all. It
     * must stay above byWord and count, because Kotlin runs an object's property initialisers in
     * textual order, and those two read groups while being built. source is a single String with
     * no Russian and English pair. In the last group it holds Russian language abbreviations such
     * as порт. or нидерл., unlike the English pieces used in the first three groups.
     */
    val groups: List<Group> = listOf(
        Group(
            kind = Kind.MADE,
            titleRu = "Собрано в Японии",
            titleEn = "Assembled in Japan",
            introRu = "Слово составлено из английских кусков в самой Японии – в англи" +
                "йском такого сочетания нет, и на слух его не узнают.",
            introEn = "The word was put together from English pieces in Japan – no s" +
                "uch combination exists in English, and it will not be recognised.",
            words = listOf(
                Word("サラリーマン", "salary + man", "служащий на окладе, офисный работник",
                    "salaried office worker",
                    "по-английски – office worker, company employee",
                    "in English: office worker, company employee"),
                Word("ガソリンスタンド", "gasoline + stand", "заправка", "petrol station",
                    "по-английски – gas station (США), petrol station (Британия)",
                    "in English: gas station (US), petrol station (UK)"),
                Word("ボールペン", "ball + pen", "шариковая ручка", "ballpoint pen",
                    "по-английски – ballpoint pen; «ball pen» отрезано в Японии",
                    "in English: ballpoint pen; «ball pen» is the Japanese shortening"),
                Word("シャープペンシル", "sharp + pencil", "механический карандаш",
                    "mechanical pencil",
                    "по-английски – mechanical pencil; в разговоре слово сокращают до シャーペン",
                    "in English: mechanical pencil; usually shortened to シャーペン",
                    "Название пошло от карандаша Eversharp – то есть от торговой марки.",
                    "The name comes from the Eversharp pencil – a trademark."),
                Word("オートバイ", "auto + bi(cycle)", "мотоцикл", "motorcycle",
                    "по-английски – motorcycle; autobike не говорят",
                    "in English: motorcycle; «autobike» is not used"),
                Word("ノートパソコン", "note + personal computer", "ноутбук", "laptop",
                    "по-английски – laptop; notebook тоже есть, но реже",
                    "in English: laptop; «notebook» exists but is rarer"),
                Word("ガードマン", "guard + man", "охранник", "security guard",
                    "по-английски – security guard", "in English: security guard"),
                Word("ゴールデンウィーク", "golden + week",
                    "неделя праздников в начале мая", "the run of holidays in early May",
                    "в английском праздничной «золотой недели» нет вовсе",
                    "English has no «golden week» holiday at all",
                    "Название придумали в японском кинопрокате в 1950-х – по неделе, когда сборы были самыми высокими.",
                    "Coined by Japanese cinemas in the 1950s, after the week with the highest box office."),
                Word("キャッチボール", "catch + ball", "перебрасываться мячом",
                    "playing catch", "по-английски – to play catch",
                    "in English: to play catch",
                    "В переносном смысле – обмен репликами: 話のキャッチボール.",
                    "Figuratively, a back-and-forth conversation: 話のキャッチボール."),
                Word("ジェットコースター", "jet + coaster", "американские горки",
                    "roller coaster", "по-английски – roller coaster",
                    "in English: roller coaster"),
                Word("ショーウィンドウ", "show + window", "витрина магазина",
                    "shop window", "по-английски обычно shop window, display window",
                    "in English: shop window, display window"),
                Word("ハッピーエンド", "happy + end", "счастливый конец", "happy ending",
                    "по-английски – happy ending, с -ing",
                    "in English: happy ending, with -ing"),
                Word("オーダーメイド", "order + made", "сделанный на заказ",
                    "made to order", "по-английски – made-to-order, custom-made",
                    "in English: made-to-order, custom-made",
                    "Готовое, не на заказ, – レディーメイド (ready-made).",
                    "The opposite is レディーメイド (ready-made)."),
                Word("アフターサービス", "after + service", "обслуживание после покупки, гарантия",
                    "after-sales support",
                    "по-английски – after-sales service, customer support",
                    "in English: after-sales service, customer support"),
                Word("ナイター", "night + -er", "вечерний матч под прожекторами",
                    "a night game", "по-английски – night game", "in English: night game"),
                Word("ワイシャツ", "white + shirt", "рубашка с воротником",
                    "a dress shirt", "по-английски – dress shirt, и цвет уже не важен",
                    "in English: dress shirt, and the colour no longer matters",
                    "Слово пришло, когда такие рубашки были только белыми; теперь ワイシャツ бывает любого цвета.",
                    "It arrived when such shirts were only white; today a ワイシャツ can be any colour."),
                Word("ジーパン", "jeans + pants", "джинсы", "jeans",
                    "по-английски – jeans; говорят и デニム", "in English: jeans; デニム is also used"),
                Word("シルバーシート", "silver + seat",
                    "места для пожилых и инвалидов", "priority seats",
                    "по-английски – priority seat", "in English: priority seat",
                    "«Серебряный» здесь – о пожилых; тот же образ в シルバー人材センター.",
                    "«Silver» here means elderly, as in シルバー人材センター."),
                Word("ホッチキス", "Hotchkiss", "степлер", "stapler",
                    "по-английски – stapler", "in English: stapler",
                    "От фамилии на первых ввезённых аппаратах – то есть от марки, а не от английского слова.",
                    "From the name on the first imported machines – a brand, not an English word."),
                Word("ベビーカー", "baby + car", "детская коляска", "a baby stroller",
                    "по-английски – stroller, pram; baby car звучит как «машинка для младенца»",
                    "in English: stroller, pram; «baby car» sounds like a toy car"),
                Word("キーホルダー", "key + holder", "брелок для ключей", "a keychain",
                    "по-английски – keychain, key ring", "in English: keychain, key ring"),
                Word("マイペース", "my + pace", "в своём темпе, по-своему",
                    "at one's own pace, in one's own way",
                    "по-английски – at my own pace; просто my pace так не говорят",
                    "in English: at my own pace; «my pace» alone is not said",
                    "Бывает и упрёком: человек, который не оглядывается на других.",
                    "Can be a reproach: someone who ignores everyone else."),
                Word("コインランドリー", "coin + laundry", "прачечная самообслуживания",
                    "a coin laundry",
                    "по-английски – laundromat (США), launderette (Британия)",
                    "in English: laundromat (US), launderette (UK)"),
                Word("スキンシップ", "skin + -ship", "телесный контакт, объятия",
                    "physical affection, touching",
                    "по-английски – physical contact, physical affection; skinship не слово",
                    "in English: physical contact, physical affection; «skinship» is not a word"),
                Word("フロントガラス", "front + glass", "лобовое стекло", "a windshield",
                    "по-английски – windshield (США), windscreen (Британия)",
                    "in English: windshield (US), windscreen (UK)"),
                Word("バックミラー", "back + mirror", "зеркало заднего вида",
                    "a rearview mirror", "по-английски – rearview mirror",
                    "in English: rearview mirror"),
                Word("モーニングコール", "morning + call", "звонок-будильник в гостинице",
                    "a hotel wake-up call", "по-английски – wake-up call",
                    "in English: wake-up call"),
                Word("マイカー", "my + car", "собственная машина", "one's own car",
                    "по-английски – my own car, a private car",
                    "in English: my own car, a private car"),
                Word("マイホーム", "my + home", "собственный дом", "a home of one's own",
                    "по-английски – my own home; my home звучит как просто «мой дом»",
                    "in English: a home of my own; «my home» is just where you live"),
                Word("ガッツポーズ", "guts + pose", "победный жест сжатым кулаком",
                    "a triumphant fist pump", "по-английски – fist pump",
                    "in English: fist pump")
            )
        ),
        Group(
            kind = Kind.SHIFT,
            titleRu = "Смысл разошёлся",
            titleEn = "The meaning drifted",
            introRu = "Слово в английском есть, но значит другое. Это самая частая ловушка:" +
                " ошибку не слышно, её замечают только по недоумению собеседника.",
            introEn = "The English word exists but means something else. This is the commonest" +
                " trap: nothing sounds wrong, you only notice by the puzzled look.",
            words = listOf(
                Word("マンション", "mansion", "многоквартирный дом, обычно бетонный",
                    "a concrete apartment building",
                    "mansion – это особняк, большой богатый дом",
                    "«mansion» is a large stately house"),
                Word("アパート", "apartment", "недорогой малоэтажный дом с квартирами",
                    "a low-rise, cheaper apartment house",
                    "apartment – это сама квартира, а не дом",
                    "«apartment» is the flat itself, not the building",
                    "Разница с マンション – в доме: アパート обычно деревянный и в два этажа.",
                    "The difference from マンション is the building: アパート is usually two storeys and wooden."),
                Word("ストーブ", "stove", "обогреватель", "a space heater",
                    "stove – кухонная плита", "«stove» is the kitchen cooker"),
                Word("スマート", "smart", "стройный, подтянутый", "slim, trim",
                    "smart – умный (а в Британии ещё и нарядный)",
                    "«smart» means clever (and, in Britain, well-dressed)"),
                Word("ナイーブ", "naive", "чуткий, ранимый – обычно без осуждения",
                    "sensitive, delicate – usually neutral",
                    "naive – простодушный, с оттенком «неопытный, недалёкий»",
                    "«naive» implies inexperienced, a bit foolish"),
                Word("クレーム", "claim", "жалоба покупателя", "a customer complaint",
                    "claim – утверждение или требование, а жалоба – complaint",
                    "«claim» is an assertion or demand; a complaint is «complaint»",
                    "Отсюда クレーマー – человек, который вечно жалуется.",
                    "Hence クレーマー – a habitual complainer."),
                Word("バイキング", "Viking", "шведский стол", "a buffet",
                    "по-английски – buffet; Viking это викинг",
                    "in English: buffet; a «Viking» is the seafarer",
                    "Название пошло от ресторана «Imperial Viking» в Токио.",
                    "Named after the Imperial Viking restaurant in Tokyo."),
                Word("ユニーク", "unique", "забавный, необычный", "quirky, unusual",
                    "unique – единственный в своём роде", "«unique» means one of a kind"),
                Word("サービス", "service", "обслуживание – и «бесплатно, за счёт заведения»",
                    "service – and «free of charge»",
                    "service такого значения не имеет: бесплатное – free, on the house",
                    "«service» has no such sense: free, on the house",
                    "これはサービスです – «это от нас, бесплатно».",
                    "これはサービスです – «this one is on us»."),
                Word("ダイエット", "diet", "похудение", "losing weight",
                    "diet – это рацион вообще, в том числе здоровый",
                    "«diet» is what one eats in general"),
                Word("トランプ", "trump", "игральные карты", "playing cards",
                    "trump – козырь; карты – playing cards",
                    "«trump» is the trump suit; cards are «playing cards»"),
                Word("カンニング", "cunning", "списывание на экзамене", "cheating in an exam",
                    "cunning – хитрый; списывание – cheating",
                    "«cunning» means crafty; copying is «cheating»"),
                Word("ミス", "miss", "ошибка, оплошность", "a mistake",
                    "miss – промах, «не попал»; ошибка – mistake, error",
                    "«miss» is a failure to hit; an error is «mistake»",
                    "ミスをする – «совершить ошибку», о работе и документах.",
                    "ミスをする – to make a mistake, typically at work."),
                Word("ピンチ", "pinch", "трудное положение, кризис", "a tight spot",
                    "pinch – щипок; в английском «in a pinch» значит «в крайнем случае»",
                    "«pinch» is a squeeze; «in a pinch» means «if need be»"),
                Word("ビル", "building", "многоэтажное здание", "a multi-storey building",
                    "bill – счёт или законопроект, и это ДРУГОЕ слово",
                    "«bill» is an invoice or a draft law – a different word entirely",
                    "Сокращено от building, но звучит как bill – отсюда путаница.",
                    "Shortened from «building» but sounds like «bill» – hence the confusion."),
                Word("クーラー", "cooler", "кондиционер на охлаждение", "an air conditioner (cooling)",
                    "cooler – сумка-холодильник", "a «cooler» is an insulated box for drinks"),
                Word("ハンドル", "handle", "руль", "a steering wheel",
                    "handle – ручка, за которую берутся", "«handle» is a grip you hold"),
                Word("トレーナー", "trainer", "толстовка – и тренер", "a sweatshirt – and a trainer",
                    "sweatshirt; trainers по-британски – кроссовки",
                    "«sweatshirt»; British «trainers» are sports shoes"),
                Word("タレント", "talent", "теле- и эстрадный артист", "a TV personality",
                    "talent – способность, дарование", "«talent» is an ability"),
                Word("ミシン", "machine", "швейная машина", "a sewing machine",
                    "machine – машина вообще", "«machine» is any machine",
                    "Из «sewing machine» осталась вторая половина, и та переиначена.",
                    "Only the second half of «sewing machine» survived, reshaped."),
                Word("ホーム", "platform", "перрон на вокзале", "a station platform",
                    "home – дом; перрон это platform",
                    "«home» is where you live; a platform is «platform»",
                    "Из プラットホーム осталась вторая половина – и совпала с «home».",
                    "Shortened from プラットホーム – and it collided with «home»."),
                Word("レンジ", "range", "плита, чаще микроволновка (電子レンジ)",
                    "a cooker, usually a microwave",
                    "range – диапазон; кухонная плита так зовётся лишь изредка",
                    "«range» is a span; only rarely a kitchen cooker"),
                Word("コンセント", "concentric plug", "розетка в стене", "a wall socket",
                    "по-английски – outlet (США), socket (Британия); consent – согласие",
                    "in English: outlet (US), socket (UK); «consent» means agreement",
                    "Вилку при этом называют プラグ.",
                    "The plug itself is プラグ."),
                Word("テンション", "tension", "настроение, воодушевление",
                    "spirits, excitement",
                    "tension – напряжение, нервозность; テンションが高い – «весёлый, на подъёме»",
                    "«tension» is stress; テンションが高い means «in high spirits»"),
                Word("リフォーム", "reform", "ремонт дома, переделка одежды",
                    "renovating a house, altering clothes",
                    "reform – реформа, исправление; ремонт по-английски renovation",
                    "«reform» means reforming something; for a house it is «renovation»"),
                Word("マンツーマン", "man-to-man", "один на один – об уроке, занятии",
                    "one-on-one (lessons, tutoring)",
                    "man-to-man – «откровенно, по-мужски» или опека в спорте; урок – one-on-one",
                    "«man-to-man» is a frank talk or sports marking; a lesson is «one-on-one»")
            )
        ),
        Group(
            kind = Kind.SHORT,
            titleRu = "Обрезано до четырёх мор",
            titleEn = "Clipped to four morae",
            introRu = "Длинное заимствование японский обрезает – чаще всего до четырёх мор." +
                " Само слово английское, а вот сокращение японское, и по-английски его не поймут.",
            introEn = "Japanese clips long loanwords, usually to four morae. The word is" +
                " English, the clipping is not – and it will not be understood.",
            words = listOf(
                Word("パソコン", "personal computer", "персональный компьютер",
                    "a personal computer", "по-английски – PC, computer",
                    "in English: PC, computer"),
                Word("リモコン", "remote control", "пульт", "a remote",
                    "по-английски – remote, remote control", "in English: remote, remote control"),
                Word("エアコン", "air conditioner", "кондиционер", "an air conditioner",
                    "по-английски – AC, air conditioning", "in English: AC, air conditioning"),
                Word("コンビニ", "convenience store", "круглосуточный магазин у дома",
                    "a convenience store", "по-английски сокращают иначе: convenience store, corner shop",
                    "English shortens it differently: convenience store, corner shop"),
                Word("スマホ", "smart phone", "смартфон", "a smartphone",
                    "по-английски – smartphone, phone", "in English: smartphone, phone"),
                Word("テレビ", "television", "телевизор и телевидение",
                    "a TV set, television", "по-английски – TV", "in English: TV"),
                Word("アニメ", "animation", "мультипликация",
                    "animation", "английское anime вернулось обратно уже в узком смысле – «японская анимация»",
                    "English borrowed «anime» back, but only for Japanese animation"),
                Word("リストラ", "restructuring", "сокращение штата", "laying staff off",
                    "по-английски – layoffs; restructuring это перестройка компании вообще",
                    "in English: layoffs; «restructuring» is broader"),
                Word("ワープロ", "word processor", "текстовый редактор, печатная машина с экраном",
                    "a word processor", "по-английски – word processor",
                    "in English: word processor"),
                Word("デパート", "department store", "универмаг", "a department store",
                    "по-английски так не сокращают – department store целиком",
                    "English does not clip it: «department store» in full")
            )
        ),
        Group(
            kind = Kind.OTHER,
            titleRu = "Не из английского",
            titleEn = "Not from English",
            introRu = "Похоже на английское, а пришло из другого языка – чаще всего португальского," +
                " голландского или немецкого. Английское слово тут не поможет.",
            introEn = "It looks English but came from another language – usually Portuguese, " +
                "Dutch or German. The English word will not help.",
            words = listOf(
                Word("パン", "порт. pão", "хлеб", "bread", "англ. pan – это сковорода",
                    "English «pan» is a frying pan"),
                Word("アルバイト", "нем. Arbeit", "подработка", "a part-time job",
                    "по-немецки Arbeit – работа вообще; по-английски – part-time job",
                    "German «Arbeit» is work in general; English: part-time job",
                    "Сокращают до バイト; отсюда и глагол バイトする.",
                    "Clipped to バイト, hence the verb バイトする."),
                Word("ズボン", "фр. jupon", "брюки", "trousers",
                    "по-английски – trousers, pants", "in English: trousers, pants",
                    "Происхождение спорное: то ли от французского jupon, то ли звукоподражание тому, как в брюки влезают.",
                    "The origin is debated: French «jupon», or the swishing sound of putting them on."),
                Word("コップ", "нидерл. kop", "стакан", "a drinking glass",
                    "англ. cup – это чашка, а стакан – glass",
                    "English «cup» has a handle; a glass is «glass»"),
                Word("テンポ", "ит. tempo", "темп", "tempo",
                    "в английском tempo тоже есть, но только о музыке",
                    "English has «tempo» too, but mostly about music"),
                Word("ランドセル", "нидерл. ransel", "школьный ранец младшеклассника",
                    "a schoolchild's satchel",
                    "по-английски – (school) satchel, backpack",
                    "in English: satchel, backpack"),
                Word("イクラ", "рус. икра", "красная икра", "salmon roe",
                    "по-английски – salmon roe; икра осетра – キャビア",
                    "in English: salmon roe; sturgeon caviar is キャビア"),
                Word("ノルマ", "рус. норма", "план, задание на день", "a quota, a target",
                    "по-английски – quota, target", "in English: quota, target"),
                Word("カステラ", "порт. (pão de) Castella", "бисквит кастелла",
                    "castella sponge cake", "название значит «хлеб из Кастилии»",
                    "the name means «bread from Castile»"),
                Word("ピーマン", "фр. piment", "сладкий зелёный перец", "green bell pepper",
                    "по-английски – bell pepper, capsicum", "in English: bell pepper, capsicum"),
                Word("ガラス", "нидерл. glas", "стекло как материал", "glass as a material",
                    "стакан при этом – コップ или グラス", "a drinking glass is コップ or グラス"),
                Word("コーヒー", "нидерл. koffie", "кофе", "coffee",
                    "английское coffee дало бы カフィー – звучание выдаёт голландский",
                    "English «coffee» would give カフィー – the sound betrays Dutch"),
                Word("タバコ", "порт. tabaco", "табак, сигареты", "tobacco, cigarettes",
                    "по-английски – cigarettes; пишут и 煙草, и たばこ",
                    "in English: cigarettes; written 煙草 or たばこ too"),
                Word("かるた", "порт. carta", "японские игральные карты (karuta)",
                    "Japanese playing cards (karuta)",
                    "carta – по-португальски «карта, письмо»; пишут и カルタ",
                    "Portuguese «carta», a card or letter; also written カルタ")
            )
        )
    )

    /**
     * Flattens every group into pairs of spelling to (group, word), so matches needs one hash
     * lookup instead of scanning up to 80 entries. toMap keeps the last pair for a repeated key.
     * If the same spelling were listed in two groups, matches would report the later group while
     * scrollIndex, which stops at the first hit, would point at the earlier one, and the map would
     * hold fewer keys than count. The map is built once, at initialisation, from the read-only
     * groups list.
     */
    private val byWord: Map<String, Pair<Group, Word>> = groups.flatMap { group ->
        group.words.map { it.word to (group to it) }
    }.toMap()

    /**
     * Total entries across all groups, summed once at initialisation: 30 + 26 + 10 + 14 = 80 for
     * the lists above. Because it is derived from groups, it follows any added or removed entry
     * without a manual update. Headers are not included. The flat layout that scrollIndex
     * describes has count + 1 top header + one header per group rows, here 80 + 1 + 4 = 85, at
     * positions 0 to 84.
     */
    val count: Int = groups.sumOf { it.words.size }

    /**
     * Finds an entry by exact string equality on its Japanese spelling and returns its group
     * together with the entry, or null when no entry has that spelling. No normalisation happens,
     * so a different script, a shortened form or extra whitespace misses. カルタ returns null
     * although the かるた entry mentions it in its notes, and シャーペン misses although シャープペンシル names
     * it. This is the call that tells an absent word apart, since scrollIndex answers 0 for it.
     */
    fun matches(word: String): Pair<Group, Word>? = byWord[word]

    /**
     * Позиция слова в общем списке: первым идёт заголовок, затем у каждой группы
     * свой заголовок и её слова. Если слова нет, возвращает 0.
     */
    fun scrollIndex(word: String): Int {
        // Position 0 is the top header, so counting starts at 1, the row of the first group's
        // header. Each later increment stands for exactly one row of the layout described above.
        // Any change to that layout, such as an extra header or a per-group footer, needs a
        // matching change in this walk, or every returned index shifts.
        var i = 1
        // Walks groups in declared order instead of using byWord, because the answer depends on
        // how many rows come before the word, which the map does not record. The cost is linear in
        // the number of rows, at most 85 comparisons for the current data. Each call repeats the
        // walk from the start.
        for (group in groups) {
            // Steps over the current group's header row, so i now names that group's first word.
            // Trace: for the first group i goes from 1 to 2, and サラリーマン, its first entry, is found
            // at 2. That group ends with i at 32, the second group's header takes 32, and マンション is
            // returned as 33.
            i++
            for (w in group.words) {
                // Returns at the first matching entry, so the earliest occurrence in listing order
                // wins if a spelling ever appeared twice. Later groups land as follows: the third
                // group's header is at 59 and its words at 60 to 69, so パソコン gives 60 and デパート 69.
                // The last group's header is at 70, so パン gives 71 and かるた, the final entry, 84.
                if (w.word == word) return i
                // Counts a word that did not match, once per such entry. After a full group
                // without a hit, i has grown by that group's size plus the one header step above.
                // That is why the next group's header always sits right after the previous group's
                // last word.
                i++
            }
        }
        // Reached only after every entry has been compared without a match, for example for an
        // empty string or a spelling missing from the catalogue. The result 0 is the same position
        // as the top header. A caller that needs to know whether the word exists can check
        // matches, which returns null in that case.
        return 0
    }
}
