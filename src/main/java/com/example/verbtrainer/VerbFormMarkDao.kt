package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface VerbFormMarkDao {

    /**
     * A begun form stays collected until trained minus knows_it reaches reps, unless shown_grammar
     * is set. For example, reps 3 with trained 5 and knows_it 2 gives 3, so it counts as learned.
     * With non-null columns, this count and countLearned add up to countStarted.
     */
    @Query(
        "SELECT COUNT(*) FROM verb_form_marks WHERE begun = 1 AND " +
            "(trained - knows_it) < :reps AND NOT shown_grammar"
    )
    suspend fun collected(reps: Int): Int

    /** сколько форм уже укреплено */
    @Query(
        "SELECT COUNT(*) FROM verb_form_marks WHERE begun = 1 AND " +
            "((trained - knows_it) >= :reps OR shown_grammar)"
    )
    suspend fun countLearned(reps: Int): Int

    // начатые = отмеченные begun
    @Query("SELECT COUNT(*) FROM verb_form_marks WHERE begun = 1")
    suspend fun countStarted(): Int

    /**
     * type, cat_key and form identify one mark. null means that form has no mark yet.
     */
    @Query(
        "SELECT * FROM verb_form_marks WHERE type = :type AND cat_key = :key AND form = :form LIMIT 1"
    )
    suspend fun get(type: String, key: String, form: String): VerbFormMarkEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(mark: VerbFormMarkEntity)

    @Query("DELETE FROM verb_form_marks")
    suspend fun clearAll()
}
