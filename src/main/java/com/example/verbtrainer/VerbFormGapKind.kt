package com.example.verbtrainer

/**
 * This kind picks the title in VerbFormGap.title; adding a value needs a new branch there.
 */
enum class VerbFormGapKind {
    /** формы реально нет у этого глагола в принципе */
    NO_SUCH_FORM,
    /** формы нет, а то, что выглядит как она – другой глагол */
    OTHER_VERB,
}
