package com.example.verbtrainer

// Contrastive data for Particles: two particles compared, with examples.
data class ParticlePair(val a: String, val b: String,
                         val ru: String, val en: String, val examples: List<ParticlePairExample>)
