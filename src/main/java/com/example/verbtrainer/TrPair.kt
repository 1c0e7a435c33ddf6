package com.example.verbtrainer

// A pair of verb entities: vi and its vt counterpart.
internal data class TrPair(val vi: VerbEntity, val vt: VerbEntity)
