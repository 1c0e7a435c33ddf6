/*
 * Holds a fixed catalogue of conversational words in seven groups, built once when the object is
 * first accessed and never changed afterwards. Each Word pairs the form shown to the user with a
 * base written form and a kana reading, one register tag, and Russian and English glosses. Each
 * Group wraps an ordered word list with a string id and bilingual titles and intros. Word works
 * out a reading for its shown form on demand, and count adds up the words across every group on
 * each read.
 */
package com.example.verbtrainer

/**
 * Colloquial Japanese words grouped by their role in conversation, each tagged with
 * the speech register it belongs to.
 */
object LiveSpeech {

    /**
     * Every word in the catalogue carries exactly one of these three values, and all three are
     * used. Nothing in this object orders or compares them, so a new value only needs words tagged
     * with it.
     */
    enum class Register { ANY, FRIENDS, SLANG }

    /**
     * The shown form can differ from the written form in two ways: it can use other script for the
     * same word (shown "すごく" with word "凄く"), or it can add kana to the word (shown "的な" with word
     * "的"). The reading always belongs to word, not to shown. Readings use hiragana even when
     * shown is katakana ("マジ" is read "まじ"). The generated equals and hashCode use only the six
     * constructor fields, so shownReading plays no part in comparing words.
     */
    data class Word(
        val shown: String,      // form displayed to the user
        val word: String,       // written form of the word
        val reading: String,    // kana reading of the word
        val reg: Register,
        val ru: String,
        val en: String
    ) {
        /** Reading of [shown] when it contains kanji, keeping any kana that follows [word]; null for pure kana. */
        val shownReading: String?
            get() = if (shown.any { isKanjiLike(it) })
                /**
                 * When shown starts with word, the kana after that prefix is added to the reading.
                 * For shown "的な", word "的" and reading "てき", the result is "てき" + "な" = "てきな".
                 * When shown equals word, as with "本当に", removePrefix leaves "" and the result is
                 * just "ほんとうに". When shown contains a character that isKanjiLike accepts but does
                 * not start with word, the plain reading is returned and the rest of shown is not
                 * added. Pure-kana shown forms such as "まじで" never get here and produce null, so
                 * their reading field is not used by this property.
                 */
                if (shown.startsWith(word)) reading + shown.removePrefix(word) else reading
            else null
    }

    /**
     * The id is a short key such as "boost" or "aizuchi". Every id in the shown data is different,
     * but nothing here checks that ids are unique. titleRu/titleEn and introRu/introEn are
     * parallel Russian and English texts, and words keeps its order as written.
     */
    data class Group(
        val id: String,
        val titleRu: String, val titleEn: String,
        val introRu: String, val introEn: String,
        val words: List<Word>
    )

    /**
     * The list order is the order in which groups are declared: boost, react, filler, soft,
     * aizuchi, link, ritual. Within each group, words keep the order written below. The group
     * sizes are 12, 16, 11, 11, 11, 11 and 6. A word is identified only by where it sits, so the
     * same written form could appear in two groups without any error.
     */
    val groups: List<Group> = listOf(
        Group(
            id = "boost", titleRu = "Усилители", titleEn = "Intensifiers",
            introRu = "Слова, которыми «очень» говорят в жизни. Учебное とても в разговоре звучит книжно.",
            introEn = "How people actually say “very”. Textbook とても sounds bookish in conversation.",
            words = listOf(
                Word("めっちゃ", "めっちゃ", "めっちゃ", Register.FRIENDS, "очень, жутко", "really, super"),
                Word("めちゃくちゃ", "めちゃくちゃ", "めちゃくちゃ", Register.FRIENDS, "страшно, до ужаса; бардак", "extremely; a mess"),
                Word("超", "超", "ちょう", Register.FRIENDS, "супер-, сверх-", "super-, ultra-"),
                Word("すごく", "凄く", "すごく", Register.ANY, "очень", "very"),
                Word("マジ", "マジ", "まじ", Register.SLANG, "реально, всерьёз", "seriously, totally"),
                Word("ガチ", "がち", "がち", Register.SLANG, "по-настоящему, всерьёз", "for real"),
                Word("かなり", "かなり", "かなり", Register.ANY, "довольно сильно", "quite, considerably"),
                Word("結構", "結構", "けっこう", Register.ANY, "вполне, неплохо так", "fairly, quite"),
                Word("本当に", "本当に", "ほんとうに", Register.ANY, "правда, действительно", "really, truly"),
                Word("全然", "全然", "ぜんぜん", Register.FRIENDS, "совсем; вполне (全然大丈夫)", "not at all; totally"),
                Word("激", "激", "げき", Register.FRIENDS, "сверх-: 激安, 激辛", "super-: 激安, 激辛"),
                Word("鬼", "鬼", "おに", Register.SLANG, "дико, жутко: 鬼かわいい", "insanely: 鬼かわいい")
            )
        ),
        Group(
            id = "react", titleRu = "Реакции и оценки", titleEn = "Reactions",
            introRu = "Короткие слова-реакции: ими отвечают на новость, еду, фильм, человека.",
            introEn = "Short reaction words for news, food, films and people.",
            words = listOf(
                Word("やばい", "やばい", "やばい", Register.FRIENDS, "ужас! / офигенно!", "awful! / amazing!"),
                Word("まじで", "マジで", "まじで", Register.SLANG, "серьёзно? правда?", "seriously? for real?"),
                Word("うそ", "嘘", "うそ", Register.FRIENDS, "да ладно! не может быть", "no way!"),
                Word("最高", "最高", "さいこう", Register.ANY, "супер, лучше всех", "the best"),
                Word("最悪", "最悪", "さいあく", Register.ANY, "хуже некуда", "the worst"),
                Word("微妙", "微妙", "びみょう", Register.FRIENDS, "так себе, сомнительно", "meh, iffy"),
                Word("ウケる", "ウケる", "うける", Register.SLANG, "смешно, ржу", "hilarious"),
                Word("えぐい", "えぐい", "えぐい", Register.SLANG, "жесть, слишком", "intense, brutal"),
                Word("うざい", "うざい", "うざい", Register.SLANG, "бесит, достало", "annoying"),
                Word("きもい", "きもい", "きもい", Register.SLANG, "мерзко, фу", "gross, creepy"),
                Word("だるい", "だるい", "だるい", Register.FRIENDS, "лень, тяжко", "tired, sluggish"),
                Word("ダサい", "ダサい", "ダサい", Register.FRIENDS, "отстойно, немодно", "lame, uncool"),
                Word("かわいい", "かわいい", "かわいい", Register.ANY, "мило", "cute"),
                Word("いいね", "いいね", "いいね", Register.FRIENDS, "классно, нравится", "nice, I like it"),
                Word("すげー", "すげー", "すげー", Register.SLANG, "ого! круто!", "wow! awesome!"),
                Word("残念", "残念", "ざんねん", Register.ANY, "жаль, обидно", "too bad")
            )
        ),
        Group(
            id = "filler", titleRu = "Заполнители пауз", titleEn = "Fillers",
            introRu = "Ими заполняют паузу, пока подбирают слово. Без них речь звучит как зачитанная.",
            introEn = "They fill the pause while you look for a word. Without them speech sounds read aloud.",
            words = listOf(
                Word("なんか", "なんか", "なんか", Register.FRIENDS, "как-то, типа", "kind of, like"),
                Word("えっと", "えっと", "えっと", Register.ANY, "э-э, так…", "um, let me see"),
                Word("あの", "あの", "あの", Register.ANY, "э-э, простите…", "um, excuse me…"),
                Word("その", "その", "その", Register.ANY, "ну, это самое…", "well, that…"),
                Word("まあ", "まあ", "まあ", Register.ANY, "ну, в общем", "well"),
                Word("ほら", "ほら", "ほら", Register.FRIENDS, "вот, смотри; помнишь?", "look; you know"),
                Word("っていうか", "って言うか", "っていうか", Register.FRIENDS, "вернее; вообще-то", "I mean; actually"),
                Word("なんていうか", "なんていうか", "なんていうか", Register.FRIENDS, "как бы сказать", "how should I put it"),
                Word("みたいな", "みたいな", "みたいな", Register.SLANG, "типа, вроде того", "like, sort of"),
                Word("的な", "的", "てき", Register.SLANG, "что-то вроде", "something like"),
                Word("とか", "とか", "とか", Register.FRIENDS, "типа, или там", "and stuff, or something")
            )
        ),
        Group(
            id = "soft", titleRu = "Смягчители", titleEn = "Softeners",
            introRu = "Японец не любит говорить прямо: эти слова делают «нет» и «да» мягче.",
            introEn = "Japanese avoids being blunt: these words soften both “no” and “yes”.",
            words = listOf(
                Word("ちょっと", "ちょっと", "ちょっと", Register.ANY, "немного; вежливое «нет»", "a little; a polite “no”"),
                Word("一応", "一応", "いちおう", Register.ANY, "на всякий случай; вроде как", "just in case; sort of"),
                Word("とりあえず", "とりあえず", "とりあえず", Register.ANY, "пока что, для начала", "for now, to start with"),
                Word("多分", "多分", "たぶん", Register.ANY, "наверное", "probably"),
                Word("かも", "かも", "かも", Register.FRIENDS, "может быть", "maybe"),
                Word("別に", "別に", "べつに", Register.FRIENDS, "да ничего; мне всё равно", "not really; whatever"),
                Word("まあまあ", "まあまあ", "まあまあ", Register.ANY, "так себе, неплохо", "so-so, not bad"),
                Word("なんとなく", "なんとなく", "なんとなく", Register.ANY, "как-то так, без причины", "somehow, for no reason"),
                Word("適当", "適当", "てきとう", Register.FRIENDS, "кое-как; как попало", "whatever, sloppy"),
                Word("大丈夫", "大丈夫", "だいじょうぶ", Register.ANY, "«нет, спасибо»", "“no, thanks”"),
                Word("一緒", "一緒", "いっしょ", Register.FRIENDS, "одно и то же", "the same")
            )
        ),
        Group(
            id = "aizuchi", titleRu = "Поддакивание", titleEn = "Back-channelling",
            introRu = "相槌 – короткие отклики, которыми показывают, что слушают. Молчащий собеседник для японца звучит как не слушающий.",
            introEn = "相槌 – short responses showing you are listening. A silent listener sounds like one who is not listening.",
            words = listOf(
                Word("うん", "うん", "うん", Register.FRIENDS, "угу, да", "yeah, uh-huh"),
                Word("そうそう", "そうそう", "そうそう", Register.FRIENDS, "да-да, вот именно", "yes, exactly"),
                Word("なるほど", "なるほど", "なるほど", Register.ANY, "понятно, вон оно что", "I see"),
                Word("だよね", "だよね", "だよね", Register.FRIENDS, "правда же, согласен", "right?, I agree"),
                Word("そっか", "そっか", "そっか", Register.FRIENDS, "а, вот как", "oh, I see"),
                Word("へー", "へー", "へー", Register.FRIENDS, "ого, надо же", "huh, really"),
                Word("たしかに", "確かに", "たしかに", Register.ANY, "и правда", "true, indeed"),
                Word("それな", "それな", "それな", Register.SLANG, "вот-вот, точно", "exactly, so true"),
                Word("わかる", "わかる", "わかる", Register.FRIENDS, "понимаю; сам так же", "I know, same here"),
                Word("ね", "ね", "ね", Register.FRIENDS, "правда?", "right?"),
                Word("ほんと", "本当", "ほんと", Register.FRIENDS, "правда?", "really?")
            )
        ),
        Group(
            id = "link", titleRu = "Связки в речи", titleEn = "Spoken connectors",
            introRu = "Ими начинают реплику и сшивают рассказ. В письменной речи их заменяют союзы.",
            introEn = "They open a reply and stitch a story together. Writing uses conjunctions instead.",
            words = listOf(
                Word("でも", "でも", "でも", Register.ANY, "но", "but"),
                Word("だって", "だって", "だって", Register.FRIENDS, "ну так ведь; потому что", "but, because"),
                Word("じゃあ", "じゃあ", "じゃあ", Register.FRIENDS, "ну тогда", "well then"),
                Word("で", "で", "で", Register.FRIENDS, "и?; так вот", "so?, and then"),
                Word("それで", "それで", "それで", Register.ANY, "и потом; и что?", "and then; so?"),
                Word("あと", "後", "あと", Register.FRIENDS, "а ещё", "also, and"),
                Word("やっぱり", "やっぱり", "やっぱり", Register.ANY, "всё-таки; так и знал", "after all; as expected"),
                Word("やっぱ", "やっぱ", "やっぱ", Register.FRIENDS, "всё-таки (короче)", "after all (short)"),
                Word("結局", "結局", "けっきょく", Register.ANY, "в итоге", "in the end"),
                Word("ちなみに", "因みに", "ちなみに", Register.ANY, "кстати", "by the way"),
                Word("要するに", "要するに", "ようするに", Register.ANY, "короче говоря", "in short")
            )
        ),
        Group(
            id = "ritual", titleRu = "Бытовые формулы", titleEn = "Everyday formulas",
            introRu = "Ритуальные слова, которые звучат десятки раз в день.",
            introEn = "Ritual words you hear dozens of times a day.",
            words = listOf(
                Word("お疲れ", "お疲れ", "おつかれ", Register.FRIENDS, "спасибо за работу; пока", "good work; see you"),
                Word("よろしく", "よろしく", "よろしく", Register.FRIENDS, "рассчитываю на тебя", "I'm counting on you"),
                Word("どうも", "どうも", "どうも", Register.ANY, "спасибо; здравствуйте", "thanks; hi"),
                Word("ごめん", "ごめん", "ごめん", Register.FRIENDS, "прости", "sorry"),
                Word("すみません", "すみません", "すみません", Register.ANY, "извините; спасибо", "excuse me; thank you"),
                Word("ありがと", "ありがと", "ありがと", Register.FRIENDS, "спасибо", "thanks")
            )
        )
    )

    /**
     * Recomputed on every access by adding up each group's word list size. With the data above,
     * that is 12 + 16 + 11 + 11 + 11 + 11 + 6 = 78. An empty group adds 0, and an empty groups
     * list would give 0. Any change to groups changes the total without further edits here.
     */
    val count: Int get() = groups.sumOf { it.words.size }
}
