package com.example.verbtrainer

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * The app's Room database (schema 30). [AppDatabase_Impl] is the generated implementation;
 * Room finds it by name when the builder runs, so the annotation below only documents the
 * schema. There is one instance per process, whichever entry point is used.
 */
@Database(
    entities = [
        FavoriteEntity::class,
        WordStatEntity::class,
        WordEntity::class,
        HiddenWordEntity::class,
        WordFts::class,
        GrammarStatEntity::class,
        GrammarAttemptEntity::class,
        VerbFormMarkEntity::class,
        ReviewLogEntity::class,
        FsrsStateEntity::class,
    ],
    version = 30,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun favoriteDao(): FavoriteDao
    abstract fun wordStatDao(): WordStatDao
    abstract fun wordDao(): WordDao
    abstract fun hiddenWordDao(): HiddenWordDao
    abstract fun grammarStatDao(): GrammarStatDao
    abstract fun grammarAttemptDao(): GrammarAttemptDao
    abstract fun verbFormMarkDao(): VerbFormMarkDao
    abstract fun reviewLogDao(): ReviewLogDao
    abstract fun fsrsStateDao(): FsrsStateDao

    companion object {
        private const val DB_NAME = "verbtrainer.db"

        @Volatile
        private var INSTANCE: AppDatabase? = null

        /** The single database instance, built on first use from the application context. */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, DB_NAME
                ).build().also { INSTANCE = it }
            }

        /**
         * Same instance as [getInstance], for callers that work in their own long-lived
         * [scope]; the database does not use the scope.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase = getInstance(context)
    }
}
