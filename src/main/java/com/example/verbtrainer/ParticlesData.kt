package com.example.verbtrainer

/** Parsed shape of particles.json. */
data class ParticlesData(
    val groups: List<ParticleGroup>,
    val particles: List<ParticleEntry>,
    val pairs: List<ParticlePair>,
) {
    /**
     * Only particles count, so a file with groups or pairs but no particles is empty.
     */
    val isEmpty: Boolean get() = particles.isEmpty()

    /**
     * This is an exact match. Particles with a missing group have "" and match only "".
     */
    fun of(group: String): List<ParticleEntry> =
        particles.filter { it.group == group }

    /** Pairs that contain this particle, in either slot. */
    fun pairsWith(p: String): List<ParticlePair> =
        pairs.filter { it.a == p || it.b == p }

    companion object {
        val EMPTY = ParticlesData(emptyList(), emptyList(), emptyList())
    }
}
