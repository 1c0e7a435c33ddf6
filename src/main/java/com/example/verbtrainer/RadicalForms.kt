/*
 * Builds radical lookup tables: a fixed list of written variants, each tied to its parent
 * character, is merged with the entries of Radicals.list into byForm, while byParent indexes the
 * variants by parent. Lookups go through of, which also follows a one-step alias table, and
 * variantOf. Properties initialize top to bottom, so the lists must stay declared above the maps
 * built from them.
 */
package com.example.verbtrainer

/**
 * Варианты написания радикалов (bushu) и поиск радикала по знаку или по исходному иероглифу.
 */
object RadicalForms {

    /**
     * Order matters for byParent: when several variants share a parent, the first one listed wins,
     * so 水 resolves to 氵 rather than 氺, and 小 to ⺌.
     */
    private val variants: List<RadicalForm> = listOf(
        RadicalForm("氵", "水", "さんずい", "вода", "water", "слева", "left"),
        RadicalForm("亻", "人", "にんべん", "человек", "person", "слева", "left"),
        RadicalForm("扌", "手", "てへん", "рука", "hand", "слева", "left"),
        RadicalForm("忄", "心", "りっしんべん", "сердце, чувства", "heart, feelings", "слева", "left"),
        RadicalForm("犭", "犬", "けものへん", "зверь", "beast", "слева", "left"),
        RadicalForm("礻", "示", "しめすへん", "божество, алтарь", "deity, altar", "слева", "left"),
        RadicalForm("衤", "衣", "ころもへん", "одежда", "clothing", "слева", "left"),
        RadicalForm("糹", "糸", "いとへん", "нить", "thread", "слева", "left"),
        RadicalForm("訁", "言", "ごんべん", "речь, слово", "speech, word", "слева", "left"),
        RadicalForm("釒", "金", "かねへん", "металл", "metal", "слева", "left"),
        RadicalForm("飠", "食", "しょくへん", "еда", "food", "слева", "left"),
        RadicalForm("⻖", "阜", "こざとへん", "холм, насыпь", "hill, mound", "слева", "left"),
        RadicalForm("王", "玉", "おうへん", "яшма, драгоценность", "jade, jewel", "слева", "left"),
        RadicalForm("⺼", "肉", "にくづき", "плоть, часть тела", "flesh, body part", "слева", "left"),
        RadicalForm("刂", "刀", "りっとう", "нож", "knife", "справа", "right"),
        RadicalForm("⻏", "邑", "おおざと", "деревня, селение", "village", "справа", "right"),
        RadicalForm("攵", "攴", "ぼくづくり", "действие, удар", "action, strike", "справа", "right"),
        RadicalForm("艹", "艸", "くさかんむり", "трава, растения", "grass, plants", "сверху", "top"),
        RadicalForm("⺮", "竹", "たけかんむり", "бамбук", "bamboo", "сверху", "top"),
        RadicalForm("⺤", "爪", "つめかんむり", "коготь", "claw", "сверху", "top"),
        RadicalForm("耂", "老", "おいかんむり", "старость", "old age", "сверху", "top"),
        RadicalForm("罒", "网", "あみがしら", "сеть", "net", "сверху", "top"),
        RadicalForm("⺌", "小", "しょうかんむり", "малый", "small", "сверху", "top"),
        RadicalForm("⺍", "小", "しょうかんむり", "малый", "small", "сверху", "top"),
        RadicalForm("灬", "火", "れっか", "огонь", "fire", "снизу", "bottom"),
        RadicalForm("氺", "水", "したみず", "вода", "water", "снизу", "bottom"),
        RadicalForm("⺗", "心", "したごころ", "сердце, чувства", "heart, feelings", "снизу", "bottom"),
        RadicalForm("廿", "廾", "にじゅう", "двадцать; две руки", "twenty; two hands", "снизу", "bottom"),
        RadicalForm("辶", "辵", "しんにょう", "движение, дорога", "movement, road", "охват", "wrap"),
        RadicalForm("⺕", "彐", "けいがしら", "рука; голова свиньи", "hand; pig's head"),
        RadicalForm("⺷", "羊", "ひつじ", "овца", "sheep", "сверху", "top"),
        RadicalForm("⺦", "爿", "しょうへん", "расколотое дерево", "split wood", "слева", "left"),
        RadicalForm("⺄", "乙", "おつ", "изгиб", "bending", stroke = true)
    )

    /**
     * Maps alternative code points to a key of byForm; of follows an alias only one step, so each
     * target must itself be a direct key.
     */
    private val aliases: Map<String, String> = mapOf(
        "⻌" to "辶",
        "⺨" to "犭",
        "⻞" to "飠",
        "⺶" to "⺷"
    )

    val byForm: Map<String, RadicalForm> = buildMap {
        variants.forEach { put(it.form, it) }
        // putIfAbsent keeps variant entries over base radicals with the same character; radicals
        // added here get an empty parent through asForm.
        Radicals.list.forEach { putIfAbsent(it.char, it.asForm()) }
    }

    val variantForms: List<RadicalForm> = variants

    val byParent: Map<String, RadicalForm> = buildMap {
        variantForms.forEach {
            // Entries with an empty parent are skipped, so only forms that name a parent can be
            // found by variantOf.
            if (it.parent.isNotEmpty()) putIfAbsent(it.parent, it)
        }
    }

    /**
     * Copies the radical's fields into a RadicalForm whose parent is an empty string.
     */
    private fun Radical.asForm(): RadicalForm =
        RadicalForm(char, "", nameJp, ru, en, posRu, posEn, stroke)

    /**
     * Tries the direct form first; on a miss, an alias such as ⻌ is translated to 辶 and looked up
     * again, otherwise the result is null.
     */
    fun of(ch: String): RadicalForm? = byForm[ch] ?: aliases[ch]?.let { byForm[it] }
    fun variantOf(kanji: String): RadicalForm? = byParent[kanji]
}
