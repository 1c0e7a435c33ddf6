/*
 * Holds a fixed, bilingual (Russian and English) set of kanji groups whose members share a kana
 * reading but differ in meaning. Each group carries that reading, short glosses and a note on how
 * to choose between its kanji, plus members that each have glosses and one example sentence with
 * translations. Callers read the whole set through groups and count, or look up one kanji word
 * with matches. All of it is built once inside the object and nothing changes it afterwards. The
 * order in which groups are declared is the order that groups returns and that matches scans.
 */
package com.example.verbtrainer

// Kanji that share a kun reading but differ in meaning (同訓異字), grouped by reading.
object IjiDoukun {

    /**
     * Shorthand that passes its seven strings straight to IjiMember in the same order and checks
     * none of them. It keeps each row of DATA on one line. In the rows below, the fourth value is
     * a Japanese sentence with kana readings in full-width parentheses after the kanji. The fifth
     * is the member's form as it appears in that sentence once those readings are dropped: for
     * example, 合わ from この服（ふく）はサイズが合（あ）わない。, or 代えて from 命（いのち）に代（か）えても守（まも）る。. The last two are
     * the Russian and English translations.
     */
    private fun m(w: String, ru: String, en: String, jp: String, em: String, exru: String, exen: String) =
        IjiMember(w, ru, en, jp, em, exru, exen)

    /**
     * Built once, when the object is first initialised, and never reassigned. Each IjiGroup gets
     * seven values in order: a group label, the shared kana reading, a Russian gloss, an English
     * gloss, a Russian note, an English note and the member list. The label equals the reading
     * except in the two かえる groups, where 変 and 帰 are appended ("かえる·変", "かえる·帰") so the two stay
     * apart despite the same reading. There are 24 groups and 75 members in all. Group sizes run
     * from 2 (for example なおす) to 5 (たつ), and no first value passed to m repeats anywhere in the
     * list.
     */
    private val DATA = listOf(
        IjiGroup("はかる", "はかる", "измерять; замышлять", "to measure; to plan",
            "Выбор зависит от того, ЧТО меряют: время – 計る, длину и температуру – 測る, вес и объём – 量る. 図る – не мерить, а добиваться, замышлять.",
            "The choice depends on WHAT is measured: time – 計る, length and temperature – 測る, weight and volume – 量る. 図る is not measuring but planning, aiming at.",
            listOf(
                m("計る", "время, число", "time, count", "時間（じかん）を計（はか）る。", "計る", "Засечь время.", "To time something."),
                m("測る", "длина, высота, глубина, температура", "length, height, depth, temperature", "部屋（へや）の広（ひろ）さを測（はか）る。", "測る", "Измерить размеры комнаты.", "To measure the size of a room."),
                m("量る", "вес, объём", "weight, volume", "体重（たいじゅう）を量（はか）る。", "量る", "Взвеситься.", "To weigh oneself."),
                m("図る", "замышлять, добиваться", "to plan, to aim at", "問題（もんだい）の解決（かいけつ）を図（はか）る。", "図る", "Добиваться решения проблемы.", "To seek a solution to the problem.")
            )),
        IjiGroup("あう", "あう", "встречать; подходить; попадать", "to meet; to fit; to encounter",
            "会う – с человеком, по договорённости или случайно. 合う – совпадать, подходить. 遭う – попасть в неприятность: аварию, дождь, беду.",
            "会う – with a person. 合う – to match, to fit. 遭う – to run into something unpleasant: an accident, rain, trouble.",
            listOf(
                m("会う", "встретиться с человеком", "to meet a person", "駅（えき）で友達（ともだち）に会（あ）う。", "会う", "Встретиться с другом на станции.", "To meet a friend at the station."),
                m("合う", "подходить, совпадать", "to fit, to match", "この服（ふく）はサイズが合（あ）わない。", "合わ", "Эта одежда не подходит по размеру.", "These clothes don't fit."),
                m("遭う", "попасть в беду", "to encounter trouble", "交通事故（こうつうじこ）に遭（あ）う。", "遭う", "Попасть в аварию.", "To be in a traffic accident.")
            )),
        IjiGroup("かえる·変", "かえる", "менять", "to change",
            "変える – изменить сам предмет. 代える – поставить одно на место другого (роль). 替える – сменить на новое такое же. 換える – обменять одно на другое. 替える и 換える часто взаимозаменяемы. То же правило у かわる: 変わる / 代わる / 替わる / 換わる.",
            "変える – to change the thing itself. 代える – to put one in place of another (role). 替える – to replace with a new one of the same kind. 換える – to exchange one for another. 替える and 換える often overlap. The same goes for かわる.",
            listOf(
                m("変える", "изменить", "to alter", "予定（よてい）を変（か）える。", "変える", "Изменить планы.", "To change plans."),
                m("代える", "заменить собой, вместо", "to substitute", "命（いのち）に代（か）えても守（まも）る。", "代えて", "Защитить даже ценой жизни.", "To protect even at the cost of one's life."),
                m("替える", "сменить на новое", "to replace with a new one", "電池（でんち）を新（あたら）しいのに替（か）える。", "替える", "Поменять батарейку на новую.", "To replace the battery with a new one."),
                m("換える", "обменять", "to exchange", "円（えん）をドルに換（か）える。", "換える", "Обменять иены на доллары.", "To exchange yen for dollars.")
            )),
        IjiGroup("かえる·帰", "かえる", "возвращаться", "to return",
            "帰る – человек возвращается туда, где его место: домой, на родину. 返る – вещь или состояние возвращается обратно.",
            "帰る – a person goes back where they belong: home, their country. 返る – a thing or a state comes back.",
            listOf(
                m("帰る", "вернуться домой", "to go home", "六時（ろくじ）に家（いえ）に帰（かえ）る。", "帰る", "Вернуться домой в шесть.", "To go home at six."),
                m("返る", "вернуться обратно (о вещи)", "to be returned", "貸（か）した本（ほん）が返（かえ）ってきた。", "返って", "Одолженная книга вернулась.", "The book I lent came back.")
            )),
        IjiGroup("とる", "とる", "брать", "to take",
            "取る – общее «брать». Остальные сужают смысл: 採る – набирать людей, собирать растения; 捕る – ловить живое; 撮る – снимать на камеру.",
            "取る is the general \"take\". The others narrow it: 採る – to hire, to gather plants; 捕る – to catch animals; 撮る – to shoot with a camera.",
            listOf(
                m("取る", "взять, передать", "to take, to pass", "塩（しお）を取（と）ってください。", "取って", "Передайте, пожалуйста, соль.", "Please pass the salt."),
                m("採る", "набирать, собирать", "to hire, to gather", "新（あたら）しい社員（しゃいん）を採（と）る。", "採る", "Набрать новых сотрудников.", "To hire new employees."),
                m("捕る", "ловить", "to catch", "網（あみ）で魚（さかな）を捕（と）る。", "捕る", "Ловить рыбу сетью.", "To catch fish with a net."),
                m("撮る", "фотографировать", "to photograph", "写真（しゃしん）を撮（と）る。", "撮る", "Сфотографировать.", "To take a photo.")
            )),
        IjiGroup("あつい", "あつい", "жаркий; горячий; толстый", "hot; thick",
            "暑い – о погоде и воздухе (пара – 寒い). 熱い – о предмете на ощупь и о чувствах (пара – 冷たい). 厚い – о толщине (пара – 薄い).",
            "暑い – about weather and air (opposite 寒い). 熱い – about something to the touch or feelings (opposite 冷たい). 厚い – about thickness (opposite 薄い).",
            listOf(
                m("暑い", "жарко (погода)", "hot (weather)", "今日（きょう）は暑（あつ）い。", "暑い", "Сегодня жарко.", "It's hot today."),
                m("熱い", "горячий (на ощупь)", "hot (to the touch)", "お茶（ちゃ）が熱（あつ）い。", "熱い", "Чай горячий.", "The tea is hot."),
                m("厚い", "толстый", "thick", "厚（あつ）い本（ほん）を読（よ）む。", "厚い", "Читать толстую книгу.", "To read a thick book.")
            )),
        IjiGroup("みる", "みる", "смотреть", "to see",
            "見る – общее. 観る – смотреть зрелище (фильм, спектакль). 診る – осматривать как врач. 看る – присматривать за больным. Три последних в быту часто пишут 見る.",
            "見る is the general word. 観る – to watch a show. 診る – to examine as a doctor. 看る – to look after the sick. In daily writing the last three are often 見る.",
            listOf(
                m("見る", "смотреть, видеть", "to see, to look", "テレビを見（み）る。", "見る", "Смотреть телевизор.", "To watch TV."),
                m("観る", "смотреть зрелище", "to watch a show", "映画（えいが）を観（み）る。", "観る", "Смотреть фильм.", "To watch a film."),
                m("診る", "осматривать (врач)", "to examine (doctor)", "医者（いしゃ）に診（み）てもらう。", "診て", "Показаться врачу.", "To see a doctor."),
                m("看る", "ухаживать за больным", "to nurse", "病気（びょうき）の母（はは）を看（み）る。", "看る", "Ухаживать за больной мамой.", "To look after my sick mother.")
            )),
        IjiGroup("きく", "きく", "слышать; действовать", "to hear; to work",
            "聞く – слышать и спрашивать. 聴く – слушать внимательно (музыку, лекцию). 効く – оказывать действие (лекарство). 利く – работать, срабатывать (気が利く).",
            "聞く – to hear and to ask. 聴く – to listen closely. 効く – to be effective (medicine). 利く – to function (気が利く – to be thoughtful).",
            listOf(
                m("聞く", "слышать; спрашивать", "to hear; to ask", "駅（えき）への道（みち）を聞（き）く。", "聞く", "Спросить дорогу к станции.", "To ask the way to the station."),
                m("聴く", "слушать внимательно", "to listen", "音楽（おんがく）を聴（き）く。", "聴く", "Слушать музыку.", "To listen to music."),
                m("効く", "действовать (о средстве)", "to take effect", "この薬（くすり）はよく効（き）く。", "効く", "Это лекарство хорошо помогает.", "This medicine works well."),
                m("利く", "срабатывать, быть сообразительным", "to function, to be sharp", "彼（かれ）はよく気（き）が利（き）く。", "利く", "Он очень предупредительный.", "He is very thoughtful.")
            )),
        IjiGroup("つく", "つく", "прикрепляться; прибывать", "to stick; to arrive",
            "付く – прикрепиться, появиться на чём-то. 着く – прибыть, дойти. 就く – вступить в должность, приняться за дело. 点く – загореться, включиться (часто каной).",
            "付く – to stick, to appear on something. 着く – to arrive. 就く – to take up a post. 点く – to light up, to switch on (often in kana).",
            listOf(
                m("付く", "прилипнуть, появиться на", "to stick to", "シャツにしみが付（つ）いた。", "付いた", "На рубашке появилось пятно.", "There's a stain on my shirt."),
                m("着く", "прибыть", "to arrive", "電車（でんしゃ）が駅（えき）に着（つ）いた。", "着いた", "Поезд прибыл на станцию.", "The train arrived at the station."),
                m("就く", "вступить (в должность)", "to take up (a post)", "新（あたら）しい仕事（しごと）に就（つ）く。", "就く", "Приступить к новой работе.", "To start a new job."),
                m("点く", "загореться, включиться", "to light up", "部屋（へや）の電気（でんき）が点（つ）いた。", "点いた", "В комнате зажёгся свет.", "The light in the room came on.")
            )),
        IjiGroup("あける", "あける", "открывать; светать; освобождать", "to open; to dawn; to empty",
            "開ける – открыть то, что было закрыто. 明ける – закончиться (ночь, год, сезон дождей). 空ける – освободить место или время.",
            "開ける – to open what was closed. 明ける – to end (night, year, rainy season). 空ける – to make space or time free.",
            listOf(
                m("開ける", "открыть", "to open", "窓（まど）を開（あ）ける。", "開ける", "Открыть окно.", "To open the window."),
                m("明ける", "наступить, закончиться (ночь, год)", "to dawn, to end", "夜（よ）が明（あ）ける。", "明ける", "Светает.", "Day breaks."),
                m("空ける", "освободить", "to vacate", "お年寄（としよ）りに席（せき）を空（あ）ける。", "空ける", "Уступить место пожилому человеку.", "To give up one's seat to an elderly person.")
            )),
        IjiGroup("うつす", "うつす", "копировать; отражать; переносить", "to copy; to reflect; to move",
            "写す – переписать, скопировать, сфотографировать. 映す – отразить, показать на экране. 移す – переместить в другое место.",
            "写す – to copy, to photograph. 映す – to reflect, to project on a screen. 移す – to move to another place.",
            listOf(
                m("写す", "переписать, скопировать", "to copy", "黒板（こくばん）の字（じ）をノートに写（うつ）す。", "写す", "Переписать с доски в тетрадь.", "To copy the board into a notebook."),
                m("映す", "отразить, показать", "to reflect, to project", "鏡（かがみ）に顔（かお）を映（うつ）す。", "映す", "Посмотреться в зеркало.", "To look at one's face in a mirror."),
                m("移す", "переместить", "to move", "机（つくえ）を窓（まど）のそばに移（うつ）す。", "移す", "Передвинуть стол к окну.", "To move the desk next to the window.")
            )),
        IjiGroup("おさめる", "おさめる", "получать; платить; управлять", "to obtain; to pay; to govern",
            "収める – получить результат, поместить внутрь. 納める – сдать, уплатить. 治める – управлять, усмирить. 修める – освоить (науку, искусство).",
            "収める – to obtain a result, to put inside. 納める – to pay, to deliver. 治める – to govern, to calm. 修める – to master (a study, an art).",
            listOf(
                m("収める", "добиться, поместить", "to achieve, to put in", "大成功（だいせいこう）を収（おさ）める。", "収める", "Добиться большого успеха.", "To achieve great success."),
                m("納める", "уплатить, сдать", "to pay", "税金（ぜいきん）を納（おさ）める。", "納める", "Платить налоги.", "To pay taxes."),
                m("治める", "управлять", "to govern", "国（くに）を治（おさ）める。", "治める", "Управлять страной.", "To rule a country."),
                m("修める", "освоить", "to master", "学問（がくもん）を修（おさ）める。", "修める", "Овладеть наукой.", "To master a field of study.")
            )),
        IjiGroup("すすめる", "すすめる", "продвигать; советовать", "to advance; to advise",
            "進める – двигать вперёд. 勧める – советовать, приглашать сделать. 薦める – рекомендовать кого-то или что-то как подходящее.",
            "進める – to move forward. 勧める – to advise, to invite to do. 薦める – to recommend someone or something as suitable.",
            listOf(
                m("進める", "продвигать", "to advance", "計画（けいかく）を進（すす）める。", "進める", "Продвигать план.", "To move a plan forward."),
                m("勧める", "советовать", "to advise", "医者（いしゃ）が運動（うんどう）を勧（すす）める。", "勧める", "Врач советует двигаться.", "The doctor recommends exercise."),
                m("薦める", "рекомендовать (кандидата)", "to recommend (someone)", "彼（かれ）を委員長（いいんちょう）に薦（すす）める。", "薦める", "Рекомендовать его в председатели.", "To recommend him as chairman.")
            )),
        IjiGroup("たつ", "たつ", "стоять; проходить; прерывать", "to stand; to pass; to cut off",
            "立つ – встать, стоять. 建つ – о постройке. 経つ – о времени. 断つ – прервать, отказаться. 絶つ – оборвать насовсем (связь, жизнь).",
            "立つ – to stand. 建つ – about a building. 経つ – about time. 断つ – to cut, to give up. 絶つ – to sever for good (ties, life).",
            listOf(
                m("立つ", "стоять, встать", "to stand", "ドアの前（まえ）に立（た）つ。", "立つ", "Стоять у двери.", "To stand at the door."),
                m("建つ", "быть построенным", "to be built", "駅前（えきまえ）に新（あたら）しいビルが建（た）った。", "建った", "У станции построили новое здание.", "A new building went up by the station."),
                m("経つ", "проходить (о времени)", "to pass (time)", "日本（にほん）に来（き）て一年（いちねん）が経（た）った。", "経った", "Прошёл год с тех пор, как я приехал в Японию.", "A year has passed since I came to Japan."),
                m("断つ", "прервать, отказаться", "to give up", "お酒（さけ）を断（た）つ。", "断つ", "Бросить пить.", "To give up drinking."),
                m("絶つ", "оборвать насовсем", "to sever", "連絡（れんらく）を絶（た）つ。", "絶つ", "Прервать всякую связь.", "To cut off contact.")
            )),
        IjiGroup("つとめる", "つとめる", "служить; стараться", "to work; to strive",
            "勤める – работать в организации. 努める – прилагать усилия. 務める – исполнять роль или обязанность.",
            "勤める – to work for an organization. 努める – to make an effort. 務める – to serve in a role.",
            listOf(
                m("勤める", "работать где-то", "to be employed", "銀行（ぎんこう）に勤（つと）める。", "勤める", "Работать в банке.", "To work at a bank."),
                m("努める", "стараться", "to strive", "問題（もんだい）の解決（かいけつ）に努（つと）める。", "努める", "Стараться решить проблему.", "To work hard to solve a problem."),
                m("務める", "исполнять роль", "to serve as", "会議（かいぎ）の司会（しかい）を務（つと）める。", "務める", "Вести собрание.", "To chair the meeting.")
            )),
        IjiGroup("なおす", "なおす", "исправлять; лечить", "to fix; to cure",
            "直す – исправить, починить вещь или ошибку. 治す – вылечить болезнь или рану.",
            "直す – to fix a thing or a mistake. 治す – to cure an illness or injury.",
            listOf(
                m("直す", "исправить, починить", "to fix", "壊（こわ）れた時計（とけい）を直（なお）す。", "直す", "Починить сломанные часы.", "To repair a broken watch."),
                m("治す", "вылечить", "to cure", "早（はや）く風邪（かぜ）を治（なお）したい。", "治したい", "Хочу поскорее вылечить простуду.", "I want to get over my cold quickly.")
            )),
        IjiGroup("のぼる", "のぼる", "подниматься", "to go up",
            "上る – подниматься вообще (лестница, река вверх, число). 登る – взбираться (гора, дерево). 昇る – восходить (солнце), продвигаться по службе.",
            "上る – to go up in general (stairs, upstream, numbers). 登る – to climb (a mountain, a tree). 昇る – to rise (the sun), to be promoted.",
            listOf(
                m("上る", "подниматься", "to go up", "階段（かいだん）を上（のぼ）る。", "上る", "Подниматься по лестнице.", "To go up the stairs."),
                m("登る", "взбираться", "to climb", "富士山（ふじさん）に登（のぼ）る。", "登る", "Подняться на Фудзи.", "To climb Mount Fuji."),
                m("昇る", "восходить", "to rise", "東（ひがし）から太陽（たいよう）が昇（のぼ）る。", "昇る", "Солнце восходит на востоке.", "The sun rises in the east.")
            )),
        IjiGroup("はやい", "はやい", "ранний; быстрый", "early; fast",
            "早い – о времени: рано, раньше срока. 速い – о скорости движения.",
            "早い – about time: early, before the usual time. 速い – about speed.",
            listOf(
                m("早い", "рано", "early", "朝（あさ）早（はや）く起（お）きる。", "早く", "Встать рано утром.", "To get up early in the morning."),
                m("速い", "быстро", "fast", "新幹線（しんかんせん）はとても速（はや）い。", "速い", "Синкансэн очень быстрый.", "The shinkansen is very fast.")
            )),
        IjiGroup("やさしい", "やさしい", "добрый; лёгкий", "kind; easy",
            "優しい – о человеке и отношении: добрый, мягкий. 易しい – о задаче: несложный (пара – 難しい).",
            "優しい – about a person: kind, gentle. 易しい – about a task: easy (opposite 難しい).",
            listOf(
                m("優しい", "добрый", "kind", "田中（たなか）先生（せんせい）はとても優（やさ）しい。", "優しい", "Учитель Танака очень добрый.", "Mr. Tanaka is very kind."),
                m("易しい", "лёгкий, несложный", "easy", "この問題（もんだい）は易（やさ）しい。", "易しい", "Эта задача лёгкая.", "This question is easy.")
            )),
        IjiGroup("かたい", "かたい", "твёрдый", "hard",
            "固い – прочный, крепко держится (узел, решение). 硬い – жёсткий материал (пара – 軟らかい). 堅い – надёжный, основательный (работа, человек).",
            "固い – firm, tightly held (a knot, a resolve). 硬い – hard material. 堅い – solid, reliable (a job, a person).",
            listOf(
                m("固い", "крепкий, твёрдый (решение)", "firm", "固（かた）い約束（やくそく）をする。", "固い", "Дать твёрдое обещание.", "To make a firm promise."),
                m("硬い", "жёсткий (материал)", "hard (material)", "この肉（にく）は硬（かた）い。", "硬い", "Это мясо жёсткое.", "This meat is tough."),
                m("堅い", "надёжный, солидный", "solid, steady", "堅（かた）い仕事（しごと）に就（つ）く。", "堅い", "Устроиться на надёжную работу.", "To get a steady job.")
            )),
        IjiGroup("おくる", "おくる", "отправлять; дарить", "to send; to give",
            "送る – отправить, проводить. 贈る – подарить, вручить (подарок, награду).",
            "送る – to send, to see off. 贈る – to give as a gift, to award.",
            listOf(
                m("送る", "отправить", "to send", "友達（ともだち）に手紙（てがみ）を送（おく）る。", "送る", "Отправить письмо другу.", "To send a letter to a friend."),
                m("贈る", "подарить", "to give (a gift)", "母（はは）の日（ひ）に花（はな）を贈（おく）る。", "贈る", "Подарить цветы на День матери.", "To give flowers on Mother's Day.")
            )),
        IjiGroup("あたたかい", "あたたかい", "тёплый", "warm",
            "暖かい – о погоде и помещении (пара – 寒い). 温かい – о предмете, еде и о душевном тепле (пара – 冷たい).",
            "暖かい – about weather and rooms (opposite 寒い). 温かい – about things, food and warm feelings (opposite 冷たい).",
            listOf(
                m("暖かい", "тёплый (погода)", "warm (weather)", "今日（きょう）は暖（あたた）かい。", "暖かい", "Сегодня тепло.", "It's warm today."),
                m("温かい", "тёплый (предмет, чувства)", "warm (thing, feelings)", "温（あたた）かいスープを飲（の）む。", "温かい", "Есть горячий суп.", "To have some warm soup.")
            )),
        IjiGroup("しめる", "しめる", "закрывать; затягивать", "to close; to tighten",
            "閉める – закрыть (дверь, окно, магазин). 締める – затянуть, туго завязать. 絞める – сдавить (горло).",
            "閉める – to close (a door, a shop). 締める – to tighten, to tie firmly. 絞める – to squeeze (the neck).",
            listOf(
                m("閉める", "закрыть", "to close", "ドアを閉（し）める。", "閉める", "Закрыть дверь.", "To close the door."),
                m("締める", "затянуть, завязать", "to tighten", "ネクタイを締（し）める。", "締める", "Завязать галстук.", "To put on a tie."),
                m("絞める", "сдавить", "to strangle", "首（くび）を絞（し）める。", "絞める", "Сдавить горло.", "To strangle.")
            )),
        IjiGroup("はなす", "はなす", "говорить; отделять; отпускать", "to speak; to separate; to release",
            "話す – говорить. 離す – отделить, отодвинуть (расстояние). 放す – отпустить на свободу, выпустить из рук.",
            "話す – to speak. 離す – to separate, to put distance between. 放す – to let go, to set free.",
            listOf(
                m("話す", "говорить", "to speak", "日本語（にほんご）で話（はな）す。", "話す", "Говорить по-японски.", "To speak in Japanese."),
                m("離す", "отодвинуть, отделить", "to separate", "机（つくえ）を壁（かべ）から離（はな）す。", "離す", "Отодвинуть стол от стены.", "To move the desk away from the wall."),
                m("放す", "отпустить", "to release", "釣（つ）った魚（さかな）を川（かわ）に放（はな）す。", "放す", "Отпустить пойманную рыбу в реку.", "To release a caught fish into the river.")
            ))
    )

    /**
     * Returns the same DATA reference on every call rather than a copy, typed as a read-only List.
     * Callers see the groups in declaration order, starting with はかる and ending with はなす.
     */
    val groups: List<IjiGroup> get() = DATA

    /**
     * Counts groups, not members. With the data above this is 24, although the groups hold 75
     * members between them.
     */
    val count: Int get() = DATA.size

    // At most one pair per group: the first member whose word matches.
    fun matches(word: String): List<Pair<IjiGroup, IjiMember>> {
        // Collects hits in the order they are found, which follows the order of groups in DATA. If
        // nothing matches, the list comes back empty rather than null.
        val results = ArrayList<Pair<IjiGroup, IjiMember>>()
        // Visits every group, because a word may belong to any of them. This is a linear scan over
        // 24 groups and their 75 members, with no index behind it.
        for (g in DATA) {
            // Checks the members one after another, in the order they are listed inside the group.
            for (member in g.members) {
                // Whole-string equality with no normalisation. A query for 治す does not hit the
                // member 治める in the おさめる group, and then hits 治す in the なおす group. A kana reading
                // such as はかる, or an inflected form such as 測って, finds nothing unless a member's
                // word is exactly that string.
                if (member.word == word) {
                    // Keeps the group next to the member. This lets the caller reach the shared
                    // reading and the group's notes without searching a second time.
                    results.add(Pair(g, member))
                    // Leaves only this group's inner loop and continues with the next group.
                    // Without it, a group that listed the same word twice would produce two pairs.
                    break
                }
            }
        }
        // Holds at most one pair per group. Since no first value given to m repeats across groups,
        // a query that equals one of them gets back exactly one pair.
        return results
    }
}
