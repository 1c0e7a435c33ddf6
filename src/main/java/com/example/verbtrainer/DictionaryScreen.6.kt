package com.example.verbtrainer

import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.Velocity

/**
 * Unknown keys fall through and are shown as the raw key. The ~すぎる to ~ずに group uses the same
 * Japanese label in both languages.
 */
fun formPartLabel(key: String, lang: AppLanguage): String {
    val ru = lang == AppLanguage.RU
    return when (key) {
        "polite" -> if (ru) "вежл." else "polite"
        "past" -> if (ru) "прош." else "past"
        "neg" -> if (ru) "отриц." else "negative"
        "potential" -> if (ru) "потенц." else "potential"
        "cond_ba" -> if (ru) "услов. ~ば" else "conditional ~ba"
        "cond_tara" -> if (ru) "услов. ~たら" else "conditional ~tara"
        "vol" -> if (ru) "волитив" else "volitional"
        "pass" -> if (ru) "пассив" else "passive"
        "caus" -> if (ru) "побудит." else "causative"
        "want" -> if (ru) "желат." else "desiderative"
        "must" -> if (ru) "обязан" else "must"
        "mustnot" -> if (ru) "нельзя" else "must not"
        "cond_to" -> if (ru) "услов. ~と" else "conditional ~to"
        "cond_nara" -> if (ru) "услов. ~なら" else "conditional ~nara"
        "imper" -> if (ru) "повелит." else "imperative"
        "prohib" -> if (ru) "запрет" else "prohibitive"
        "excess" -> "~すぎる"
        "nagara" -> "~ながら"
        "tari" -> "~たり"
        "ageru" -> "~てあげる"
        "kureru" -> "~てくれる"
        "morau" -> "~てもらう"
        "begin" -> "~始める"
        "finish" -> "~終わる"
        "cont" -> "~続ける"
        "teha" -> "~ては"
        "zuni" -> "~ずに"
        "prog" -> if (ru) "длит." else "progressive"
        "req" -> if (ru) "просьба" else "request"
        "regret" -> if (ru) "~てしまう" else "~te shimau"
        "prep" -> if (ru) "~ておく" else "~te oku"
        "try" -> if (ru) "~てみる" else "~te miru"
        "come" -> if (ru) "~てくる" else "~te kuru"
        "concess" -> if (ru) "~ても" else "~te mo"
        "seem" -> if (ru) "предполож." else "seeming"
        "presume" -> if (ru) "предполож. でしょう" else "presumptive"
        "nasai" -> "~なさい"
        else -> key
    }
}

/** Short aggregated badge for a row: type + main tense/mood part + modifier parts. */
fun formBadgeName(parts: List<String>, type: String, subtype: String, s: Strings): String {
    val ru = s.lang == AppLanguage.RU

    // 1. Determine Main Type (Verb name or Adjective style)
    val base = if (type == "adj") {
        if (ru) "Простая" else "Plain"
    } else {
        // substringBefore returns the whole string when there is no '/'. For example, "Dictionary
        // / Словарь" becomes "Dictionary", and "Dictionary" stays as it is.
        s.matDictionary.substringBefore('/').trim()
    }

    // 2. Determine Main Mood / Conjunction
    val mood: String
    // These flags stop the modifier step from repeating polite or past when the chosen mood name
    // already includes it.
    var polHandled = false
    var pastHandled = false // Track past handled by mood name to avoid duplicate "past" suffix
    
    // Order matters: complex forms take precedence
    if (parts.contains("caus") && parts.contains("pass")) {
        mood = s.matCausativePassive
    } else if (parts.contains("pass")) {
        mood = s.matPassive
    } else if (parts.contains("caus")) {
        mood = s.matCausative
    } else if (parts.contains("potential")) {
        mood = s.matPotential
    } else if (parts.contains("want")) {
        mood = s.matDesire
    } else if (parts.contains("must")) {
        mood = if (ru) "Обязанность -なければならない" else "Obligation -なければならない"
    } else if (parts.contains("mustnot")) {
        mood = if (ru) "Запрет -てはいけない" else "Prohibition -てはいけない"
    } else if (parts.contains("cond_tara")) {
        mood = s.matCondTara
    } else if (parts.contains("cond_nara")) {
        mood = if (ru) "Условная -なら" else "Conditional -なら"
    } else if (parts.contains("cond_to")) {
        mood = if (ru) "Условная -と" else "Conditional -と"
    } else if (parts.contains("zuni")) {
        mood = if (ru) "Не делая -ずに" else "Without doing -ずに"
    } else if (parts.contains("cond_ba")) {
        // na-adjectives show this conditional as -なら
        mood = if (type == "adj" && subtype == "na") {
            if (ru) "Условная -なら" else "Conditional -なら"
        } else {
            s.matCondBa
        }
    } else if (parts.contains("imper")) {
        mood = s.matImperative
    } else if (parts.contains("prohib")) {
        mood = s.matProhibitive
    } else if (parts.contains("nasai")) {
        mood = if (ru) "Мягкое повеление -なさい" else "Soft imperative -なさい"
    } else if (parts.contains("vol")) {
        // Polite volitional already has its own name, so polite is marked handled to keep "polite"
        // from being appended again.
        mood = if (parts.contains("polite")) s.matVolitionalPolite else s.matVolitional
        polHandled = parts.contains("polite")
    } else if (parts.contains("presume")) {
        mood = if (ru) "Предположительная -でしょう" else "Presumptive -でしょう"
        // This is set even when "polite" is absent from parts, so the presumptive form never gets
        // a "polite" modifier.
        polHandled = true // でしょう implies polite
    } else if (parts.contains("excess")) {
        mood = if (ru) "Чрезмерность -すぎる" else "Excess -すぎる"
    } else if (parts.contains("nagara")) {
        mood = if (ru) "Одновременность -ながら" else "Simultaneous -ながら"
    } else if (parts.contains("tari")) {
        mood = if (ru) "Перечисление -たり" else "Listing -たり"
    } else if (parts.contains("ageru")) {
        mood = if (ru) "~てあげる" else "~てあげる"
    } else if (parts.contains("kureru")) {
        mood = if (ru) "~てくれる" else "~てくれる"
    } else if (parts.contains("morau")) {
        mood = if (ru) "~てもらう" else "~てもらう"
    } else if (parts.contains("begin")) {
        mood = if (ru) "Начало -始める" else "Start -始める"
    } else if (parts.contains("finish")) {
        mood = if (ru) "Завершение -終わる" else "Finish -終わる"
    } else if (parts.contains("cont")) {
        mood = if (ru) "Продолжение -続ける" else "Continue -続ける"
    } else if (parts.contains("teha")) {
        mood = if (ru) "~ては" else "~ては"
    } else if (parts.contains("prog")) {
        mood = if (ru) "Длительная -ている" else "Progressive -ている"
    } else if (parts.contains("req")) {
        mood = if (ru) "Просьба -てください" else "Request -てください"
    } else if (parts.contains("regret")) {
        mood = if (ru) "~てしまう" else "~てしまう"
    } else if (parts.contains("prep")) {
        mood = if (ru) "~ておく" else "~ておく"
    } else if (parts.contains("try")) {
        mood = if (ru) "~てみる" else "~てみる"
    } else if (parts.contains("come")) {
        mood = if (ru) "~てくる" else "~てくる"
    } else if (parts.contains("concess")) {
        mood = if (ru) "Уступительная ~ても" else "Concessive ~ても"
    } else if (parts.contains("seem")) {
        mood = if (ru) "~そう" else "~そう"
    } else if (parts.contains("te")) {
        // Adjectives get their own te-form label; verbs use matTe.
        mood = if (type == "adj") {
            if (ru) "Срединная -て" else "Te-form"
        } else {
            s.matTe
        }
    } else if (parts.contains("adverb")) {
        mood = if (ru) "Наречие" else "Adverb"
    } else if (parts.contains("polite") && parts.contains("past")) {
        mood = if (type == "adj") {
            if (ru) "Вежливая прошедшая" else "Polite past"
        } else {
            s.matPolitePast
        }
        // Both flags are set, so ["polite", "neg", "past"] becomes matPolitePast · neg with
        // nothing repeated.
        polHandled = true
        pastHandled = true
    } else if (parts.contains("polite")) {
        mood = if (type == "adj") {
            if (ru) "Вежливая" else "Polite"
        } else {
            s.matPolite
        }
        polHandled = true
    } else if (parts.contains("past")) {
        // Mood specifically "Plain Past" (requires checking if polite is absent, handled above)
        mood = if (type == "adj") {
            if (ru) "Простая прошедшая" else "Plain past"
        } else {
            s.matPastPlain
        }
        // Only past is handled here. A polite key cannot reach this branch because the earlier
        // polite branches catch it first.
        pastHandled = true
    } else {
        // No key in the chain matched, which includes an empty list. The badge is then just the
        // base name, with or without modifiers. For example, ["neg"] on a verb gives the
        // dictionary label · neg.
        mood = base
    }

    // 3. Aggregate Modifiers
    val modifiersList = ArrayList<String>(3)
    
    if (parts.contains("polite") && !polHandled) modifiersList.add(if (ru) "вежл." else "polite")
    if (parts.contains("past") && !pastHandled) modifiersList.add(if (ru) "прош." else "past")
    // No mood branch covers negation, so "neg" is appended whenever it is present, whatever mood
    // was chosen.
    if (parts.contains("neg")) modifiersList.add(if (ru) "отриц." else "neg.")
    
    // Modifiers are appended to the mood, separated by middle dots
    val modString = if (modifiersList.isEmpty()) "" else " \u00b7 " + modifiersList.joinToString(" \u00b7 ")
    
    return "$mood$modString"
}

/** Maps a [DeconjForm] to the canonical part keys for badge/label lookup. */
fun deconjFormParts(f: DeconjForm): List<String> = when (f) {
    DeconjForm.POLITE                 -> listOf("polite")
    DeconjForm.POLITE_PAST            -> listOf("polite", "past")
    DeconjForm.POLITE_NEG             -> listOf("polite", "neg")
    DeconjForm.POLITE_NEG_PAST        -> listOf("polite", "neg", "past")
    DeconjForm.POLITE_VOL             -> listOf("polite", "vol")
    DeconjForm.NEGATIVE               -> listOf("neg")
    DeconjForm.NEGATIVE_PAST          -> listOf("neg", "past")
    DeconjForm.PAST                   -> listOf("past")
    DeconjForm.TE                     -> listOf("te")
    DeconjForm.VOLITIONAL             -> listOf("vol")
    DeconjForm.CONDITIONAL_BA         -> listOf("cond_ba")
    DeconjForm.CONDITIONAL_TARA       -> listOf("cond_tara")
    DeconjForm.ADJ_PAST               -> listOf("past")
    DeconjForm.ADJ_NEG                -> listOf("neg")
    DeconjForm.ADJ_NEG_PAST           -> listOf("neg", "past")
    DeconjForm.ADJ_TE                 -> listOf("te")
    DeconjForm.COPULA                 -> listOf("polite")   // で + す ≈ polite
    DeconjForm.COPULA_PAST            -> listOf("past")
    DeconjForm.COPULA_NEG             -> listOf("neg")
    DeconjForm.COPULA_NEG_PAST        -> listOf("neg", "past")
}

/**
 * Also exhaustive over DeconjForm. Unlike deconjFormParts, this keeps adjective forms distinct by
 * tagging them "(прил.)" / "(adj.)".
 */
private fun deconjFormLabel(f: DeconjForm, lang: AppLanguage): String {
    val ru = lang == AppLanguage.RU
    return when (f) {
        DeconjForm.POLITE                 -> if (ru) "вежливая" else "polite"
        DeconjForm.POLITE_PAST            -> if (ru) "вежл. прошедшая" else "polite past"
        DeconjForm.POLITE_NEG             -> if (ru) "вежл. отрицательная" else "polite negative"
        DeconjForm.POLITE_NEG_PAST        -> if (ru) "вежл. отриц. прош." else "polite neg. past"
        DeconjForm.POLITE_VOL             -> if (ru) "вежл. волитивная" else "polite volitional"
        DeconjForm.NEGATIVE               -> if (ru) "отрицательная" else "negative"
        DeconjForm.NEGATIVE_PAST          -> if (ru) "отриц. прошедшая" else "negative past"
        DeconjForm.PAST                   -> if (ru) "прошедшая" else "past"
        DeconjForm.TE                     -> if (ru) "て-форма" else "te-form"
        DeconjForm.VOLITIONAL             -> if (ru) "волитивная" else "volitional"
        DeconjForm.CONDITIONAL_BA         -> if (ru) "условная (ば)" else "conditional (ば)"
        DeconjForm.CONDITIONAL_TARA       -> if (ru) "условная (たら)" else "conditional (たら)"
        DeconjForm.ADJ_PAST               -> if (ru) "прошедшая (прил.)" else "past (adj.)"
        DeconjForm.ADJ_NEG                -> if (ru) "отрицательная (прил.)" else "negative (adj.)"
        DeconjForm.ADJ_NEG_PAST           -> if (ru) "отриц. прош. (прил.)" else "neg. past (adj.)"
        DeconjForm.ADJ_TE                 -> if (ru) "て-форма (прил.)" else "te-form (adj.)"
        DeconjForm.COPULA                 -> "です"
        DeconjForm.COPULA_PAST            -> if (ru) "прошедшая" else "past"
        DeconjForm.COPULA_NEG             -> if (ru) "отрицательная" else "negative"
        DeconjForm.COPULA_NEG_PAST        -> if (ru) "отриц. прошедшая" else "negative past"
    }
}

val ConsumeLeftoverX = object : NestedScrollConnection {
    override suspend fun onPreFling(available: Velocity): Velocity = available.copy(x = 0f)
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
        available.copy(x = 0f)
}
