package com.example.verbtrainer

// Reference data for Particles: one card per particle, with its functions.
data class ParticleEntry(val p: String, val group: String, val shortRu: String, val shortEn: String,
                          val functions: List<ParticleFunction>, val noteRu: String, val noteEn: String)
