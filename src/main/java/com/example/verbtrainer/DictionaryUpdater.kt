package com.example.verbtrainer

import android.content.Context
import android.database.Cursor
import android.util.Log
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Downloads a newer words file from the server and re-imports it into the local DB.
 */
object DictionaryUpdater {

    /**
     * Applies a newer dictionary if the server has one. **Incremental when possible**:
     * a server delta (changed rows only) is applied onto the live DB, guarded by a
     * `state_hash` integrity check; it falls back to a full re-import on any
     * verification failure. Returns true if the dictionary changed.
     *
     * @throws IOException if the server could not be reached / downloaded.
     */
    @Throws(IOException::class)
    suspend fun updateIfNewer(context: Context): Boolean {
        val prefs = context.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)
        // Installed dictionary version; defaults to the bundled asset version.
        val localVersion = prefs.getInt(
            "db_version", WordImporter.versionFromAssets(context))
        val server = UpdateService.fetchServerVersion()
            ?: throw IOException("server unreachable")
        if (server <= localVersion) {
            // Up to date: record the plan so the UI shows the installed version.
            prefs.edit().putInt("server_version", server).apply()
            return false
        }

        val db = AppDatabase.getDatabase(context, CoroutineScope(Dispatchers.IO))
        val dao = db.wordDao()

        // ── Incremental path ────────────────────────────────────────────────
        if (localVersion > 0) {
            // A delta needs a known base version, so it is only tried when one is installed.
            val res = applyDeltaIfPossible(dao, localVersion)
            if (res != null) {
                prefs.edit()
                    .putInt("db_version", res.version)
                    .putInt("server_version", res.version)
                    .apply()
                return true
            }
        }

        // ── Full re-import fallback ─────────────────────────────────────────
        val (csv, version) = UpdateService.downloadWords(context)
            ?: throw IOException("download failed or stalled")
        val entities = WordImporter.loadFromText(csv)
        // An empty parse returns before clearAll, so the installed rows stay untouched.
        if (entities.isEmpty()) return false
        val textVersion = WordImporter.versionFromText(csv)
        // A positive version parsed from the text wins over the version reported by the download.
        val finalVersion = if (textVersion > 0) textVersion else version
        dao.clearAll()
        dao.insertAll(entities)
        // The FTS rebuild must follow the insert so the index covers the new rows.
        dao.rebuildFts()
        prefs.edit()
            .putInt("db_version", finalVersion)
            .putInt("server_version", finalVersion)
            .putInt("pitch_seeded", 0)
            .apply()
        return true
    }

    data class DeltaResult(val version: Int, val changes: Int)

    /**
     * Fetch + apply a dictionary delta if the server has one (silent flavor).
     * Returns true if a delta was applied, false otherwise.
     */
    suspend fun applyDeltaOnly(context: Context, maxBytes: Long): Boolean {
        val prefs = context.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)
        val localVersion = prefs.getInt(
            "db_version", WordImporter.versionFromAssets(context))
        if (localVersion <= 0) return false
        val server = UpdateService.fetchServerVersion() ?: return false
        /**
         * The server version is stored even when no delta is applied.
         */
        prefs.edit().putInt("server_version", server).apply()
        if (server <= localVersion) return false
        val dao = AppDatabase.getDatabase(context,
            CoroutineScope(Dispatchers.IO)).wordDao()
        val res = applyDeltaIfPossible(dao, localVersion, maxBytes) ?: return false
        prefs.edit()
            .putInt("db_version", res.version)
            .putInt("server_version", res.version)
            .apply()
        return true
    }

    /**
     * A missing trailing column yields an empty string, so short rows map without throwing.
     */
    private fun col(r: List<String>, i: Int): String = r.getOrElse(i) { "" }

    /** Map a delta row (wire columns) onto a [WordEntity]. */
    private fun deltaRowToEntity(r: List<String>): WordEntity? {
        val wordForm = col(r, 0)
        if (wordForm.isEmpty()) return null
        return WordEntity(
            word = wordForm,
            reading = col(r, 1),
            reading2 = col(r, 2),
            romaji = col(r, 3),
            type = col(r, 4),
            subtype = col(r, 5),
            extra = col(r, 6),
            level = col(r, 7),
            translationRu = col(r, 8),
            translationEn = col(r, 9),
            exampleJp = col(r, 10),
            exampleRu = col(r, 11),
            exampleEn = col(r, 12),
            exampleJpFuri = col(r, 13),
            pitchAccent = col(r, 14),
            pairWord = col(r, 15),
            freqRank = col(r, 16).toIntOrNull()?.coerceIn(0, 5) ?: 0,
        )
    }

    /**
     * SHA-256 (XOR-of-row-hashes) over the current dictionary, matching the
     * server's `state_hash` contract. Streams the cursor.
     */
    fun stateHash(cursor: Cursor): String {
        val acc = ByteArray(32)
        val md = MessageDigest.getInstance("SHA-256")
        val sb = StringBuilder(512)
        cursor.use { c ->
            while (c.moveToNext()) {
                sb.setLength(0)
                // Only the first 14 cursor columns are hashed, joined by the 0x1F unit separator.
                // A null column hashes the same as an empty string.
                for (i in 0 until 14) {
                    if (i > 0) sb.append('\u001F')
                    sb.append(c.getString(i) ?: "")
                }
                md.reset()
                val h = md.digest(sb.toString().toByteArray(Charsets.UTF_8))
                // XOR makes the accumulated hash independent of row order, but two identical rows
                // cancel each other out. That is why the row count is checked first.
                for (i in 0 until 32) acc[i] = (acc[i].toInt() xor h[i].toInt()).toByte()
            }
        }
        // Produces 64 lowercase hex characters; the comparison with the server value ignores case.
        return acc.joinToString("") { "%02x".format(it) }
    }

    /**
     * Download + apply a delta onto [dao] if the server offers one that starts at
     * [local]. Returns the resulting version, or null to fall back to a full
     * re-import.
     *
     * Integrity proof is doubly-guarded:
     *  1. row COUNT must match the server's `row_count` after apply;
     *  2. XOR-of-row-hashes must match the server's `state_hash`.
     * If either fails → **full re-import**.
     */
    suspend fun applyDeltaIfPossible(
        dao: WordDao,
        local: Int,
        maxBytes: Long = 0L,
        onPhase: (String) -> Unit = {},
    ): DeltaResult? = withContext(Dispatchers.IO) {
        try {
            val tNet = System.currentTimeMillis()
            val parsed = UpdateService.downloadWordsDelta(local, maxBytes) ?: return@withContext null
            // Full payload can't be applied as a delta; if it is not newer than the
            // local version there is nothing to do.
            if (parsed.full) {
                // A full payload whose target version is at or below the local version is reported
                // as a zero-change result at the local version, not as a failure.
                if (parsed.to >= 1 && parsed.to <= local) {
                    return@withContext DeltaResult(local, 0)
                }
                return@withContext null
            }
            // Delta entity list: applies only when it starts at the local version.
            if (parsed.from != local || parsed.to < local) return@withContext null
            if (parsed.rowCount < 0 || parsed.stateHash.isEmpty()) return@withContext null  // no integrity data

            // A single upsert row with an empty first column aborts the whole delta before
            // anything is written, so the caller falls back instead of applying a partial change
            // set.
            val upserts = parsed.upserts.map { deltaRowToEntity(it) ?: return@withContext null }
            val delCount = parsed.deletes.size
            val changes = upserts.size + delCount
            onPhase("Дельта: $changes изм.")

            val tApply = System.currentTimeMillis()
            // Optional trailing columns are present only if every row carries them.
            val minCols = parsed.upserts.minOfOrNull { it.size } ?: 0
            // Counts come from the shortest row. For example, if one row has 15 columns and
            // another has 17, minCols is 15, so hasPronunciation is true and isPoetic is false.
            val hasPronunciation = minCols > 14
            val isPoetic = minCols > 16
            dao.applyDelta(parsed.deletes, upserts, hasPronunciation, isPoetic)

            // Gate 1: cheap COUNT check (must match server's full-dictionary row count).
            val localCount = dao.count()
            // The cheap count check runs before the hash, which streams every row, so a count
            // mismatch never pays for hashing.
            if (localCount != parsed.rowCount) {
                Log.w("JCoreDelta", "count mismatch after delta ${parsed.from}->${parsed.to}: " +
                        "local=$localCount server=${parsed.rowCount} → full reload")
                return@withContext null
            }

            // Gate 2: full order-independent integrity proof.
            val tHash = System.currentTimeMillis()
            onPhase("Проверка целостности…")
            val localHash = stateHash(dao.allWordsCursor())
            val ok = localHash.equals(parsed.stateHash, ignoreCase = true)
            if (!ok) {
                Log.w("JCoreDelta", "state_hash mismatch after delta ${parsed.from}->${parsed.to} " +
                        "→ full reload")
                return@withContext null
            }
            val tEnd = System.currentTimeMillis()
            // Timing: network vs apply vs state_hash verify.
            Log.i("JCoreDelta", "delta ${parsed.from}->${parsed.to} ok: " +
                    "upserts=${upserts.size} deletes=$delCount " +
                    "net=${tApply - tNet}ms apply=${tHash - tApply}ms hash=${tEnd - tHash}ms")
            DeltaResult(parsed.to, changes)
        } catch (e: Exception) {
            Log.w("JCoreDelta", "delta update failed: $e → full reload")
            null
        }
    }

}
