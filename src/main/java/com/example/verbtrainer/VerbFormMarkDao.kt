package com.example.verbtrainer

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface VerbFormMarkDao {

    /**
     * Sum of correct reviews over all forms, each form capped at reps. For example, reps of 1, 5
     * and 3 with a cap of 3 give 1 + 3 + 3 = 7; an empty table gives 0.
     */
    @Query("SELECT COALESCE(SUM(MIN(reps, :reps)), 0) FROM verb_form_marks")
    suspend fun collected(reps: Int): Int

    /** сколько форм уже укреплено */
    @Query("SELECT COUNT(*) FROM verb_form_marks WHERE reps >= :reps")
    suspend fun countLearned(reps: Int): Int

    // начатые = с хотя бы одним верным ответом
    @Query("SELECT COUNT(*) FROM verb_form_marks WHERE reps > 0")
    suspend fun countStarted(): Int

    /**
     * itemType, itemKey and formKey identify one mark. null means that form has no mark yet.
     */
    @Query("SELECT * FROM verb_form_marks WHERE itemType = :type AND itemKey = :key AND formKey = :form")
    suspend fun get(type: String, key: String, form: String): VerbFormMarkEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(mark: VerbFormMarkEntity)

    @Query("DELETE FROM verb_form_marks")
    suspend fun clearAll()
}
