package com.example.verbtrainer

/**
 * The expected answer for quiz form [f]. CONDITIONAL gives the -たら form; the -ば form is accepted
 * beside it by the quiz.
 */
fun answerFor(c: VerbConjugation, f: QuizFormType): String = when (f) {
    QuizFormType.MASU -> c.politePresent
    QuizFormType.TE -> c.teForm
    QuizFormType.NAI -> c.plainNegative
    QuizFormType.TA -> c.plainPast
    QuizFormType.MASHITA -> c.politePast
    QuizFormType.POTENTIAL -> c.potential
    QuizFormType.VOLITIONAL -> c.volitional
    QuizFormType.CONDITIONAL -> c.conditionalTara
    QuizFormType.DESIDERATIVE -> c.desiderative
    QuizFormType.PASSIVE -> c.passive
    QuizFormType.CAUSATIVE -> c.causative
    QuizFormType.CAUS_PASSIVE -> c.causativePassive
    QuizFormType.IMPERATIVE -> c.imperative
    QuizFormType.PROHIBITIVE -> c.prohibitive
}

/** The expected answer for adjective quiz form [f]. */
fun answerFor(c: AdjectiveConjugation, f: QuizAdjFormType): String = when (f) {
    QuizAdjFormType.PRESENT_NEG -> c.presentNegative
    QuizAdjFormType.PAST -> c.pastAffirmative
    QuizAdjFormType.PAST_NEG -> c.pastNegative
    QuizAdjFormType.POLITE -> c.presentAffirmativePolite
    QuizAdjFormType.POLITE_PAST -> c.pastAffirmativePolite
    QuizAdjFormType.ADVERB -> c.adverbForm
    QuizAdjFormType.TE -> c.teForm
    QuizAdjFormType.CONDITIONAL -> c.conditionalBa
}
