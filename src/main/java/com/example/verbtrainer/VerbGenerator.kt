/*
 * Builds every conjugated form of a Japanese verb from its dictionary form and its group number
 * (1, 2 or 3). conjugate is the entry point. It derives kana stems through getMasuStem, getAStem,
 * getEStem and getOStem, which rewrite the final kana with the uTo* tables. The generate* methods
 * then append endings to those stems. Group 3 verbs are matched literally for する, 来る and くる, and
 * compound verbs are handled by stripping a trailing する or くる/来る and rebuilding from the prefix.
 * The object holds no mutable state, and every method is a pure string function.
 */
package com.example.verbtrainer

object VerbGenerator {

    /**
     * Overrides the negative only on an exact match, so ある gives ない instead of あらない. Longer verbs
     * ending in ある still go through getAStem.
     */
    private val specialNegative = mapOf(
        "ある" to "ない",
    )

    /**
     * These are matched by suffix, and their masu stem and imperative take い where the regular
     * rule gives り or れ, e.g. なさる → なさいます and なさい.
     */
    private val raSpecial = listOf(
        "いらっしゃる",
        "おっしゃる",
        "仰る",
        "くださる",
        "下さる",
        "なさる",
        "為さる",
        "ござる",
        "御座る",
    )

    /**
     * Matched by suffix. The only caller here is generateTe, which uses it to give 行って instead of
     * the regular 行いて.
     */
    fun isIkuFamily(verb: String) = verb.endsWith("行く") ||
        verb.endsWith("逝く") ||
        verb.endsWith("征く") ||
        verb.endsWith("いく") ||
        verb.endsWith("ゆく")

    private fun isRaSpecial(verb: String) = raSpecial.any { verb.endsWith(it) }

    /** Strip trailing くる / 来る for compound verbs (e.g. 連れてくる → 連れて). */
    private fun compoundKuruPrefix(verb: String): String? {
        // The length check makes bare くる and 来る return null, so callers must handle those
        // literally before reaching the compound fallback.
        return when {
            verb.endsWith("くる") && verb.length > 2 -> verb.dropLast(2)
            verb.endsWith("来る") && verb.length > 2 -> verb.dropLast(2)
            else -> null
        }
    }

    /**
     * Returns the text before する, e.g. 勉強する → 勉強. It returns null for a bare する, which callers
     * match first.
     */
    private fun compoundSuruPrefix(verb: String): String? =
        if (verb.endsWith("する") && verb.length > 2) verb.dropLast(2) else null

    fun conjugate(entity: VerbEntity): VerbConjugation {
        val v = entity.infinitive
        val g = entity.group
        // The ra-special stem applies only to group 1. The たい form built at the end calls
        // getMasuStem directly, so なさる gives なさいます but なさりたい.
        val masuStem = if (g == 1 && isRaSpecial(v)) {
            v.dropLast(1) + "い"
        } else {
            getMasuStem(v, g)
        }

        val te = generateTe(v, g)
        val ta = generateTa(v, g)
        val nai = generateNai(v, g)

        // The arguments are positional and must follow VerbConjugation's parameter order. The ta
        // form is passed twice. The past negative swaps the final い of the negative, e.g. 書かない →
        // 書かなかった, and the prohibitive is just the verb plus な.
        return VerbConjugation(
            entity,
            v,
            ta,
            nai,
            nai.dropLast(1) + "かった",
            masuStem + "ます",
            masuStem + "ました",
            masuStem + "ません",
            masuStem + "ませんでした",
            te,
            ta,
            generatePotential(v, g),
            generatePassive(v, g),
            generateCausative(v, g),
            generateImperative(v, g),
            v + "な",
            generateVolitional(v, g),
            masuStem + "ましょう",
            generateBa(v, g),
            ta + "ら",
            getMasuStem(v, g) + "たい",
        )
    }

    /**
     * Group 1 rewrites the last kana, e.g. 書く → 書き. Group 2 and any unknown group drop the final
     * る, e.g. 食べる → 食べ. Compounds give 勉強する → 勉強し and 連れてくる → 連れてき. A group 3 verb matching
     * neither suffix falls back to the dropped-last-char stem. Empty input is returned as is.
     */
    fun getMasuStem(verb: String, group: Int): String {
        if (verb.isEmpty()) return verb
        val stem = verb.dropLast(1)
        val lastChar = verb.last()

        return when (group) {
            1 -> stem + uToI(lastChar)
            3 -> when (verb) {
                "来る", "くる" -> if (verb == "来る") "来" else "き"
                "する" -> "し"
                else -> compoundSuruPrefix(verb)?.let { "${it}し" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}き" }
                    ?: stem
            }
            else -> stem
        }
    }

    private fun getAStem(verb: String, group: Int): String {
        if (verb.isEmpty()) return verb
        val stem = verb.dropLast(1)
        val lastChar = verb.last()

        return when (group) {
            // う needs its own case because uToA has no entry for it, e.g. 買う → 買わ and so 買わない.
            1 -> if (lastChar == 'う') stem + "わ" else stem + uToA(lastChar)
            3 -> when (verb) {
                "来る", "くる" -> if (verb == "来る") "来" else "こ"
                "する" -> "し"
                else -> compoundSuruPrefix(verb)?.let { "${it}し" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}こ" }
                    ?: stem
            }
            else -> stem
        }
    }

    /**
     * The e-stem feeds the group 1 potential, imperative and ba forms, e.g. 書く → 書け. For group 3
     * it gives す or く, used only to build conditionals.
     */
    private fun getEStem(verb: String, group: Int): String {
        if (verb.isEmpty()) return verb
        val stem = verb.dropLast(1)
        val lastChar = verb.last()

        return when (group) {
            1 -> stem + uToE(lastChar)
            3 -> when (verb) {
                "来る", "くる" -> "く"
                "する" -> "す"
                else -> compoundSuruPrefix(verb)?.let { "${it}す" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}く" }
                    ?: stem
            }
            else -> stem
        }
    }

    /**
     * Used only by the group 1 volitional, e.g. 書く → 書こ → 書こう. Other groups just drop the last
     * char.
     */
    private fun getOStem(verb: String, group: Int): String {
        if (verb.isEmpty()) return verb
        val stem = verb.dropLast(1)
        val lastChar = verb.last()

        return when (group) {
            1 -> stem + uToO(lastChar)
            else -> stem
        }
    }

    /**
     * The iku check runs before the group dispatch, so it applies whatever group is stored. Unlike
     * the stem helpers, this method has no empty-string guard, so verb.last() throws on empty
     * input.
     */
    private fun generateTe(verb: String, group: Int): String {
        if (isIkuFamily(verb)) {
            return verb.dropLast(1) + "って"
        }

        val stem = verb.dropLast(1)
        val lastChar = verb.last()

        return when (group) {
            1 -> {
                // For example, 待つ → 待って, 飲む → 飲んで, 書く → 書いて, 泳ぐ → 泳いで and 話す → 話して. Any other
                // ending just gets て.
                val suffix = when (lastChar) {
                    'う', 'つ', 'る' -> "って"
                    'む', 'ぶ', 'ぬ' -> "んで"
                    'く' -> "いて"
                    'ぐ' -> "いで"
                    'す' -> "して"
                    else -> "て"
                }
                stem + suffix
            }
            2 -> stem + "て"
            3 -> when (verb) {
                "する" -> "して"
                "来る" -> "来て"
                "くる" -> "きて"
                else -> compoundSuruPrefix(verb)?.let { "${it}して" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}きて" }
                    ?: verb
            }
            else -> verb
        }
    }

    /**
     * Derived from the te form by swapping its last kana, e.g. 飲んで → 飲んだ and 行って → 行った. A te form
     * ending in neither て nor で, such as an unknown group returning the verb, passes through
     * unchanged.
     */
    private fun generateTa(verb: String, group: Int): String {
        return generateTe(verb, group).let { teForm ->
            when {
                teForm.endsWith("て") -> teForm.dropLast(1) + "た"
                teForm.endsWith("で") -> teForm.dropLast(1) + "だ"
                else -> teForm
            }
        }
    }

    /**
     * For example, 書く → 書かない and 買う → 買わない.
     */
    private fun generateNai(verb: String, group: Int): String {
        specialNegative[verb]?.let { return it }
        val stem = getAStem(verb, group)
        return "${stem}ない"
    }

    /**
     * Group 1 gives 書く → 書ける, group 2 gives 食べる → 食べられる, and する becomes できる, including in
     * compounds such as 勉強できる.
     */
    private fun generatePotential(verb: String, group: Int): String {
        return when (group) {
            1 -> getEStem(verb, group) + "る"
            2 -> getMasuStem(verb, group) + "られる"
            3 -> when (verb) {
                "来る" -> "来られる"
                "くる" -> "こられる"
                "する" -> "できる"
                else -> compoundSuruPrefix(verb)?.let { "${it}できる" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}こられる" }
                    ?: verb
            }
            else -> verb
        }
    }

    private fun generatePassive(verb: String, group: Int): String {
        return when (group) {
            // For example, 書く → 書か → 書かれる. Group 1 passive and causative share the a-stem.
            1 -> getAStem(verb, group) + "れる"
            2 -> getMasuStem(verb, group) + "られる"
            3 -> when (verb) {
                "来る" -> "来られる"
                "くる" -> "こられる"
                "する" -> "される"
                else -> compoundSuruPrefix(verb)?.let { "${it}される" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}こられる" }
                    ?: verb
            }
            else -> verb
        }
    }

    private fun generateCausative(verb: String, group: Int): String {
        return when (group) {
            // For example, 書く → 書かせる and 買う → 買わせる.
            1 -> getAStem(verb, group) + "せる"
            2 -> getMasuStem(verb, group) + "させる"
            3 -> when (verb) {
                "来る" -> "来させる"
                "くる" -> "こさせる"
                "する" -> "させる"
                else -> compoundSuruPrefix(verb)?.let { "${it}させる" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}こさせる" }
                    ?: verb
            }
            else -> verb
        }
    }

    private fun generateImperative(verb: String, group: Int): String {
        return when (group) {
            1 -> when {
                // For example, なさる → なさい. Other group 1 verbs use the bare e-stem, e.g. 書く → 書け.
                isRaSpecial(verb) -> verb.dropLast(1) + "い"
                else -> getEStem(verb, group)
            }
            2 -> getMasuStem(verb, group) + "ろ"
            3 -> when (verb) {
                "来る" -> "来い"
                "くる" -> "こい"
                "する" -> "しろ"
                else -> compoundSuruPrefix(verb)?.let { "${it}しろ" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}こい" }
                    ?: verb
            }
            else -> verb
        }
    }

    private fun generateVolitional(verb: String, group: Int): String {
        return when (group) {
            // The o-stem plus う, e.g. 飲む → 飲もう.
            1 -> getOStem(verb, group) + "う"
            2 -> getMasuStem(verb, group) + "よう"
            3 -> when (verb) {
                "来る" -> "来よう"
                "くる" -> "こよう"
                "する" -> "しよう"
                else -> compoundSuruPrefix(verb)?.let { "${it}しよう" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}こよう" }
                    ?: verb
            }
            else -> verb
        }
    }

    private fun generateBa(verb: String, group: Int): String {
        return when (group) {
            // For example, 書く → 書けば. Group 2 appends れば to the masu stem, e.g. 食べる → 食べれば.
            1 -> getEStem(verb, group) + "ば"
            2 -> getMasuStem(verb, group) + "れば"
            3 -> when (verb) {
                "来る" -> "来れば"
                "くる" -> "くれば"
                "する" -> "すれば"
                else -> compoundSuruPrefix(verb)?.let { "${it}すれば" }
                    ?: compoundKuruPrefix(verb)?.let { "${it}くれば" }
                    ?: verb
            }
            else -> verb
        }
    }

    /**
     * Any char not listed is returned unchanged, so the stem keeps the verb's original last kana.
     */
    private fun uToI(c: Char) = when (c) {
        'う' -> "い"
        'く' -> "き"
        'ぐ' -> "ぎ"
        'す' -> "し"
        'つ' -> "ち"
        'ぬ' -> "に"
        'ぶ' -> "び"
        'む' -> "み"
        'る' -> "り"
        else -> c.toString()
    }

    /**
     * There is no う entry; getAStem maps う to わ itself before calling this.
     */
    private fun uToA(c: Char) = when (c) {
        'く' -> "か"
        'ぐ' -> "が"
        'す' -> "さ"
        'つ' -> "た"
        'ぬ' -> "な"
        'ぶ' -> "ば"
        'む' -> "ま"
        'る' -> "ら"
        else -> c.toString()
    }

    private fun uToE(c: Char) = when (c) {
        'う' -> "え"
        'く' -> "け"
        'ぐ' -> "げ"
        'す' -> "せ"
        'つ' -> "て"
        'ぬ' -> "ね"
        'ぶ' -> "べ"
        'む' -> "め"
        'る' -> "れ"
        else -> c.toString()
    }

    private fun uToO(c: Char) = when (c) {
        'う' -> "お"
        'く' -> "こ"
        'ぐ' -> "ご"
        'す' -> "そ"
        'つ' -> "と"
        'ぬ' -> "の"
        'ぶ' -> "ぼ"
        'む' -> "も"
        'る' -> "ろ"
        else -> c.toString()
    }
}
