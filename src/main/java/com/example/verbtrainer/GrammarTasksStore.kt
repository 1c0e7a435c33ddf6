/*
 * Reads, merges and samples grammar tasks kept in one JSON file whose "tasks" object maps lesson
 * ids to arrays of task objects. load parses that file into typed items. mergeDelta folds a delta
 * into the same file by task id, drops ids listed in "removed" and stamps a version. randomTask
 * reloads the file on each call, so a successful merge is seen by the next pick.
 */
package com.example.verbtrainer

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

object GrammarTasksStore {

    fun load(file: File): Map<String, List<GrammarTaskItem>> {
        if (!file.exists()) return emptyMap()
        return try {
            val root = JSONObject(file.readText(Charsets.UTF_8))
            val tasksObj = root.optJSONObject("tasks") ?: return emptyMap()
            val out = mutableMapOf<String, List<GrammarTaskItem>>()
            for (lessonId in tasksObj.keys()) {
                val arr = tasksObj.optJSONArray(lessonId) ?: continue
                // Non-object entries are skipped, and missing fields become empty strings instead
                // of rejecting the item.
                val list = (0 until arr.length()).mapNotNull { idx ->
                    val o = arr.optJSONObject(idx) ?: return@mapNotNull null
                    GrammarTaskItem(
                        id = o.optString("id", ""),
                        lessonId = lessonId,
                        promptRu = o.optString("promptRu", ""),
                        promptEn = o.optString("promptEn", ""),
                        referenceJp = o.optString("referenceJp", ""),
                        referenceJpFuri = o.optString("referenceJpFuri", ""),
                        grammarFocusRu = o.optString("grammarFocusRu", o.optString("grammarFocus", "")),
                        grammarFocusEn = o.optString("grammarFocusEn", o.optString("grammarFocus", "")),
                        level = o.optString("level", ""),
                        course = o.optString("course", "")
                    )
                }
                // Lessons that yield no items are left out of the map entirely.
                if (list.isNotEmpty()) out[lessonId] = list
            }
            out
        } catch (_: Exception) {
            // Any parse error discards the whole file, not just the lesson that failed.
            emptyMap()
        }
    }

    fun mergeDelta(
        file: File,
        deltaJson: String,
        newVersion: Int
    ): Boolean {
        return try {
            val delta = JSONObject(deltaJson)
            val deltaTasks = delta.optJSONObject("tasks") ?: JSONObject()
            val current = if (file.exists()) {
                // A corrupt existing file is treated as empty, so the write below replaces it with
                // only the delta's content.
                try { JSONObject(file.readText(Charsets.UTF_8)) } catch (_: Exception) { JSONObject() }
            } else JSONObject()

            val currentTasks = current.optJSONObject("tasks") ?: JSONObject().also { current.put("tasks", it) }

            for (lessonId in deltaTasks.keys()) {
                val incomingArr = deltaTasks.optJSONArray(lessonId) ?: continue
                // Incoming tasks replace existing ones with the same id, keeping insertion order.
                val byId = LinkedHashMap<String, JSONObject>()

                currentTasks.optJSONArray(lessonId)?.let { oldArr ->
                    for (i in 0 until oldArr.length()) {
                        val o = oldArr.optJSONObject(i) ?: continue
                        // Tasks without an id get a positional key such as "L1#old2" for the third
                        // old task of lesson L1. Old and new keys differ, so id-less tasks are
                        // never merged with each other.
                        byId[o.optString("id", "$lessonId#old$i")] = o
                    }
                }
                for (i in 0 until incomingArr.length()) {
                    val o = incomingArr.optJSONObject(i) ?: continue
                    // A repeated id overwrites the stored task but keeps that id's original slot
                    // in the LinkedHashMap.
                    byId[o.optString("id", "$lessonId#new$i")] = o
                }
                currentTasks.put(lessonId, JSONArray(byId.values.toList()))
            }

            val removed = delta.optJSONArray("removed")
            if (removed != null && removed.length() > 0) {
                val removedSet = (0 until removed.length()).map { removed.optString(it, "") }.filter { it.isNotBlank() }.toSet()
                // Removal runs over every lesson, including lessons that the delta did not touch.
                for (lessonId in currentTasks.keys().asSequence().toList()) {
                    val arr = currentTasks.optJSONArray(lessonId) ?: continue
                    // Non-object entries are dropped here too, so the sizes can differ even when
                    // no id matched.
                    val kept = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.filter { it.optString("id", "") !in removedSet }
                    if (kept.size != arr.length()) {
                        currentTasks.put(lessonId, JSONArray(kept))
                    }
                }
            }

            // The version is stamped even when the delta changed nothing.
            current.put("version", newVersion)
            file.writeText(current.toString(), Charsets.UTF_8)
            true
        } catch (_: Exception) {
            // The file is written only at the end, so an exception before the write leaves it as
            // it was.
            false
        }
    }

    fun randomTask(file: File, studiedLessonIds: Set<String>, course: String? = null): GrammarTaskItem? {
        if (studiedLessonIds.isEmpty()) return null
        val map = load(file)
        // Studied lessons missing from the file add nothing, and a null course accepts every
        // course.
        val candidates = studiedLessonIds
            .flatMap { lessonId -> map[lessonId].orEmpty() }
            .filter { course == null || it.course == course }
        if (candidates.isEmpty()) return null
        // The pick is uniform over tasks, so lessons with more tasks are chosen more often.
        return candidates.random(Random)
    }
}
