/*
 * Loads the phrasebook from app assets into an in-memory tree of topics, subtopics and phrases,
 * checking it as it parses. An index file lists each topic with the asset file that holds it, and
 * each topic file supplies that topic's subtopics and their phrases. The first complete result is
 * cached and returned by later calls, and load is synchronized so callers don't parse in parallel.
 * Malformed input throws before anything is cached.
 */
package com.example.verbtrainer

import android.content.Context
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

object Phrasebook {
    /**
     * Stays null until a load finishes, so a load that throws leaves nothing cached and the next
     * call starts over.
     */
    private var cached: List<PhraseTopic>? = null

    @Throws(IOException::class, JSONException::class)
    @Synchronized
    fun load(context: Context): List<PhraseTopic> {
        cached?.let { return it }
        val index = readJson(context, "index.json")
        // Only schema version 1 is accepted; any other value throws IllegalArgumentException.
        require(index.getInt("schemaVersion") == 1) { "Unsupported phrasebook schema" }
        val topicsJson = index.getJSONArray("topics")
        val topicIds = mutableSetOf<String>()
        // This set spans all topics, so a phrase ID must be unique across the whole phrasebook,
        // while subtopic IDs only need to be unique within their topic.
        val phraseIds = mutableSetOf<String>()
        val topics = ArrayList<PhraseTopic>(topicsJson.length())
        for (topicIndex in 0 until topicsJson.length()) {
            val topicJson = topicsJson.getJSONObject(topicIndex)
            val topicId = topicJson.requiredField("id")
            require(topicIds.add(topicId)) { "Duplicate topic: $topicId" }
            val file = topicJson.requiredField("file")
            // The name may hold only lowercase letters, digits, underscores and hyphens before
            // .json, so a name such as "../x.json" is rejected.
            require(file.matches(Regex("[a-z0-9_-]+\\.json"))) { "Invalid topic file: $file" }
            val doc = readJson(context, file)
            // The topic file must repeat the ID that the index gave it.
            require(doc.requiredField("id") == topicId) { "Topic ID mismatch: $file" }
            val subtopicsJson = doc.getJSONArray("subtopics")
            val subtopicIds = mutableSetOf<String>()
            val topicRu = topicJson.requiredField("ru")
            val topicEn = topicJson.requiredField("en")
            val subtopics = ArrayList<PhraseSubtopic>(subtopicsJson.length())
            for (subtopicIndex in 0 until subtopicsJson.length()) {
                val subJson = subtopicsJson.getJSONObject(subtopicIndex)
                val subId = subJson.requiredField("id")
                require(subtopicIds.add(subId)) { "Duplicate subtopic: $topicId/$subId" }
                val phrasesJson = subJson.getJSONArray("phrases")
                val subNote = subJson.optJSONObject("note")
                val subRu = subJson.requiredField("ru")
                val subEn = subJson.requiredField("en")
                val phrases = ArrayList<Phrase>(phrasesJson.length())
                for (phraseIndex in 0 until phrasesJson.length()) {
                    val phraseJson = phrasesJson.getJSONObject(phraseIndex)
                    val phraseId = phraseJson.requiredField("id")
                    require(phraseIds.add(phraseId)) { "Duplicate phrase: $phraseId" }
                    val speaker = phraseJson.optString("speaker")
                    // optString yields "" when speaker is absent, so a missing speaker passes as
                    // "".
                    require(speaker in listOf("", "user", "staff", "other")) { "Invalid speaker: $phraseId" }
                    // A missing kind defaults to "phrase".
                    val kind = phraseJson.optString("kind", "phrase")
                    require(kind in listOf("phrase", "word", "sign")) { "Invalid entry kind: $phraseId" }
                    val note = phraseJson.optJSONObject("note")
                    phrases += Phrase(
                        id = phraseId,
                        jp = phraseJson.requiredField("jp"),
                        ru = phraseJson.requiredField("ru"),
                        en = phraseJson.requiredField("en"),
                        romaji = phraseJson.optString("romaji"),
                        speaker = speaker,
                        noteRu = note?.optString("ru").orEmpty(),
                        noteEn = note?.optString("en").orEmpty(),
                        kind = kind
                    )
                }
                subtopics += PhraseSubtopic(
                    id = subId,
                    ru = subRu,
                    en = subEn,
                    phrases = phrases,
                    noteRu = subNote?.optString("ru").orEmpty(),
                    noteEn = subNote?.optString("en").orEmpty()
                )
            }
            topics += PhraseTopic(
                id = topicId,
                ru = topicRu,
                en = topicEn,
                subtopics = subtopics
            )
        }
        // The cache is set only here, after every topic has parsed.
        return topics.also { cached = it }
    }

    private fun readJson(context: Context, name: String): JSONObject =
        context.assets.open("phrasebook/$name").bufferedReader(Charsets.UTF_8).use {
            JSONObject(it.readText())
        }

    /**
     * getString throws JSONException when the key is missing, and a blank value such as "  " fails
     * the require.
     */
    private fun JSONObject.requiredField(name: String): String =
        getString(name).also { require(it.isNotBlank()) { "Empty phrasebook field: $name" } }
}
