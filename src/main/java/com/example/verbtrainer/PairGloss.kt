package com.example.verbtrainer

/** A short gloss for one word of a contrastive pair (ru / en). */
data class PairGloss(val ru: String, val en: String)
