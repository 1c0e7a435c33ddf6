package com.example.verbtrainer

/** Deconjugation result: dictionary form plus the detected form. */
data class Deconj(val dict: String, val form: DeconjForm)
