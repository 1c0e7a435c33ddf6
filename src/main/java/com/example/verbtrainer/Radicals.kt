/*
 * Holds a fixed table of kanji radicals and looks them up by character. Each radical has a kana
 * reading, Russian and English meanings, optional variant forms and an optional position label in
 * Russian and English. Entries in raw are built through the helper R, and list then numbers them
 * from 1 in the order they appear. byChar and byVariant are built from list once, when the object
 * is first used. of tries the main-character map first and then the variant map. Kotlin
 * initializes object properties top to bottom, so raw must stay above list, and list must stay
 * above both maps, or the later ones would read a property that is not yet set.
 */
package com.example.verbtrainer

/**
 * 214 радикала канси
 */
object Radicals {

    /**
     * R exists so that each entry needs only the character, reading and two meanings, with named
     * arguments for the rest. Missing variants default to an empty list, missing positions to
     * empty strings, and isStroke to false. It always passes 0 as the number, and list replaces
     * that with the entry's position. Mark a radical with isStroke = true only when it is a bare
     * stroke; in this table that is 丨, 丶, 丿 and 亅.
     */
    private fun R(char: String, reading: String, ru: String, en: String,
                  variants: List<String> = emptyList(),
                  positionRu: String = "", positionEn: String = "",
                  isStroke: Boolean = false) =
        Radical(0, char, reading, ru, en, variants, positionRu, positionEn, isStroke)

    /**
     * The order of this list decides every radical's number, because list assigns number = index +
     * 1. For example 一 at index 0 becomes 1, and 人 at index 8 becomes 9. Inserting, removing or
     * moving an entry shifts the number of every entry after it. Variants listed here also compete
     * in byVariant by this order. Only the variants parameter feeds the variant lookup; position
     * strings play no part in lookup.
     */
    private val raw = listOf(
        R("一","いち","один; черта","one; horizontal stroke"),
        R("丨","たてぼう","вертикальная черта","vertical stroke", isStroke=true),
        R("丶","てん","точка","dot", isStroke=true),
        R("丿","の","откидная черта","sweeping stroke", isStroke=true),
        R("乙","おつ","второй знак цикла; изгиб","second; bending", variants=listOf("⺄")),
        R("亅","はねぼう","крюк","hook", isStroke=true),
        R("二","に","два","two"),
        R("亠","なべぶた","крышка","lid", positionRu="сверху", positionEn="top"),
        R("人","ひと","человек","person", variants=listOf("亻")),
        R("儿","にんにょう","ноги человека","human legs", positionRu="снизу", positionEn="bottom"),
        R("入","いる","входить","enter"),
        R("八","はち","восемь; делить","eight; divide"),
        R("冂","まきがまえ","рама, пределы","open frame", positionRu="обрамление", positionEn="enclosure"),
        R("冖","わかんむり","покров","cover", positionRu="сверху", positionEn="top"),
        R("冫","にすい","лёд","ice", positionRu="слева", positionEn="left"),
        R("几","つくえ","столик, подставка","table"),
        R("凵","うけばこ","открытый короб","open box", positionRu="обрамление", positionEn="enclosure"),
        R("刀","かたな","нож, меч","knife, sword", variants=listOf("刂")),
        R("力","ちから","сила, усилие","power, effort"),
        R("勹","つつみがまえ","обхват, обёртка","wrap", positionRu="обрамление", positionEn="enclosure"),
        R("匕","さじのひ","ложка; сидящий человек","spoon; seated person"),
        R("匚","はこがまえ","короб","box", positionRu="обрамление", positionEn="enclosure"),
        R("匸","かくしがまえ","укрытие","hiding enclosure", positionRu="обрамление", positionEn="enclosure"),
        R("十","じゅう","десять","ten"),
        R("卜","ぼくのと","гадание","divination"),
        R("卩","ふしづくり","печать; человек на коленях","seal; kneeling person", positionRu="справа", positionEn="right"),
        R("厂","がんだれ","обрыв, утёс","cliff", positionRu="навес", positionEn="hanging"),
        R("厶","む","частное, своё","private, self"),
        R("又","また","рука; снова","hand; again"),
        R("口","くち","рот; отверстие","mouth; opening"),
        R("囗","くにがまえ","ограда, граница","enclosure", positionRu="обрамление", positionEn="enclosure"),
        R("土","つち","земля, почва","earth, soil"),
        R("士","さむらい","воин, муж; учёный","warrior; scholar"),
        R("夂","ふゆがしら","идти следом","to follow, come after"),
        R("夊","すいにょう","идти медленно","go slowly"),
        R("夕","ゆうべ","вечер","evening"),
        R("大","だい","большой","big"),
        R("女","おんな","женщина","woman"),
        R("子","こ","ребёнок","child"),
        R("宀","うかんむり","крыша, дом","roof, house", positionRu="сверху", positionEn="top"),
        R("寸","すん","сун (мера); мера, рука","sun (unit); measure, hand"),
        R("小","しょう","малый","small", variants=listOf("⺌","⺍")),
        R("尢","まげあし","хромой","lame"),
        R("尸","しかばね","тело, останки","corpse, body", positionRu="навес", positionEn="hanging"),
        R("屮","てつ","росток","sprout"),
        R("山","やま","гора","mountain"),
        R("巛","まがりがわ","река, поток","river, stream"),
        R("工","たくみ","работа, ремесло","work, craft"),
        R("己","おのれ","сам, свой","oneself"),
        R("巾","はば","ткань, полотнище","cloth"),
        R("干","かん","сухой; щит","dry; shield"),
        R("幺","いとがしら","тонкая нить; малый","thin thread; tiny"),
        R("广","まだれ","навес, строение","shelter, building", positionRu="навес", positionEn="hanging"),
        R("廴","えんにょう","протяжённость","extension", positionRu="охват", positionEn="wrap"),
        R("廾","にじゅうあし","две руки","two hands", variants=listOf("廿"), positionRu="снизу", positionEn="bottom"),
        R("弋","しきがまえ","стрела с привязью","tethered arrow"),
        R("弓","ゆみ","лук (оружие)","bow"),
        R("彐","けいがしら","голова свиньи; рука","pig's head; hand", variants=listOf("⺕")),
        R("彡","さんづくり","узор, лучи, волосы","pattern, rays, hair", positionRu="справа", positionEn="right"),
        R("彳","ぎょうにんべん","шаг, движение","step, going", positionRu="слева", positionEn="left"),
        R("心","こころ","сердце, чувства","heart, feelings", variants=listOf("忄","⺗")),
        R("戈","ほこ","алебарда, оружие","halberd, weapon"),
        R("戶","とかんむり","дверь, створка","door", positionRu="навес", positionEn="hanging"),
        R("手","て","рука","hand", variants=listOf("扌")),
        R("支","しにょう","ветвь; поддерживать","branch; support"),
        R("攴","ぼくづくり","действие, удар","action, strike", variants=listOf("攵"), positionRu="справа", positionEn="right"),
        R("文","ぶん","письмо, узор","writing, pattern"),
        R("斗","とます","ковш, мера","dipper, measure"),
        R("斤","おのづくり","топор; кин (мера веса)","axe; kin (weight)"),
        R("方","ほう","сторона, направление","direction, side"),
        R("无","むにょう","не иметь","not, without"),
        R("日","ひ","солнце, день","sun, day"),
        R("曰","ひらび","говорить","to say"),
        R("月","つき","луна, месяц","moon, month"),
        R("木","き","дерево","tree, wood"),
        R("欠","あくび","нехватка; зевать","lack; yawn"),
        R("止","とめる","останавливаться; нога","stop; foot"),
        R("歹","がつへん","смерть, кости","death, bare bones", positionRu="слева", positionEn="left"),
        R("殳","るまた","оружие, ударять","weapon, to strike", positionRu="справа", positionEn="right"),
        R("毋","なかれ","не смей, запрет","do not"),
        R("比","くらべる","сравнивать","compare"),
        R("毛","け","шерсть, волос","fur, hair"),
        R("氏","うじ","род, фамилия","clan, family name"),
        R("气","きがまえ","пар, дыхание","steam, breath"),
        R("水","みず","вода","water", variants=listOf("氵","氺")),
        R("火","ひ","огонь","fire", variants=listOf("灬")),
        R("爪","つめ","коготь","claw", variants=listOf("⺤")),
        R("父","ちち","отец","father"),
        R("爻","こう","перекрестье, счётные палочки","crossing lines"),
        R("爿","しょうへん","расколотое дерево (левая часть)","split wood, left half", variants=listOf("⺦"), positionRu="слева", positionEn="left"),
        R("片","かた","пластина, кусок","slice, piece"),
        R("牙","きば","клык","fang"),
        R("牛","うし","корова, бык","cow, ox"),
        R("犬","いぬ","собака; зверь","dog; beast", variants=listOf("犭")),
        R("玄","げん","тёмный, сокровенный","dark, profound"),
        R("玉","たま","яшма, драгоценность","jade, jewel", variants=listOf("王")),
        R("瓜","うり","тыква, дыня","melon, gourd"),
        R("瓦","かわら","черепица, керамика","tile, earthenware"),
        R("甘","あまい","сладкий","sweet"),
        R("生","うまれる","рождаться, жизнь","life, birth"),
        R("用","もちいる","применять","use"),
        R("田","た","поле","rice field"),
        R("疋","ひき","нога; штука ткани","leg; bolt of cloth"),
        R("疒","やまいだれ","болезнь","sickness", positionRu="навес", positionEn="hanging"),
        R("癶","はつがしら","разведённые ноги, шаг","outspread legs", positionRu="сверху", positionEn="top"),
        R("白","しろ","белый","white"),
        R("皮","けがわ","кожа, шкура","skin, hide"),
        R("皿","さら","блюдо, посуда","dish, vessel", positionRu="снизу", positionEn="bottom"),
        R("目","め","глаз","eye"),
        R("矛","ほこ","копьё","spear"),
        R("矢","や","стрела","arrow"),
        R("石","いし","камень","stone"),
        R("示","しめす","божество, алтарь","deity, altar", variants=listOf("礻")),
        R("禸","ぐうのあし","след зверя","animal track"),
        R("禾","のぎ","злак, колос","grain, cereal"),
        R("穴","あな","отверстие, пещера","hole, cave", positionRu="сверху", positionEn="top"),
        R("立","たつ","стоять","stand"),
        R("竹","たけ","бамбук","bamboo", variants=listOf("⺮")),
        R("米","こめ","рис (зерно)","rice (grain)"),
        R("糸","いと","нить","thread", variants=listOf("糹")),
        R("缶","ほとぎ","кувшин, банка","jar, can"),
        R("网","あみがしら","сеть","net", variants=listOf("罒"), positionRu="сверху", positionEn="top"),
        R("羊","ひつじ","овца","sheep", variants=listOf("⺷")),
        R("羽","はね","перо, крылья","feather, wings"),
        R("老","おい","старость","old age", variants=listOf("耂")),
        R("而","しかして","и, к тому же","and, moreover"),
        R("耒","らいすき","соха, плуг","plow"),
        R("耳","みみ","ухо","ear"),
        R("聿","ふでづくり","кисть для письма","writing brush"),
        R("肉","にく","мясо, плоть","meat, flesh", variants=listOf("⺼")),
        R("臣","しん","вассал, слуга","retainer, subject"),
        R("自","みずから","сам; нос","self; nose"),
        R("至","いたる","достигать","arrive, reach"),
        R("臼","うす","ступа","mortar"),
        R("舌","した","язык (орган)","tongue"),
        R("舛","ます","расходиться, идти вразнобой","oppose, err"),
        R("舟","ふね","лодка, судно","boat"),
        R("艮","うしとら","твердь; остановка","stopping, immovable"),
        R("色","いろ","цвет","color"),
        R("艸","くさ","трава, растения","grass, plants", variants=listOf("艹"), positionRu="сверху", positionEn="top"),
        R("虍","とらかんむり","тигр","tiger", positionRu="сверху", positionEn="top"),
        R("虫","むし","насекомое, гад","insect, bug"),
        R("血","ち","кровь","blood"),
        R("行","ぎょう","идти; дорога","go; road"),
        R("衣","ころも","одежда","clothing", variants=listOf("衤")),
        R("襾","にし","покрывать сверху","cover", positionRu="сверху", positionEn="top"),
        R("見","みる","видеть, смотреть","see, look"),
        R("角","つの","рог; угол","horn; angle"),
        R("言","ことば","речь, слово","speech, word", variants=listOf("訁")),
        R("谷","たに","долина, ущелье","valley"),
        R("豆","まめ","боб; жертвенный сосуд","bean; ritual vessel"),
        R("豕","いのこ","свинья","pig"),
        R("豸","むじな","зверь без когтей","clawless beast"),
        R("貝","かい","раковина; деньги, ценность","shell; money, value"),
        R("赤","あか","красный","red"),
        R("走","はしる","бежать","run"),
        R("足","あし","нога, ступня","foot, leg"),
        R("身","み","тело","body"),
        R("車","くるま","повозка, колесо","cart, vehicle"),
        R("辛","からい","острый; горький, тяжкий","spicy; bitter, harsh"),
        R("辰","しんのたつ","дракон (знак цикла); утро","dragon (zodiac); morning"),
        R("辵","しんにょう","движение, дорога","movement, road", variants=listOf("辶"), positionRu="охват", positionEn="wrap"),
        R("邑","むら","деревня, селение","village", variants=listOf("⻏"), positionRu="справа", positionEn="right"),
        R("酉","とりへん","сосуд для вина; брожение","wine jar; fermentation"),
        R("釆","のごめ","различать, разделять","distinguish, separate"),
        R("里","さと","селение; ри (мера пути)","village; ri (distance)"),
        R("金","かね","металл, золото","metal, gold", variants=listOf("釒")),
        R("長","ながい","длинный; старший","long; senior"),
        R("門","もん","ворота","gate", positionRu="обрамление", positionEn="enclosure"),
        R("阜","おか","холм, насыпь","hill, mound", variants=listOf("⻖"), positionRu="слева", positionEn="left"),
        R("隶","れいづくり","настигать, схватывать","capture, reach"),
        R("隹","ふるとり","короткохвостая птица","short-tailed bird"),
        R("雨","あめ","дождь","rain", positionRu="сверху", positionEn="top"),
        R("靑","あお","синий, зелёный; молодой","blue-green; young"),
        R("非","あらず","не, неверно","wrong, not"),
        R("面","めん","лицо; поверхность","face; surface"),
        R("革","かくのかわ","выделанная кожа","leather, hide"),
        R("韋","なめしがわ","мягкая кожа","tanned leather"),
        R("韭","にら","лук-порей","leek"),
        R("音","おと","звук","sound"),
        R("頁","おおがい","голова; страница","head; page", positionRu="справа", positionEn="right"),
        R("風","かぜ","ветер","wind"),
        R("飛","とぶ","летать","fly"),
        R("食","しょく","еда, есть","food, eat", variants=listOf("飠")),
        R("首","くび","шея, голова","neck, head"),
        R("香","かおり","аромат","fragrance"),
        R("馬","うま","лошадь","horse"),
        R("骨","ほね","кость","bone"),
        R("高","たかい","высокий","tall, high"),
        R("髟","かみがしら","длинные волосы","long hair", positionRu="навес", positionEn="hanging"),
        R("鬥","とうがまえ","драться, схватка","fight", positionRu="обрамление", positionEn="enclosure"),
        R("鬯","ちょう","жертвенное вино","sacrificial wine"),
        R("鬲","かく","треножный котёл","cauldron"),
        R("鬼","おに","демон, дух","demon, ghost"),
        R("魚","うお","рыба","fish"),
        R("鳥","とり","птица","bird"),
        R("鹵","ろ","соль, солончак","salt, rock salt"),
        R("鹿","しか","олень","deer"),
        R("麥","むぎ","пшеница, злак","wheat, barley"),
        R("麻","あさ","конопля, лён","hemp, flax"),
        R("黃","き","жёлтый","yellow"),
        R("黍","きび","просо","millet"),
        R("黑","くろ","чёрный","black"),
        R("黹","ふつ","вышивка","embroidery"),
        R("黽","べん","лягушка","frog"),
        R("鼎","かなえ","треножник","tripod cauldron"),
        R("鼓","つづみ","барабан","drum"),
        R("鼠","ねずみ","мышь, крыса","rat, mouse"),
        R("鼻","はな","нос","nose"),
        R("齊","せい","ровный, единый","even, uniform"),
        R("齒","は","зубы","tooth"),
        R("龍","りゅう","дракон","dragon"),
        R("龜","かめ","черепаха","turtle"),
        R("龠","やく","флейта","flute")
    )

    // Устанавливаем реальные id = порядковый номер (1-based)
    val list: List<Radical> = raw.mapIndexed { idx, r -> r.copy(number = idx + 1) }

    /**
     * associateBy keys each radical by its main character string. If two entries ever shared the
     * same char, the later one in list would overwrite the earlier, and the earlier would become
     * unreachable through of. The keys are whole strings, so a lookup must pass exactly the single
     * character as stored, such as "水", not a longer text containing it.
     */
    val byChar: Map<String, Radical> = list.associateBy { it.char }
    /**
     * Maps each alternate form, such as 氵 or 灬, back to its parent radical, so a component seen
     * inside a character can be resolved to its numbered radical. A radical with an empty variants
     * list adds nothing. The map is built in a run block because duplicate variants need a
     * first-wins rule, which associateBy does not give.
     */
    val byVariant: Map<String, Radical> = run {
        // mutableMapOf returns an insertion-ordered map, so iterating byVariant yields variants in
        // the order of list.
        val map = mutableMapOf<String, Radical>()
        // Walking list in order means that a variant claimed by two radicals belongs to the one
        // with the lower number. The containsKey check inside enforces this: the second claimant
        // is skipped silently rather than overwriting the first.
        list.forEach { r ->
            r.variants.forEach { v ->
                if (!map.containsKey(v)) map[v] = r
            }
        }
        // The block's result is exposed as a read-only Map, so callers get no methods to add or
        // remove variants.
        map
    }

    /**
     * Resolves a character string to its radical, or returns null when it is neither a main form
     * nor a variant. For example, of("水") hits byChar directly, while of("氵") misses byChar and
     * then finds 水 through byVariant. Because byChar is checked first, a string present in both
     * maps always resolves to the radical whose main character it is, never to a radical that
     * lists it as a variant. An empty or multi-character string finds nothing unless it equals a
     * stored key exactly.
     */
    fun of(ch: String): Radical? = byChar[ch] ?: byVariant[ch]
}
