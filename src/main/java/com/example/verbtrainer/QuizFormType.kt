/*
 * Lists the conjugated forms a quiz can ask for, each with Russian and English display text, a
 * Japanese suffix label, and optional hint and formation-rule strings. The lookup methods return
 * the Russian variant only for AppLanguage.RU and the English one for any other language value.
 * Hints and rules default to empty strings when a constant omits them.
 */
package com.example.verbtrainer

/**
 * Conjugated form types with localized labels, hints and formation rules.
 */
enum class QuizFormType(
    val labelRu: String,
    val labelEn: String,
    val labelJp: String,
    val hintRu: String = "",
    val hintEn: String = "",
    /** Formation rule shown to the learner. */
    val ruleRu: String = "",
    val ruleEn: String = "",
) {
    /**
     * Positional arguments fill labelRu, labelEn and labelJp in order; only the rules are passed
     * by name, so MASU (like TA) keeps both hints as empty strings.
     */
    MASU("Вежливая", "Polite", "~ます",
        ruleRu = "U-гл.: [осн. -i] + ます; RU-гл.: [без る] + ます",
        ruleEn = "U: [stem -i] + masu; RU: [drop る] + masu"),
    /**
     * The two unnamed strings after the labels fill hintRu and hintEn.
     */
    TE("Срединная -て", "Te-form -て", "~て",
        "и…, делая…", "and…, doing…",
        ruleRu = "U-гл.: って/んで/いて/いで/して; RU-гл.: [без る] + て",
        ruleEn = "U: tte/nde/ite/ide/shite; RU: [drop る] + te"),
    NAI("Отрицательная", "Negative", "~ない", "не делаю", "don't / doesn't",
        ruleRu = "U-гл.: [осн. -a] + ない; RU-гл.: [без る] + ない",
        ruleEn = "U: [stem -a] + nai; RU: [drop る] + nai"),
    TA("Прошедшая -た", "Past -た", "~た",
        ruleRu = "U-гл.: った/んだ/いた/いだ/した; RU-гл.: [без る] + た",
        ruleEn = "U: tta/nda/ita/ida/shita; RU: [drop る] + ta"),
    MASHITA("Вежливая прошедшая", "Polite past", "~ました",
        ruleRu = "U-гл.: [осн. -i] + ました; RU-гл.: [без る] + ました",
        ruleEn = "U: [stem -i] + mashita; RU: [drop る] + mashita"),
    /**
     * POTENTIAL and PASSIVE share the labelJp "~られる", so that label alone does not identify a
     * constant.
     */
    POTENTIAL("Потенциальная", "Potential", "~られる", "могу, умею", "can, able to",
        ruleRu = "U-гл.: [осн. -e] + る; RU-гл.: [без る] + られる",
        ruleEn = "U: [stem -e] + ru; RU: [drop る] + rareru"),
    VOLITIONAL("Волитивная", "Volitional", "~よう", "давай(те)…", "let's…",
        ruleRu = "U-гл.: [осн. -o] + う; RU-гл.: [без る] + よう",
        ruleEn = "U: [stem -o] + u; RU: [drop る] + you"),
    /**
     * labelJp shows only "~たら", although both rule strings also give the -ば formation.
     */
    CONDITIONAL("Условная -たら / -ば", "Conditional -たら / -ば", "~たら", "если…, когда…", "if…, when…",
        ruleRu = "[та-форма] + ら; или U-гл. [осн. -e] + ば", ruleEn = "[ta-form] + ra; or U-verb [stem -e] + ba"),
    DESIDERATIVE("Желание", "Desire", "~たい", "хочу…", "want to…",
        ruleRu = "U-гл.: [осн. -i] + たい; RU-гл.: [без る] + たい", ruleEn = "U: [stem -i] + tai; RU: [drop る] + tai"),
    PASSIVE("Страдательная", "Passive", "~られる", "со мной сделали…", "was done…",
        ruleRu = "U-гл.: [осн. -a] + れる; RU-гл.: [без る] + られる", ruleEn = "U: [stem -a] + reru; RU: [drop る] + rareru"),
    CAUSATIVE("Побудительная", "Causative", "~させる", "заставить, позволить…", "make / let…",
        ruleRu = "U-гл.: [осн. -a] + せる; RU-гл.: [без る] + させる", ruleEn = "U: [stem -a] + seru; RU: [drop る] + saseru"),
    CAUS_PASSIVE("Побудительно-страдательная", "Causative-passive", "~させられる", "заставили…", "made to…",
        ruleRu = "U-гл.: [осн. -a] + せられる (разг. + される); RU-гл.: [без る] + させられる",
        ruleEn = "U: [stem -a] + serareru (coll. + sareru); RU: [drop る] + saserareru"),
    IMPERATIVE("Императив", "Imperative", "~ろ / ~え", "делай!", "do it!",
        ruleRu = "U-гл.: [осн. -e]; RU-гл.: [без る] + ろ; する → しろ, 来る → 来い",
        ruleEn = "U: [stem -e]; RU: [drop る] + ro; する → shiro, 来る → koi"),
    PROHIBITIVE("Запрет", "Prohibitive", "~な", "не делай!", "don't!",
        ruleRu = "словарная форма + な", ruleEn = "dictionary form + na"),
    /**
     * The lone semicolon ends the constant list and is required before the member functions.
     */
    ;

    fun label(lang: AppLanguage): String = if (lang == AppLanguage.RU) labelRu else labelEn

    /**
     * Returns an empty string for MASU and TA, whose hints were never set.
     */
    fun hint(lang: AppLanguage): String = if (lang == AppLanguage.RU) hintRu else hintEn

    fun rule(lang: AppLanguage): String = if (lang == AppLanguage.RU) ruleRu else ruleEn
}
