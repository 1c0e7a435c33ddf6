package com.example.verbtrainer

/**
 * Catalogue of yoji and kotowaza: the item count, a lookup map by word, and
 * helpers that find words by text and by their place in the theme list.
 */
object YojiKotowaza {

    enum class Kind { YOJI, PROVERB }
    enum class Theme(val ru: String, val en: String) {
        EFFORT("Усилие и упорство", "Effort and persistence"),
        CHARACTER("Характер и поведение", "Character and conduct"),
        PEOPLE("Люди и отношения", "People and relations"),
        STATE("Положение и чувства", "Situations and feelings"),
        SPEECH("Слово и молчание", "Words and silence"),
        MONEY("Время и деньги", "Time and money"),
        MISTAKE("Ошибки и опыт", "Mistakes and experience"),
        WORLD("Мир и природа", "The world and nature")
    }

    data class Item(
        val word: String,
        val reading: String,
        val kind: Kind,
        val theme: Theme,
        val literalRu: String,
        val literalEn: String,
        val meaningRu: String,
        val meaningEn: String,
        val noteRu: String = "",
        val noteEn: String = ""
    )

    /** The catalogue: a few yojijukugo and proverbs, grouped by theme. Declared before the lookups below, which read it at start. */
    val items: List<Item> = listOf(
        Item("一生懸命", "いっしょうけんめい", Kind.YOJI, Theme.EFFORT,
            "одна жизнь — изо всех сил", "one life, with all one's might",
            "изо всех сил, не щадя себя", "with all one's might; very hard"),
        Item("十人十色", "じゅうにんといろ", Kind.YOJI, Theme.PEOPLE,
            "десять человек — десять цветов", "ten people, ten colours",
            "сколько людей, столько и мнений", "so many people, so many minds"),
        Item("一期一会", "いちごいちえ", Kind.YOJI, Theme.PEOPLE,
            "одна жизнь — одна встреча", "one time, one meeting",
            "каждая встреча неповторима", "treasure every meeting, it will never recur"),
        Item("自業自得", "じごうじとく", Kind.YOJI, Theme.MISTAKE,
            "свои дела — свои плоды", "one's own deeds, one's own reward",
            "что посеешь, то и пожнёшь", "you reap what you sow"),
        Item("猿も木から落ちる", "さるもきからおちる", Kind.PROVERB, Theme.MISTAKE,
            "и обезьяна падает с дерева", "even monkeys fall from trees",
            "и на старуху бывает проруха", "even experts make mistakes"),
        Item("時は金なり", "ときはかねなり", Kind.PROVERB, Theme.MONEY,
            "время — деньги", "time is money",
            "время дорого, не трать его зря", "time is precious; don't waste it"),
        Item("石の上にも三年", "いしのうえにもさんねん", Kind.PROVERB, Theme.EFFORT,
            "и на камне три года", "three years even on a stone",
            "терпение и труд всё перетрут", "perseverance prevails"),
        Item("言わぬが花", "いわぬがはな", Kind.PROVERB, Theme.SPEECH,
            "не сказать — цветок", "not saying is the flower",
            "молчание — золото", "some things are better left unsaid")
    )

    /**
     * When words repeat, associateBy keeps the last item with that word.
     */
    private val byWord: Map<String, Item> = items.associateBy { it.word }
    val count: Int = items.size
    fun of(kind: Kind): List<Item> = items.filter { it.kind == kind }
    fun matches(word: String): Item? = byWord[word]
    /**
     * Position of [item] in a list grouped by [Theme] within its [Kind]: one
     * leading row, then a header row for each non-empty theme followed by its
     * entries. Returns 0 when the item is not found.
     */
    fun scrollIndex(item: Item): Int {
        // The leading row is index 0. Each header takes one index before its entries, so the first
        // theme with entries puts its header at 1 and entries at 2 and 3, and the next header at
        // 4.
        var row = 1
        // Groups follow the declaration order of Theme, so reordering the enum shifts every
        // returned index.
        Theme.entries.forEach { theme ->
            val themed = items.filter { it.kind == item.kind && it.theme == theme }
            if (themed.isNotEmpty()) {
                row++
                themed.forEach { if (it.word == item.word) return row else row++ }
            }
        }
        // Also reached when no item of the same kind shares the word.
        return 0
    }
}
