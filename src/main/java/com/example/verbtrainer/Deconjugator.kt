package com.example.verbtrainer

/**
 * Обратное спряжение: из формы глагола, い-прилагательного или связки です получает кандидатов
 * в словарную форму с распознанной формой. Кандидаты не проверяются по словарю – это делает
 * вызывающий, поэтому среди них бывают несуществующие слова.
 */
object Deconjugator {

    /** Suffix [from] of a form is replaced by [to]; [bare] allows an empty stem (する, くる). */
    private class Rule(val from: String, val to: String, val form: DeconjForm, val bare: Boolean = false)

    // Godan rows, in the order う く ぐ す つ ぬ ぶ む る.
    private const val U_ROW = "うくぐすつぬぶむる"
    private const val I_ROW = "いきぎしちにびみり"
    private const val A_ROW = "わかがさたなばまら"
    private const val E_ROW = "えけげせてねべめれ"
    private const val O_ROW = "おこごそとのぼもろ"

    private val RULES: List<Rule> = buildList {
        // Verb endings after the masu stem (godan: i-row, ichidan: stem without る).
        val afterI = listOf(
            "ませんでした" to DeconjForm.POLITE_NEG_PAST, "ました" to DeconjForm.POLITE_PAST,
            "ません" to DeconjForm.POLITE_NEG, "ましょう" to DeconjForm.POLITE_VOL, "ます" to DeconjForm.POLITE,
        )
        // Verb endings after the negative stem (godan: a-row, ichidan: stem without る).
        val afterA = listOf("なかった" to DeconjForm.NEGATIVE_PAST, "ない" to DeconjForm.NEGATIVE)
        for ((suffix, form) in afterI) {
            for (i in U_ROW.indices) add(Rule("${I_ROW[i]}$suffix", "${U_ROW[i]}", form))
            add(Rule(suffix, "る", form))
            add(Rule("し$suffix", "する", form, bare = true))
            add(Rule("き$suffix", "くる", form, bare = true))
        }
        for ((suffix, form) in afterA) {
            for (i in U_ROW.indices) add(Rule("${A_ROW[i]}$suffix", "${U_ROW[i]}", form))
            add(Rule(suffix, "る", form))
            add(Rule("し$suffix", "する", form, bare = true))
            add(Rule("こ$suffix", "くる", form, bare = true))
        }
        // て/た forms and the たら conditional built on them.
        val teEndings = listOf(
            "って" to "う", "って" to "つ", "って" to "る", "んで" to "ぬ", "んで" to "ぶ", "んで" to "む",
            "いて" to "く", "いで" to "ぐ", "して" to "す",
        )
        for ((te, u) in teEndings) {
            val ta = te.dropLast(1) + (if (te.endsWith("て")) "た" else "だ")
            add(Rule(ta + "ら", u, DeconjForm.CONDITIONAL_TARA))
            add(Rule(te, u, DeconjForm.TE))
            add(Rule(ta, u, DeconjForm.PAST))
        }
        // 行く: 行って, not 行いて.
        for (iku in listOf("行", "い")) {
            add(Rule("${iku}ったら", "${iku}く", DeconjForm.CONDITIONAL_TARA, bare = true))
            add(Rule("${iku}って", "${iku}く", DeconjForm.TE, bare = true))
            add(Rule("${iku}った", "${iku}く", DeconjForm.PAST, bare = true))
        }
        for ((suffix, form) in listOf("たら" to DeconjForm.CONDITIONAL_TARA, "て" to DeconjForm.TE, "た" to DeconjForm.PAST)) {
            add(Rule(suffix, "る", form))
            add(Rule("し$suffix", "する", form, bare = true))
            add(Rule("き$suffix", "くる", form, bare = true))
        }
        // Volitional: godan o-row + う, ichidan stem + よう.
        for (i in U_ROW.indices) add(Rule("${O_ROW[i]}う", "${U_ROW[i]}", DeconjForm.VOLITIONAL))
        add(Rule("よう", "る", DeconjForm.VOLITIONAL))
        add(Rule("しよう", "する", DeconjForm.VOLITIONAL, bare = true))
        add(Rule("こよう", "くる", DeconjForm.VOLITIONAL, bare = true))
        // -ば conditional: e-row + ば (ichidan れば is the る row), い-adjectives ければ.
        for (i in U_ROW.indices) add(Rule("${E_ROW[i]}ば", "${U_ROW[i]}", DeconjForm.CONDITIONAL_BA))
        add(Rule("れば", "る", DeconjForm.CONDITIONAL_BA))
        add(Rule("すれば", "する", DeconjForm.CONDITIONAL_BA, bare = true))
        add(Rule("くれば", "くる", DeconjForm.CONDITIONAL_BA, bare = true))
        add(Rule("ければ", "い", DeconjForm.CONDITIONAL_BA))
        add(Rule("かったら", "い", DeconjForm.CONDITIONAL_TARA))
        // い-adjectives, plain and polite.
        add(Rule("くなかったです", "い", DeconjForm.ADJ_NEG_PAST))
        add(Rule("くありませんでした", "い", DeconjForm.ADJ_NEG_PAST))
        add(Rule("くなかった", "い", DeconjForm.ADJ_NEG_PAST))
        add(Rule("くないです", "い", DeconjForm.ADJ_NEG))
        add(Rule("くありません", "い", DeconjForm.ADJ_NEG))
        add(Rule("くない", "い", DeconjForm.ADJ_NEG))
        add(Rule("かったです", "い", DeconjForm.ADJ_PAST))
        add(Rule("かった", "い", DeconjForm.ADJ_PAST))
        add(Rule("くて", "い", DeconjForm.ADJ_TE))
        // Copula after a noun or な-adjective.
        for (neg in listOf("じゃ", "では")) {
            add(Rule("${neg}ありませんでした", "", DeconjForm.COPULA_NEG_PAST))
            add(Rule("${neg}なかった", "", DeconjForm.COPULA_NEG_PAST))
            add(Rule("${neg}ありません", "", DeconjForm.COPULA_NEG))
            add(Rule("${neg}ない", "", DeconjForm.COPULA_NEG))
        }
        add(Rule("でした", "", DeconjForm.COPULA_PAST))
        add(Rule("だった", "", DeconjForm.COPULA_PAST))
        add(Rule("です", "", DeconjForm.COPULA))
    }.sortedByDescending { it.from.length }   // the longest (most specific) ending first

    /**
     * Dictionary-form candidates of [word], longest matching ending first; each (dict, form) once.
     * The word itself is never returned.
     */
    fun deconjugate(word: String): List<Deconj> {
        val w = word.trim()
        if (w.isEmpty()) return emptyList()
        val out = LinkedHashSet<Deconj>()
        // ある has no stem form in the negative: ない, なかった.
        when (w) {
            "ない" -> out += Deconj("ある", DeconjForm.NEGATIVE)
            "なかった" -> out += Deconj("ある", DeconjForm.NEGATIVE_PAST)
        }
        for (r in RULES) {
            if (!w.endsWith(r.from)) continue
            val stem = w.dropLast(r.from.length)
            if (stem.isEmpty() && !r.bare) continue
            val dict = stem + r.to
            if (dict == w) continue
            out += Deconj(dict, r.form)
            // いい conjugates on よ: よかった → よい and いい.
            if (r.to == "い" && dict.endsWith("よい")) out += Deconj(dict.dropLast(2) + "いい", r.form)
        }
        return out.toList()
    }

    /**
     * Whether [form] can belong to a word of [type]: verb forms to verbs, adjective forms to
     * adjectives, the conditionals to both, the copula to every type but verbs and kanji.
     */
    fun formAllowsWordType(form: DeconjForm, type: String): Boolean = when (form) {
        DeconjForm.ADJ_PAST, DeconjForm.ADJ_NEG, DeconjForm.ADJ_NEG_PAST, DeconjForm.ADJ_TE -> type == "adj"
        DeconjForm.CONDITIONAL_BA, DeconjForm.CONDITIONAL_TARA -> type == "verb" || type == "adj"
        DeconjForm.COPULA, DeconjForm.COPULA_PAST, DeconjForm.COPULA_NEG, DeconjForm.COPULA_NEG_PAST ->
            type != "verb" && type != "kanji"
        else -> type == "verb"
    }
}
