/*
 * Reads particles.json from the app assets once, parses it into groups, particles and pairs, and
 * keeps the result in a volatile cache so later load and glyphs calls reuse it. Parsing is
 * lenient: missing arrays and non-object elements are skipped, and entries lacking required text
 * are dropped. Two threads calling load at the same moment may each parse the file, and the last
 * write to the cache wins.
 */
package com.example.verbtrainer

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads particles.json (groups, particles and pairs). The result is cached
 * after the first load; any read or parse failure yields an empty set.
 */
object Particles {
    private const val ASSET = "particles.json"

    @Volatile private var cache: ParticlesData? = null

    /** Every particle glyph in the file. */
    fun glyphs(context: Context): Set<String> =
        load(context).particles.mapTo(HashSet()) { it.p }

    fun load(context: Context): ParticlesData {
        // Fast path: once any result is cached, including EMPTY, the asset is never read again.
        cache?.let { return it }
        val loaded = try {
            val text = context.assets.open(ASSET)
                .bufferedReader().use { it.readText() }
            parse(JSONObject(text))
        } catch (e: Exception) {
            // Covers a missing asset, IO errors and JSONException from malformed text; this empty
            // result is cached below, so a failed load is not retried while the process lives.
            ParticlesData.EMPTY
        }
        cache = loaded
        return loaded
    }

    private fun parse(root: JSONObject): ParticlesData {
        val groups = mutableListOf<ParticleGroup>()
        root.optJSONArray("groups")?.let { arr ->
            for (i in 0 until arr.length()) {
                // optJSONObject returns null for elements that are not objects, such as strings or
                // numbers, so those are skipped instead of failing the whole parse.
                val o = arr.optJSONObject(i) ?: continue
                // Groups have no required field, because optString gives "" for absent keys.
                groups.add(
                    ParticleGroup(
                        id = o.optString("id"),
                        jp = o.optString("jp"),
                        ru = o.optString("ru"),
                        en = o.optString("en"),
                    )
                )
            }
        }

        val particles = mutableListOf<ParticleEntry>()
        root.optJSONArray("particles")?.let { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val glyph = o.optString("p")
                // A particle without a glyph is dropped, since glyphs and pair lookups rely on it.
                if (glyph.isBlank()) continue

                val functions = mutableListOf<ParticleFunction>()
                o.optJSONArray("functions")?.let { fa ->
                    for (j in 0 until fa.length()) {
                        val fo = fa.optJSONObject(j) ?: continue
                        // A function is kept if it has ru or en text; jp and its translations may
                        // be empty.
                        if (fo.optString("ru").isBlank() && fo.optString("en").isBlank()) continue
                        functions.add(
                            ParticleFunction(
                                ru = fo.optString("ru"),
                                en = fo.optString("en"),
                                jp = fo.optString("jp"),
                                jpRu = fo.optString("jpRu"),
                                jpEn = fo.optString("jpEn"),
                            )
                        )
                    }
                }
                // Every kept particle has at least one function; one whose only function has blank
                // ru and en vanishes entirely.
                if (functions.isEmpty()) continue

                particles.add(
                    ParticleEntry(
                        p = glyph,
                        group = o.optString("group"),
                        shortRu = o.optString("shortRu"),
                        shortEn = o.optString("shortEn"),
                        functions = functions,
                        noteRu = o.optString("noteRu"),
                        noteEn = o.optString("noteEn"),
                    )
                )
            }
        }

        val pairs = mutableListOf<ParticlePair>()
        root.optJSONArray("pairs")?.let { arr ->
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                val a = o.optString("a")
                val b = o.optString("b")
                // Both sides are required, but they are not checked against the parsed particles.
                if (a.isBlank() || b.isBlank()) continue

                val examples = mutableListOf<ParticlePairExample>()
                o.optJSONArray("examples")?.let { ea ->
                    for (k in 0 until ea.length()) {
                        val eo = ea.optJSONObject(k) ?: continue
                        // An example is kept only if it has Japanese text.
                        if (eo.optString("jp").isBlank()) continue
                        examples.add(
                            ParticlePairExample(
                                jp = eo.optString("jp"),
                                which = eo.optString("which"),
                                jpRu = eo.optString("jpRu"),
                                jpEn = eo.optString("jpEn"),
                                whyRu = eo.optString("whyRu"),
                                whyEn = eo.optString("whyEn"),
                            )
                        )
                    }
                }
                // Unlike a particle, a pair is kept even when no examples survive.
                pairs.add(
                    ParticlePair(
                        a = a, b = b,
                        ru = o.optString("ru"), en = o.optString("en"),
                        examples = examples,
                    )
                )
            }
        }

        // Each list keeps the file's order.
        return ParticlesData(groups, particles, pairs)
    }
}
