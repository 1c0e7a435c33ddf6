/*
 * Holds one verb entry together with twenty precomputed conjugated strings, and derives further
 * forms and Russian study text from them each time a property is read. Negative and compound forms
 * are built by string surgery on the stored forms, such as trimming a final kana before adding a
 * suffix. The entity's group number chooses the formulas and descriptions. Transitivity prefers
 * the entity's explicit marking and otherwise falls back to suffix rules on the reading. Nothing
 * is cached, so every getter recomputes from the constructor values.
 */
package com.example.verbtrainer

data class VerbConjugation(
    val entity: VerbEntity,
    val plainPresent: String,
    val plainPast: String,
    val plainNegative: String,
    val plainPastNegative: String,
    val politePresent: String,
    val politePast: String,
    val politeNegative: String,
    val politePastNegative: String,
    val teForm: String,
    val taForm: String,
    val potential: String,
    val passive: String,
    val causative: String,
    val imperative: String,
    val prohibitive: String,
    val volitional: String,
    val politeVolitional: String,
    val conditionalBa: String,
    val conditionalTara: String,
    val desiderative: String
) {
    /**
     * Only the group numbers 1 to 3 have labels; any other value, including 0, gives the "unknown"
     * label.
     */
    val groupName: String
        get() = when (entity.group) {
            1 -> "Спряжение 1 (U)"
            2 -> "Спряжение 2 (RU)"
            3 -> "Спряжение 3"
            else -> "Неизвестно"
        }

    val teFormula: String
        get() = when (entity.group) {
            1 -> {
                // For an empty infinitive, lastOrNull returns null, which matches no branch and
                // falls to the generic else formula.
                val lastChar = entity.infinitive.lastOrNull()
                when {
                    lastChar == 'う' || lastChar == 'つ' || lastChar == 'る' -> "~う/つ/る → ~って"
                    lastChar == 'む' || lastChar == 'ぶ' || lastChar == 'ぬ' -> "~む/ぶ/ぬ → ~んで"
                    lastChar == 'く' -> "~く → ~いて"
                    lastChar == 'ぐ' -> "~ぐ → ~いで"
                    lastChar == 'す' -> "~す → ~して"
                    else -> "~う → ~て"
                }
            }
            2 -> "~る → ~て"
            3 -> "する → して / 来る → 来て"
            else -> ""
        }

    val naiFormula: String
        get() = when (entity.group) {
            1 -> {
                val lastChar = entity.infinitive.lastOrNull()
                // Only a final う gets the わ rule; every other group-1 ending gets the generic
                // あ-row hint.
                if (lastChar == 'う') "~う → ~わない"
                else "~う-ряд → ~あ-ряд + ない"
            }
            2 -> "~る → ~ない"
            3 -> "する → しない / 来る → 来ない"
            else -> ""
        }

    val teNegative: String
        get() = plainNegative.dropLast(1) + "くて"

    val desiderativeNegative: String
        get() = desiderative.dropLast(1) + "くない"

    val potentialNegative: String
        get() = if (potential.endsWith("る")) potential.dropLast(1) + "ない" else potential + "ない"

    val passiveNegative: String
        get() = if (passive.endsWith("る")) passive.dropLast(1) + "ない" else passive + "ない"

    val causativeNegative: String
        get() = if (causative.endsWith("る")) causative.dropLast(1) + "ない" else causative + "ない"

    val conditionalBaNegative: String
        get() = plainNegative.dropLast(1) + "ければ"

    val causativePassive: String
        get() = if (causative.endsWith("る")) causative.dropLast(1) + "られる" else ""

    val causativePassiveNegative: String
        get() = if (causative.endsWith("る")) causative.dropLast(1) + "られない" else ""

    val potentialGap: VerbFormGap?
        get() = VerbFormGaps.of(entity.reading, VerbFormSlot.POTENTIAL)

    val imperativeGap: VerbFormGap?
        get() = VerbFormGaps.of(entity.reading, VerbFormSlot.IMPERATIVE)

    val transitivity: String
        get() {
            // Explicit marking wins. Short and full spellings collapse to one canonical mark, and
            // any unrecognised value falls through to the guessing rules below.
            entity.transitivity.let { value ->
                when (value) {
                    "他", "他動詞" -> return "他"
                    "自", "自動詞" -> return "自"
                    "他自", "自他", "自他動詞" -> return "他自"
                }
            }
            // No explicit marking: guess from the verb itself
            val r = entity.reading
            val infinitive = entity.infinitive
            // Membership is tested against the infinitive, which may be written in kanji or in
            // kana, so both spellings of 来る and 分かる are listed.
            val exceptions = setOf("ある", "いる", "できる", "なる", "くる", "来る", "わかる", "分かる")
            if (infinitive in exceptions) return "自"
            // The rules run in order and the first match returns. For example, 集まる (あつまる) ends in
            // まる and returns 自 here.
            if (r.endsWith("まる")) return "自"
            if (r.endsWith("がる")) return "自"
            // 話す (はなす) is group 1 and ends in す, so it returns 他.
            if (entity.group == 1 && r.endsWith("す")) return "他"
            if (entity.group == 2 && (r.endsWith("める") || r.endsWith("ける") || r.endsWith("せる") ||
                        r.endsWith("べる") || r.endsWith("ねる") || r.endsWith("げる") || r.endsWith("ぜる"))) return "他"
            // Group 3 tests both the reading and the infinitive for する, so a kanji compound whose
            // reading ends in する still returns 他.
            if (entity.group == 3 && (r.endsWith("する") || infinitive.endsWith("する"))) return "他"
            // An empty string means the transitivity is undetermined, and transitivityDisplay
            // shows its question-mark text for it.
            return ""
        }

    val transitivityDisplay: String
        get() = when (transitivity) {
            "他" -> "Переходный (他動詞)\nтребуется частица を"
            "自" -> "Непереходный (自動詞)\nтребуется частица が"
            "他自" -> "Переходный и непереходный (自他動詞)\nを (объект) или が (субъект)"
            else -> "переходность: ?"
        }

    val groupDescription: String
        get() = when (entity.group) {
            // The raw string interpolates this verb's stored forms into the stem-row table, and
            // trimIndent strips the shared leading indentation.
            1 -> """
Спряжение 1 (У-глаголы / 五段動詞 – ごだんどうし)

Самая большая группа. Формула строится на изменении последнего слога по ряду гласных: あ – い – う – え – お.

Основа あ:
  ない – отрицание
  れる – пассив
  せる – каузатив

Основа い:
  ます – вежливость
  たい – желание
  → $politePresent

Основа う:
  Словарная форма (без изменений)
  → $plainPresent

Основа え:
  ば – условие
  る – потенциал
  → $conditionalBa

Основа お:
  う – волевая форма
  → $volitional

⚠️ Исключение для あ-основы: если глагол оканчивается на чистое う, основа меняется не на あ, а на わ.
Пример: 買う → 買わない (не 買あない)
            """.trimIndent()
            2 -> """
Спряжение 2 (Ру-глаголы / 一段動詞 – いちだんどうし)

Формула максимально простая: всегда отбрасываем окончание る и добавляем нужный суффикс к неизменной основе.

Пример: ${entity.infinitive} (${entity.reading}) → основа без る

  [Основа] + ない → $plainNegative
  [Основа] + ます → $politePresent
  [Основа] + たい → $desiderative
  [Основа] + られる → $potential
  [Основа] + れば → $conditionalBa
  [Основа] + よう → $volitional
            """.trimIndent()
            3 -> """
Спряжение 3 (Неправильные глаголы)

Всего два глагола с уникальным спряжением – их нужно просто запомнить:

する (делать):
  Вежливая: します
  て-форма: して
  Отрицание: しない
  Потенциал: できる

来る くる (приходить):
  Вежливая: 来ます (きます)
  て-форма: 来て (きて)
  Отрицание: 来ない (こない)
            """.trimIndent()
            else -> ""
        }

    val teFormFullDescription: String
        get() {
            // The ending comes from the reading, unlike teFormula, which uses the infinitive's
            // last character.
            val ending = entity.reading.lastOrNull()
            val groupNumber = entity.group
            // Any entry ending in する counts here. Every other group-3 entry gets the 来る text.
            val isSuru = entity.infinitive.endsWith("する") || entity.reading.endsWith("する")
            
            return when (groupNumber) {
                3 -> {
                    if (isSuru) {
                        """
する – неправильный глагол:
  て-форма: して
  た-форма: した
                        """.trimIndent()
                    } else {
                        """
来る (くる) – неправильный глагол:
  て-форма: 来て (きて)
  た-форма: 来た (きた)
                        """.trimIndent()
                    }
                }
                2 -> {
                    // The stem drops the last character of the infinitive unconditionally; an
                    // empty infinitive stays empty.
                    val stem = entity.infinitive.dropLast(1)
                    // A one-character reading is shown whole rather than reduced to an empty stem.
                    val readingStem = if (entity.reading.length > 1) entity.reading.dropLast(1) else entity.reading
                    """
Срединная (て) и Прошедшая (た) для Ру-глаголов:

Всегда отбрасываем る и добавляем て или た:

Основа: $stem ($readingStem)

  [Основа] + て → $teForm
  [Основа] + た → $plainPast

Основа никогда не меняется – только суффикс.
                    """.trimIndent()
                }
                1 -> {
                    val withReading = "→ ${entity.infinitive} (${entity.reading}): $teForm / $plainPast"
                    // The branch is chosen by the reading's final kana, so 飲む (のむ) takes the む/ぶ/ぬ
                    // line. The else branch omits both the reading and the rule. The 行く warning is
                    // appended only when the infinitive is exactly 行く, so an entry written in kana
                    // alone does not get it.
                    val forThisVerb = when {
                        ending == 'う' || ending == 'つ' || ending == 'る' -> "$withReading\nПравило: у/цу/ру → って / った"
                        ending == 'む' || ending == 'ぶ' || ending == 'ぬ' -> "$withReading\nПравило: му/бу/ну → んで / нда"
                        ending == 'く' -> "$withReading\nПравило: ку → いて / いた"
                        ending == 'ぐ' -> "$withReading\nПравило: гу → いで / いда"
                        ending == 'す' -> "$withReading\nПравило: су → して / した"
                        else -> "→ ${entity.infinitive}: $teForm / $plainPast"
                    }
                    """
Срединная (て) и Прошедшая (た) – единственный момент, где У-глаголы ломают правило «пяти основ» и используют собственные формулы слияния. Окончание глагола определяет суффикс:

Окончание → て / た
─────────────────────
う、つ、る  →  って / った
Пример: 待つ (ждать) → 待って / 待った

む、ぶ、ぬ  →  んで / нда
Пример: 飲む (пить) → 飲んで / 飲んだ

く  →  いて / いた
Пример: 書く (писать) → 書いて / 書いた

ぐ  →  いで / いда
Пример: 泳ぐ (плавать) → 泳いで / 泳いだ

す  →  して / した
Пример: 話す (говорить) → 話して / 話した
─────────────────────
Для этого глагола:
$forThisVerb${if (entity.infinitive == "行く") "\n\n⚠️ Исключение: 行く (いく – идти). По правилу должно быть «いいте», но исторически: 行って (いって) / 行った (いった)." else ""}
                    """.trimIndent()
                }
                else -> ""
            }
        }
}
