/*
 * Records which verb forms a verb lacks by its grammar, keyed by the verb's reading and then by a
 * form slot. `of` looks up the gap for a reading and slot in the private TABLE. `has` first turns
 * a quiz form type into a slot through `slotOf`, then asks `of` for that slot. A reading missing
 * from TABLE, or a slot missing under that reading, means the verb has the form. TABLE is built
 * from the `noSuchForm` and `otherVerb` helpers, which differ only in the gap kind they set.
 */
package com.example.verbtrainer

/**
 * Таблица «формы нет по грамматике».
 *
 * Нет глагола или слота в таблице – значит у глагола эта форма есть.
 */
object VerbFormGaps {

    /**
     * null = форма есть (здесь – не записана).
     */
    fun of(reading: String, slot: VerbFormSlot): VerbFormGap? =
        TABLE[reading]?.get(slot)

    /**
     * Есть ли форма у глагола: true, если для слота формы теста
     * в таблице нет записи или у формы теста слота нет вовсе.
     */
    fun has(reading: String, form: QuizFormType): Boolean =
        slotOf(form)?.let { of(reading, it) } == null

    /**
     * Слот таблицы для формы теста; null – форма таблицей не проверяется.
     */
    private fun slotOf(form: QuizFormType): VerbFormSlot? = when (form) {
        // Only POTENTIAL, IMPERATIVE and PROHIBITIVE get a slot. Every other quiz form gets null,
        // so `has` returns true for it whatever the reading. Example: `has("できる", PROHIBITIVE)`
        // maps to the IMPERATIVE slot, finds the NO_SUCH_FORM entry and returns false. `has("できる",
        // POTENTIAL)` also returns false, through the POTENTIAL entry. A reading not in TABLE, or
        // one without the requested slot, gives null and so true: for instance, `ちがう` has no
        // IMPERATIVE entry, so `has("ちがう", IMPERATIVE)` is true.
        QuizFormType.POTENTIAL -> VerbFormSlot.POTENTIAL
        // запрет строится от того же приказа, поэтому слот общий
        QuizFormType.IMPERATIVE, QuizFormType.PROHIBITIVE -> VerbFormSlot.IMPERATIVE
        else -> null
    }

    /**
     * Builds a gap for a form the verb cannot have at all, so `VerbFormGap.title` shows the "no
     * such form" wording. The Russian text comes first and the English second, in the same order
     * as `noteRu` and `noteEn`.
     */
    private fun noSuchForm(ru: String, en: String) =
        VerbFormGap(VerbFormGapKind.NO_SUCH_FORM, ru, en)

    /**
     * Builds a gap for a form whose look-alike is a separate verb, so `title` shows the "different
     * verb" wording. TABLE uses it only for the POTENTIAL slot of `わかる` and of `ちがう`. The argument
     * order is the same as in `noSuchForm`.
     */
    private fun otherVerb(ru: String, en: String) =
        VerbFormGap(VerbFormGapKind.OTHER_VERB, ru, en)

    // ключ – ЧТЕНИЕ глагола
    private val TABLE: Map<String, Map<VerbFormSlot, VerbFormGap>> = mapOf(
        "できる" to mapOf(
            VerbFormSlot.IMPERATIVE to noSuchForm(
                "出来（でき）る – не действие, а возможность: приказать «смоги» нельзя, できろ не говорят. Вместо приказа – できるようにしなさい или просьба 〜してください.",
                "出来（でき）る is an ability, not an action: «be able!» cannot be ordered, できろ is not said. Instead: できるようにしなさい or a request 〜してください.",
            ),
            VerbFormSlot.POTENTIAL to noSuchForm(
                "出来（でき）る уже значит «мочь, уметь» – это потенциальная форма глагола する. Второго потенциала от неё не образуется: 出来（でき）られる не существует.",
                "出来（でき）る already means «can, be able to» – it is the potential form of する. It has no potential of its own: 出来（でき）られる does not exist.",
            ),
        ),
        "みえる" to mapOf(
            VerbFormSlot.IMPERATIVE to noSuchForm(
                "見（み）える – «быть видимым»: это происходит само, приказать нельзя. Приказ «смотри» дают глаголом 見（み）る – 見（み）ろ, 見（み）て.",
                "見（み）える – «to be visible» – happens by itself and cannot be ordered. «Look!» comes from 見（み）る: 見（み）ろ, 見（み）て.",
            ),
            VerbFormSlot.POTENTIAL to noSuchForm(
                "見（み）える значит «быть видимым, виднеться» – возможность уже внутри самого слова, и второй раз она не добавляется. Потенциальная форма есть у 見（み）る – это 見（み）られる.",
                "見（み）える means «to be visible, to come into view» – the ability is already part of the word. The potential belongs to 見（み）る: 見（み）られる.",
            ),
        ),
        "きこえる" to mapOf(
            VerbFormSlot.IMPERATIVE to noSuchForm(
                "聞（き）こえる – «быть слышным»: это происходит само, приказать нельзя. Приказ «слушай» дают глаголом 聞（き）く – 聞（き）け, 聞（き）いて.",
                "聞（き）こえる – «to be audible» – happens by itself and cannot be ordered. «Listen!» comes from 聞（き）く: 聞（き）け, 聞（き）いて.",
            ),
            VerbFormSlot.POTENTIAL to noSuchForm(
                "聞（き）こえる значит «быть слышным, доноситься» – возможность уже внутри самого слова. Потенциальная форма есть у 聞（き）く – это 聞（き）ける.",
                "聞（き）こえる means «to be audible, to reach one's ears» – the ability is already part of the word. The potential belongs to 聞（き）く: 聞（き）ける.",
            ),
        ),
        "わかる" to mapOf(
            VerbFormSlot.IMPERATIVE to noSuchForm(
                "分（わ）かる – «понимать, быть понятным», это состояние, а не действие: приказом его не выразить. Говорят просьбой – 分（わ）かってください, 分（わ）かってくれ.",
                "分（わ）かる – «to understand, to be clear» – is a state, not an action, and cannot be ordered. A request is used instead: 分（わ）かってください, 分（わ）かってくれ.",
            ),
            VerbFormSlot.POTENTIAL to otherVerb(
                "分（わ）かる уже значит «понимать, быть понятным». 分（わ）かれる – не его потенциал, а отдельный глагол: «разделяться, расходиться».",
                "分（わ）かる already means «to understand, to be clear». 分（わ）かれる is not its potential but a separate verb: «to split, to part».",
            ),
        ),
        "ちがう" to mapOf(
            VerbFormSlot.POTENTIAL to otherVerb(
                "違（ちが）う значит «отличаться, быть не тем». 違（ちが）える – не его потенциал, а отдельный глагол: «перепутать, ошибиться».",
                "違（ちが）う means «to differ, to be wrong». 違（ちが）える is not its potential but a separate verb: «to mix up, to get wrong».",
            ),
        ),
    )
}
