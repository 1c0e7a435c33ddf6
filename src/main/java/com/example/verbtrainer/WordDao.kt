/*
 * Room data-access interface over the single `word` table, where each row is one dictionary entry
 * of a given type (verb, adjective, noun, kanji and others) and carries a JSON `pos` array, a
 * level, a frequency rank and optional pitch, pair and favourite fields. Most queries filter by
 * type, level and part of speech and return `WordEntity` rows or counts for browsing, search,
 * quizzes and kanji lookups. Full-text search goes through `word_fts`, whose rowids are matched
 * against `word.id`. Bulk writes either replace the whole table or apply a keyed delta inside one
 * transaction.
 */
package com.example.verbtrainer

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Outside the primary key, rows are addressed by the triple (word, reading, type). The update,
 * delete and seed methods all match every row that has that triple.
 */
@Dao
interface WordDao {
    /**
     * With `REPLACE`, a row whose primary or unique key clashes with an existing one overwrites it
     * rather than failing the whole batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertAll(words: List<WordEntity>)
    @Query("DELETE FROM word") suspend fun clearAll()

    /**
     * Inside one transaction the table is emptied, refilled and the FTS index rebuilt last, so
     * search never sees the new rows with stale index contents. If any step throws, all three roll
     * back.
     */
    @Transaction
    suspend fun replaceAll(words: List<WordEntity>) { clearAll(); insertAll(words); rebuildFts() }

    @Query("SELECT * FROM word WHERE type = 'verb' ORDER BY word") suspend fun allVerbs(): List<WordEntity>
    /**
     * Positive ranks come first, ascending, because `(freq_rank <= 0)` is 0 for them and 1
     * otherwise. Ties then prefer a non-empty level, the lowest level, and finally the lowest id.
     * For example, ranks 0, 120 and 45 yield the row with 45.
     */
    @Query("SELECT * FROM word WHERE type = 'verb' AND word = :w ORDER BY (freq_rank <= 0), freq_rank ASC, (level = '') ASC, level ASC, id LIMIT 1")
    suspend fun getByWord(w: String): WordEntity?

    @Query("SELECT * FROM word WHERE type = 'adjective' ORDER BY word") suspend fun allAdjectives(): List<WordEntity>

    /**
     * With no ORDER BY, which duplicate is returned when several rows share word and type is up to
     * SQLite.
     */
    @Query("SELECT * FROM word WHERE word = :w AND type = :type LIMIT 1")
    suspend fun byWordAndType(w: String, type: String): WordEntity?

    @Query("""SELECT * FROM word WHERE word_ru LIKE '%' || :sense || '%' COLLATE NOCASE
        AND (:ru = 0 OR word_ru <> '')
        AND NOT (word = :exclude AND reading = :excludeReading)""")
    /**
     * `word_ru` is matched as a case-insensitive substring of `sense`. When `ru` is true, rows
     * must also have a non-empty `word_ru`. Only rows matching both `exclude` and `excludeReading`
     * are dropped; a row matching just one of them is kept.
     */
    suspend fun wordsWithSense(sense: String, ru: Boolean, exclude: String, excludeReading: String): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE type = 'verb'
          AND (word LIKE :q COLLATE NOCASE OR reading LIKE :qk)
        ORDER BY (word = :q OR reading = :qk) DESC, freq_rank ASC, word LIMIT 300""")
    /**
     * `q` and `qk` are used as LIKE patterns without added wildcards, so the caller decides
     * between prefix, substring or exact matching. Exact word or reading hits sort first. Then
     * `freq_rank` ascends, so rank 0 rows precede ranked ones here.
     */
    suspend fun search(q: String, qk: String): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE type = 'verb'
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (id * :seed) % 1000003, id LIMIT :limit OFFSET :offset""")
    /**
     * The sort key `(id * seed) % 1000003` gives a shuffle that is fixed for a given seed, so
     * successive LIMIT/OFFSET pages neither overlap nor skip rows. For example, with seed 7, id 3
     * gives key 21 and id 200000 gives key 399997. A seed of 0 makes every key 0 and leaves plain
     * id order. With `lvlAll` = 1 there is no level filter. Otherwise a row passes if its level is
     * in `lvls`, or if it has an empty level and `lvlEmpty` = 1.
     */
    suspend fun browseByLevel(seed: Long, lvlAll: Int, lvls: List<String>, lvlEmpty: Int, limit: Int, offset: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value IN (:tokens) OR value = :anyTag)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (id * :seed) % 1000003, id LIMIT :limit OFFSET :offset""")
    /**
     * A row qualifies when any element of its JSON `pos` array equals one of `tokens` or equals
     * `anyTag`. It is then paged with the same seeded shuffle as `browseByLevel`.
     */
    suspend fun browseByPos(tokens: List<String>, anyTag: String, seed: Long, lvlAll: Int, lvls: List<String>, lvlEmpty: Int, limit: Int, offset: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE type = 'kanji'
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (id * :seed) % 1000003, id""")
    /**
     * Returns every matching kanji in one list with no paging, in seeded-shuffle order.
     */
    suspend fun browseKanji(seed: Long, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT COUNT(*) FROM word
        WHERE EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value IN (:tokens) OR value = :anyTag)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)""")
    /**
     * Counts exactly the rows `browseByPos` can page through for the same filters, so it can be
     * used to bound the offset.
     */
    suspend fun countByPos(tokens: List<String>, anyTag: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): Int

    // Основной тип — первый элемент pos.
    @Query("SELECT * FROM word WHERE json_extract(pos, '$[0]') IN (:tokens)")
    suspend fun byPrimaryType(tokens: List<String>): List<WordEntity>

    /**
     * Rows whose `word_ru` starts with "(" are never picked. `ORDER BY random()` scores every
     * matching row before taking one. Returns null when nothing matches.
     */
    @Query("SELECT * FROM word WHERE type = 'verb' AND level IN (:levels) AND word_ru NOT LIKE '(%' AND (:ru = 0 OR word_ru <> '') ORDER BY random() LIMIT 1")
    suspend fun randomVerbFromLevels(levels: List<String>, ru: Boolean): WordEntity?

    @Query("SELECT * FROM word WHERE type = 'adjective' AND level IN (:levels) AND word_ru NOT LIKE '(%' AND (:ru = 0 OR word_ru <> '') ORDER BY random() LIMIT 1")
    suspend fun randomAdjFromLevels(levels: List<String>, ru: Boolean): WordEntity?

    @Query("SELECT * FROM word WHERE type = 'verb' AND word_ru NOT LIKE '(%' AND (:ru = 0 OR word_ru <> '') AND (CASE WHEN :allStatus = 1 THEN fav_status <> '' ELSE fav_status = :status END) ORDER BY random() LIMIT 1")
    suspend fun randomVerbFromFavStatus(status: String, allStatus: Int, ru: Boolean): WordEntity?

    @Query("SELECT * FROM word WHERE type = 'adjective' AND word_ru NOT LIKE '(%' AND (:ru = 0 OR word_ru <> '') AND (CASE WHEN :allStatus = 1 THEN fav_status <> '' ELSE fav_status = :status END) ORDER BY random() LIMIT 1")
    suspend fun randomAdjFromFavStatus(status: String, allStatus: Int, ru: Boolean): WordEntity?

    @Query("""
        SELECT * FROM word
        WHERE (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%' OR word_ru LIKE '%' || :q || '%')
          AND (:onlyKanji = 0 OR type = 'kanji')
          AND (:exclKanji = 0 OR type <> 'kanji')
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :qk) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * Matches `q` as a substring of the word or the Russian gloss, and `qk` as a substring of the
     * reading. `onlyKanji` and `exclKanji` are independent flags: setting both to 1 matches
     * nothing. At most 80 rows are returned, exact hits first.
     */
    suspend fun searchMixed(q: String, qk: String, onlyKanji: Int, exclKanji: Int, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%')
          AND (:onlyKanji = 0 OR type = 'kanji')
          AND (:exclKanji = 0 OR type <> 'kanji')
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :qk) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * Same as `searchMixed`, except `word_ru` is not searched, so only the Japanese columns can
     * match.
     */
    suspend fun searchJp(q: String, qk: String, onlyKanji: Int, exclKanji: Int, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE id IN (SELECT rowid FROM word_fts WHERE word_fts MATCH :match)
          AND (:onlyKanji = 0 OR type = 'kanji')
          AND (:exclKanji = 0 OR type <> 'kanji')
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :q) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * Candidates come from the FTS `MATCH` expression, and ranking compares `q` against both word
     * and reading because there is no separate kana argument. `match` must be valid FTS query
     * syntax, or SQLite raises an error.
     */
    suspend fun searchMixedFts(match: String, q: String, onlyKanji: Int, exclKanji: Int, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE type = 'noun'
          AND (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%' OR word_ru LIKE '%' || :q || '%')
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :qk) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * Noun-only form of `searchMixed`, without the kanji flags.
     */
    suspend fun searchNounsMixed(q: String, qk: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE type = 'noun'
          AND (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%')
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :qk) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * Noun-only form of `searchJp`.
     */
    suspend fun searchNounsJp(q: String, qk: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE type = 'noun'
          AND id IN (SELECT rowid FROM word_fts WHERE word_fts MATCH :match)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :q) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * Noun-only form of `searchMixedFts`.
     */
    suspend fun searchNounsMixedFts(match: String, q: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%' OR word_ru LIKE '%' || :q || '%')
          AND EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value IN (:tokens) OR value = :anyTag)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :qk) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * Substring search restricted by the same JSON `pos` test as `browseByPos`.
     */
    suspend fun searchByPos(q: String, qk: String, tokens: List<String>, anyTag: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""
        SELECT * FROM word
        WHERE id IN (SELECT rowid FROM word_fts WHERE word_fts MATCH :match)
          AND EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value IN (:tokens) OR value = :anyTag)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)
        ORDER BY (word = :q OR reading = :q) DESC, freq_rank ASC
        LIMIT 80
    """)
    /**
     * FTS counterpart of `searchByPos`.
     */
    suspend fun searchByPosFts(match: String, q: String, tokens: List<String>, anyTag: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): List<WordEntity>

    @Query("""SELECT COUNT(*) FROM word
        WHERE (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%' OR word_ru LIKE '%' || :q || '%')
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)""")
    /**
     * Counts without the 80-row cap, so the total can exceed what the matching search lists. It
     * applies no kanji flags.
     */
    suspend fun searchCount(q: String, qk: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): Int

    @Query("""SELECT COUNT(*) FROM word
        WHERE (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%')
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)""")
    /**
     * Count for the Japanese-only substring search.
     */
    suspend fun searchCountJp(q: String, qk: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): Int

    @Query("""SELECT COUNT(*) FROM word
        WHERE id IN (SELECT rowid FROM word_fts WHERE word_fts MATCH :match)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)""")
    /**
     * Count for the FTS search, with the level filter only.
     */
    suspend fun searchCountFts(match: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): Int

    @Query("""SELECT COUNT(*) FROM word
        WHERE (word LIKE '%' || :q || '%' OR reading LIKE '%' || :qk || '%' OR word_ru LIKE '%' || :q || '%')
          AND EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value IN (:tokens) OR value = :anyTag)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)""")
    /**
     * Count paired with `searchByPos`.
     */
    suspend fun searchCountByPos(q: String, qk: String, tokens: List<String>, anyTag: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): Int

    @Query("""SELECT COUNT(*) FROM word
        WHERE id IN (SELECT rowid FROM word_fts WHERE word_fts MATCH :match)
          AND EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value IN (:tokens) OR value = :anyTag)
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)""")
    /**
     * Count paired with `searchByPosFts`.
     */
    suspend fun searchCountByPosFts(match: String, tokens: List<String>, anyTag: String, lvlAll: Int, lvls: List<String>, lvlEmpty: Int): Int

    /**
     * Only verbs or adjectives with no favourite status (empty or NULL) and a gloss not starting
     * with "(" are eligible.
     */
    @Query("SELECT * FROM word WHERE type IN ('verb','adjective') AND word_ru NOT LIKE '(%' AND word = :w AND reading = :r AND (fav_status = '' OR fav_status IS NULL) ORDER BY freq_rank LIMIT 1")
    suspend fun entryByWordReading(w: String, r: String): WordEntity?

    @Query("SELECT * FROM word WHERE type IN ('verb','adjective') AND word_ru NOT LIKE '(%' AND word = :w AND reading = :r AND (fav_status = '' OR fav_status IS NULL) ORDER BY freq_rank, (level = '') ASC, level ASC, id LIMIT 1")
    suspend fun getByWordReading(w: String, r: String): WordEntity?

    @Query("SELECT * FROM word WHERE type IN ('verb','adjective') AND word_ru NOT LIKE '(%' AND word IN (:forms)")
    suspend fun findByForms(forms: List<String>): List<WordEntity>

    /**
     * Total rows of every type. `totalCount` counts verbs only.
     */
    @Query("SELECT COUNT(*) FROM word") suspend fun count(): Int

    @Query("SELECT COUNT(*) FROM word WHERE type = 'verb'") suspend fun totalCount(): Int

    /**
     * Counts of rows that already hold pitch, frequency and pair data.
     */
    @Query("SELECT COUNT(*) FROM word WHERE pitch_accent <> ''") suspend fun pitchCount(): Int

    @Query("SELECT COUNT(*) FROM word WHERE freq_rank > 0") suspend fun freqCount(): Int

    @Query("SELECT COUNT(*) FROM word WHERE pair_word <> ''") suspend fun pairCount(): Int

    /**
     * Reads one row's value for the (word, reading, type) triple. Returns null when no row has
     * that key.
     */
    @Query("SELECT freq_rank FROM word WHERE word = :w AND reading = :r AND type = :t LIMIT 1")
    suspend fun freqRankByKey(w: String, r: String, t: String): Int?

    @Query("SELECT pitch_accent FROM word WHERE word = :w AND reading = :r AND type = :t LIMIT 1")
    suspend fun pitchAccentByKey(w: String, r: String, t: String): String?

    @Query("UPDATE word SET pitch_accent = :p WHERE word = :w AND reading = :r AND type = :t")
    suspend fun setPitchAccent(w: String, r: String, t: String, p: String)

    /**
     * The setters change nothing when the key is absent, and change every row when the key is
     * repeated.
     */
    @Query("UPDATE word SET freq_rank = :f WHERE word = :w AND reading = :r AND type = :t")
    suspend fun setFreqRank(w: String, r: String, t: String, f: Int)

    /** Обновляет pair_word строки по ключу (word, reading, type). */
    @Query("UPDATE word SET pair_word = :p WHERE word = :w AND reading = :r AND type = :t") suspend fun setPairWord(w: String, r: String, t: String, p: String)

    /**
     * Issues one UPDATE per row. The caller decides whether the loop runs inside a transaction.
     */
    suspend fun seedPitchAccent(rows: List<WordEntity>) {
        rows.forEach { setPitchAccent(it.word, it.reading, it.type, it.pitchAccent) }
    }

    /**
     * Copies each row's `pairWord` onto existing rows with the same key. Rows with no existing
     * match are skipped silently.
     */
    suspend fun seedPairWord(rows: List<WordEntity>) {
        rows.forEach { setPairWord(it.word, it.reading, it.type, it.pairWord) }
    }

    /**
     * Copies each row's `freqRank` the same way, and 0 values are written as well.
     */
    suspend fun seedFreqRank(rows: List<WordEntity>) {
        rows.forEach { setFreqRank(it.word, it.reading, it.type, it.freqRank) }
    }

    // ── Пагинация/офсет-доступ ──
    @Query("SELECT * FROM word WHERE type='noun' ORDER BY id LIMIT :count OFFSET :from")
    suspend fun nounsFromId(from: Int, count: Int): List<WordEntity>
    /**
     * Returns min and max ids among nouns only, or null when there are no nouns.
     */
    @Query("SELECT MIN(id) FROM word WHERE type='noun'")
    suspend fun minWordId(): Int?
    @Query("SELECT MAX(id) FROM word WHERE type='noun'")
    suspend fun maxWordId(): Int?
    @Query("SELECT * FROM word WHERE id >= :from ORDER BY id LIMIT 1")
    suspend fun wordFromId(from: Int): WordEntity?
    @Query("SELECT * FROM word WHERE id >= :from AND level IN (:levels) ORDER BY id LIMIT 1")
    suspend fun wordFromIdInLevels(from: Int, levels: List<String>): WordEntity?
    @Query("SELECT * FROM word WHERE word = :w ORDER BY freq_rank ASC, id")
    suspend fun entriesByWord(w: String): List<WordEntity>
    /**
     * Lists all entries with the same reading, ordered by rank ascending and then id.
     */
    @Query("SELECT * FROM word WHERE reading = :r ORDER BY freq_rank ASC, id")
    suspend fun entriesByReading(r: String): List<WordEntity>
    /**
     * Same rows as `entriesByWord`, but in plain id order.
     */
    @Query("SELECT * FROM word WHERE word = :w ORDER BY id")
    suspend fun wordRowsByWord(w: String): List<WordEntity>
    /**
     * Returns the first noun with that spelling in no defined order, or null.
     */
    @Query("SELECT * FROM word WHERE type='noun' AND word = :w LIMIT 1")
    suspend fun nounByWord(w: String): WordEntity?
    @Query("SELECT * FROM word ORDER BY random() LIMIT :count")
    suspend fun random(count: Int): List<WordEntity>
    /**
     * Random nouns, possibly fewer than `count` when the table has fewer.
     */
    @Query("SELECT * FROM word WHERE type='noun' ORDER BY random() LIMIT :count")
    suspend fun randomNouns(count: Int): List<WordEntity>
    @Query("""
        SELECT * FROM word
        WHERE type = 'noun'
          AND level <> ''
        ORDER BY random() LIMIT :count""")
    /**
     * Same as `randomNouns`, but nouns with an empty level are excluded.
     */
    suspend fun randomLeveledNouns(count: Int): List<WordEntity>

    /**
     * Verb count under the same level filter as `browseByLevel`.
     */
    @Query("SELECT COUNT(*) FROM word WHERE type = 'verb' AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) OR (:lvlEmpty = 1 AND level = '') END)")
    suspend fun totalCountByLevel(lvlAll: Int, lvls: List<String>, lvlEmpty: Int): Int
    /**
     * Rows with an empty level are left out. The `count` alias lets Room fill `LevelCount`.
     */
    @Query("SELECT level, COUNT(*) AS count FROM word WHERE level <> '' GROUP BY level")
    suspend fun countByLevel(): List<LevelCount>

    /**
     * Counts rows of exactly the given type string.
     */
    @Query("SELECT COUNT(*) FROM word WHERE type = :type") suspend fun countByType(type: String): Int

    // ── Лексикон: случайное слово по части речи, уровням и избранному, кроме слов из skip ──
    @Query("""
        SELECT * FROM word
        WHERE EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value IN (:tokens))
          AND (CASE WHEN :lvlAll = 1 THEN 1 ELSE level IN (:lvls) END)
          AND (:ru = 0 OR word_ru <> '')
          AND (:favOnly = 0 OR (CASE WHEN :favAll = 1 THEN fav_status <> '' ELSE fav_status = :favStatus END))
          AND word NOT IN (:skip)
        ORDER BY random() LIMIT 1""")
    /**
     * Unlike the browse queries, there is no `lvlEmpty` branch, so empty-level rows pass only when
     * `lvlAll` = 1. `favOnly` = 0 ignores the favourite arguments. `skip` compares spellings only,
     * so every reading of a skipped word is excluded.
     */
    suspend fun randomLexWord(tokens: List<String>, lvlAll: Int, lvls: List<String>, ru: Boolean, favOnly: Int, favStatus: String, favAll: Int, skip: List<String>): WordEntity?

    @Query("SELECT * FROM word")
    fun allWordsCursor(): Cursor

    /**
     * Only rows with a non-empty reading are returned, as (word, reading) pairs.
     */
    @Query("SELECT word, reading FROM word WHERE reading <> ''")
    suspend fun lexReadingRows(): List<LexReadingRow>

    /**
     * Rows whose JSON `pos` array contains the tag "ctr".
     */
    @Query("SELECT * FROM word WHERE EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value = 'ctr')")
    suspend fun counterCandidates(): List<WordEntity>

    /**
     * First row with that spelling carrying the same "ctr" tag, or null.
     */
    @Query("SELECT * FROM word WHERE word = :w AND EXISTS (SELECT 1 FROM json_each(word.pos) WHERE value = 'ctr') LIMIT 1")
    suspend fun counterRowByWord(w: String): WordEntity?

    @Query("SELECT word FROM word WHERE type = 'kanji'")
    suspend fun allKanjiChars(): List<String>

    /**
     * Single kanji row for the character, or null.
     */
    @Query("SELECT * FROM word WHERE type = 'kanji' AND word = :ch LIMIT 1")
    suspend fun kanjiByChar(ch: String): WordEntity?

    @Query("SELECT * FROM word WHERE type = 'kanji' AND word IN (:chars) ORDER BY freq_rank ASC LIMIT 600")
    suspend fun kanjiRowsIn(chars: List<String>): List<WordEntity>

    /**
     * `instr` finds `ch` anywhere in the spelling. Kanji rows are excluded, so a character does
     * not list itself.
     */
    @Query("SELECT * FROM word WHERE type <> 'kanji' AND instr(word, :ch) > 0 ORDER BY freq_rank ASC LIMIT :limit")
    suspend fun wordsWithKanji(ch: String, limit: Int): List<WordEntity>

    /**
     * Full count without the `limit`, to pair with `wordsWithKanji`.
     */
    @Query("SELECT COUNT(*) FROM word WHERE type <> 'kanji' AND instr(word, :ch) > 0")
    suspend fun countWordsWithKanji(ch: String): Int

    /**
     * SQLite's FTS 'rebuild' command regenerates `word_fts` from scratch. It is called last in
     * `replaceAll`.
     */
    @Query("INSERT INTO word_fts(word_fts) VALUES('rebuild')")
    suspend fun rebuildFts()

    /**
     * Применение дельты: удалить ключи (word,reading,type), затем пересоздать строки upsert'ов.
     * Если сервер не присылает pitch/freq (serverHasX=false), пустые значения берутся из текущей базы.
     */
    @Transaction
    suspend fun applyDelta(
        deletes: List<List<String>>,
        upserts: List<WordEntity>,
        serverHasPitch: Boolean,
        serverHasFreq: Boolean,
    ) {
        // Delete keys with fewer than three parts are skipped, and any parts after the third are
        // ignored.
        deletes.forEach { if (it.size >= 3) deleteByKey(it[0], it[1], it[2]) }
        // Из текущей базы берём только поля, которых нет в новой строке и которые сервер не присылает.
        val preserved = upserts.map { u ->
            var row = u
            // The old values must be read here, before the upsert keys are deleted below;
            // otherwise the preserved pitch would already be gone. An empty stored pitch is not
            // carried over.
            if (!serverHasPitch && u.pitchAccent.isEmpty()) pitchAccentByKey(u.word, u.reading, u.type)?.let { if (it.isNotEmpty()) row = row.copy(pitchAccent = it) }
            // For example, suppose the server omits frequency, the upsert has `freqRank` 0, and
            // the stored row has 512. The row is then inserted with 512. A stored 0 or a missing
            // row leaves 0.
            if (!serverHasFreq && u.freqRank == 0) freqRankByKey(u.word, u.reading, u.type)?.let { if (it != 0) row = row.copy(freqRank = it) }
            row
        }
        // Пересоздать строки ключей upsert'ов (DELETE + INSERT).
        upserts.forEach { deleteByKey(it.word, it.reading, it.type) }
        // Inserts the adjusted copies rather than the raw `upserts`. `@Transaction` makes the
        // deletes and inserts apply together or not at all.
        insertAll(preserved)
    }

    /**
     * Removes every row with the triple, including duplicates.
     */
    @Query("DELETE FROM word WHERE word = :word AND reading = :reading AND type = :type")
    suspend fun deleteByKey(word: String, reading: String, type: String)
}
