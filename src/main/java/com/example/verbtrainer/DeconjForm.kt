/*
 * Enumerates the forms a Deconj can report, covering polite, plain, conditional, adjective and
 * copula variants.
 */
package com.example.verbtrainer

enum class DeconjForm { POLITE, POLITE_PAST, POLITE_NEG, POLITE_NEG_PAST, POLITE_VOL,
    NEGATIVE, NEGATIVE_PAST, PAST, TE, VOLITIONAL,
    CONDITIONAL_BA, CONDITIONAL_TARA,
    ADJ_PAST, ADJ_NEG, ADJ_NEG_PAST, ADJ_TE,
    COPULA, COPULA_PAST, COPULA_NEG, COPULA_NEG_PAST }
