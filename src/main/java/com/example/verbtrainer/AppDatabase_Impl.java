/*
 * Defines the SQLite schema behind the app's Room database and checks it, and hands out one lazily
 * built instance of each DAO implementation. The open delegate built in createOpenDelegate does
 * several jobs. It creates all tables, indices and FTS sync triggers on a fresh file. It drops and
 * restores those triggers around migrations. On open it compares the live schema table by table
 * against the expected definitions. The tables created in createAllTables, the checks in
 * onValidateSchema, the trigger SQL in onPostMigrate and the table lists in
 * createInvalidationTracker and clearAllTables all describe the same schema, so a change to any of
 * them has to be made in all of them. Each DAO accessor uses double-checked locking on this
 * instance, so concurrent callers share one DAO object.
 */
package com.example.verbtrainer;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns off unchecked and deprecation warnings for the whole class, so warnings raised by a new
 * change here will not appear either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each of the nine DAO fields below starts null and is set once by its accessor. The volatile
  // modifier makes the unsynchronized first read in the accessor see a fully built object once
  // another thread has published it.
  private volatile FavoriteDao _favoriteDao;

  private volatile WordStatDao _wordStatDao;

  private volatile WordDao _wordDao;

  private volatile HiddenWordDao _hiddenWordDao;

  private volatile GrammarStatDao _grammarStatDao;

  private volatile GrammarAttemptDao _grammarAttemptDao;

  private volatile VerbFormMarkDao _verbFormMarkDao;

  private volatile ReviewLogDao _reviewLogDao;

  // Like the other eight cached DAO fields, this one is only written inside a synchronized block
  // in its accessor.
  private volatile FsrsStateDao _fsrsStateDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Room is given schema version 30 and two identity hashes. The first hash is the same literal
    // that createAllTables writes into room_master_table. If the version or the table definitions
    // below change, these values and that insert have to stay consistent with each other.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(30, "33c89f044884fd06a862bee25bee71e9", "dc8e658a47cb3416597e71d77eb1d78c") {
      // Runs only on a brand-new database file. Every statement uses IF NOT EXISTS, so running it
      // again against tables that already exist is a no-op and does not fail.
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Rows are keyed by the pair (itemType, itemKey), so the same itemKey may appear once for
        // each itemType. The DEFAULT 0 on learned must match the "0" default that onValidateSchema
        // expects, or validation fails.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `favorites` (`itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `reading` TEXT NOT NULL, `translationRu` TEXT NOT NULL, `translationEn` TEXT NOT NULL, `jlptLevel` TEXT NOT NULL, `note` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, `status` TEXT NOT NULL, `learned` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`itemType`, `itemKey`))");
        // Holds 19 columns keyed by (itemType, itemKey). The Jp, Ru and Au triples keep a separate
        // repetition count, due value and interval for each suffix. The column set must match the
        // 19-entry map in onValidateSchema exactly.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `word_stats` (`itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `timesShown` INTEGER NOT NULL, `timesCorrect` INTEGER NOT NULL, `easeFactor` REAL NOT NULL, `intervalDays` INTEGER NOT NULL, `repetitions` INTEGER NOT NULL, `dueDate` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `repsJp` INTEGER NOT NULL, `repsRu` INTEGER NOT NULL, `repsAu` INTEGER NOT NULL, `lapses` INTEGER NOT NULL, `dueJp` INTEGER NOT NULL, `dueRu` INTEGER NOT NULL, `dueAu` INTEGER NOT NULL, `ivlJp` INTEGER NOT NULL, `ivlRu` INTEGER NOT NULL, `ivlAu` INTEGER NOT NULL, PRIMARY KEY(`itemType`, `itemKey`))");
        // The id column is AUTOINCREMENT, so SQLite never reuses a deleted rowid. This matters
        // because words_fts uses that rowid as its docid.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT NOT NULL, `reading` TEXT NOT NULL, `reading2` TEXT NOT NULL, `romaji` TEXT NOT NULL, `type` TEXT NOT NULL, `subtype` TEXT NOT NULL, `extra` TEXT NOT NULL, `level` TEXT NOT NULL, `translationRu` TEXT NOT NULL, `translationEn` TEXT NOT NULL, `exampleJp` TEXT NOT NULL, `exampleRu` TEXT NOT NULL, `exampleEn` TEXT NOT NULL, `exampleJpFuri` TEXT NOT NULL, `pitchAccent` TEXT NOT NULL, `pairWord` TEXT NOT NULL, `freqRank` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_words_romaji` ON `words` (`romaji`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_words_type` ON `words` (`type`)");
        // The unique index rejects a second row that has the same word, reading and type. An
        // insert of such a duplicate fails, or is replaced or ignored, depending on the conflict
        // strategy of the DAO call that writes it.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_words_word_reading_type` ON `words` (`word`, `reading`, `type`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `hidden_words` (`itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `reading` TEXT NOT NULL, `translationRu` TEXT NOT NULL, `translationEn` TEXT NOT NULL, `jlptLevel` TEXT NOT NULL, `hiddenAt` INTEGER NOT NULL, PRIMARY KEY(`itemType`, `itemKey`))");
        // An FTS4 external-content index over six text columns of words. Because of
        // content=`words`, the FTS table keeps its own index but reads column values from words.
        // The index stays correct only through the four triggers that follow.
        SQLite.execSQL(connection, "CREATE VIRTUAL TABLE IF NOT EXISTS `words_fts` USING FTS4(`word` TEXT NOT NULL, `reading` TEXT NOT NULL, `reading2` TEXT NOT NULL, `romaji` TEXT NOT NULL, `translationRu` TEXT NOT NULL, `translationEn` TEXT NOT NULL, tokenize=unicode61, content=`words`)");
        // Before a words row changes, its old index entry under docid = OLD.rowid is removed. The
        // AFTER UPDATE trigger then inserts the new values. For example, editing row 5 deletes
        // docid 5 and then re-adds docid 5 with the new text.
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_BEFORE_UPDATE BEFORE UPDATE ON `words` BEGIN DELETE FROM `words_fts` WHERE `docid`=OLD.`rowid`; END");
        // Removes the index entry before the words row disappears, while OLD.rowid still
        // identifies it.
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_BEFORE_DELETE BEFORE DELETE ON `words` BEGIN DELETE FROM `words_fts` WHERE `docid`=OLD.`rowid`; END");
        // Second half of the update pair. Without it, an edited word would simply vanish from
        // full-text search.
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_AFTER_UPDATE AFTER UPDATE ON `words` BEGIN INSERT INTO `words_fts`(`docid`, `word`, `reading`, `reading2`, `romaji`, `translationRu`, `translationEn`) VALUES (NEW.`rowid`, NEW.`word`, NEW.`reading`, NEW.`reading2`, NEW.`romaji`, NEW.`translationRu`, NEW.`translationEn`); END");
        // Indexes each newly inserted words row under its rowid, so search finds it right away.
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_AFTER_INSERT AFTER INSERT ON `words` BEGIN INSERT INTO `words_fts`(`docid`, `word`, `reading`, `reading2`, `romaji`, `translationRu`, `translationEn`) VALUES (NEW.`rowid`, NEW.`word`, NEW.`reading`, NEW.`reading2`, NEW.`romaji`, NEW.`translationRu`, NEW.`translationEn`); END");
        // One row per lessonId, the sole primary key column. This table has no per-suffix columns,
        // unlike word_stats.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `grammar_stats` (`lessonId` TEXT NOT NULL, `timesShown` INTEGER NOT NULL, `timesCorrect` INTEGER NOT NULL, `easeFactor` REAL NOT NULL, `intervalDays` INTEGER NOT NULL, `repetitions` INTEGER NOT NULL, `dueDate` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, `lapses` INTEGER NOT NULL, PRIMARY KEY(`lessonId`))");
        // An append-only style log with an autoincrement id. Rows carry no key to grammar_stats
        // beyond the plain lessonId text.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `grammar_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `at` INTEGER NOT NULL, `lessonId` TEXT NOT NULL, `taskId` TEXT NOT NULL, `promptText` TEXT NOT NULL, `referenceJp` TEXT NOT NULL, `userAnswer` TEXT NOT NULL, `verdict` INTEGER NOT NULL, `explanation` TEXT NOT NULL)");
        // The three-part key (itemType, itemKey, formKey) allows one row per form of each item.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `verb_form_marks` (`itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `formKey` TEXT NOT NULL, `reps` INTEGER NOT NULL, `lapses` INTEGER NOT NULL, `lastSeen` INTEGER NOT NULL, PRIMARY KEY(`itemType`, `itemKey`, `formKey`))");
        // fsrsR defaults to -1 when an insert leaves it out. The "-1" default string in
        // onValidateSchema has to match this text.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `review_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `at` INTEGER NOT NULL, `itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `detail` TEXT NOT NULL, `outcome` INTEGER NOT NULL, `given` TEXT NOT NULL, `latencyMs` INTEGER NOT NULL, `ivlBefore` INTEGER NOT NULL, `sinceLastMs` INTEGER NOT NULL, `source` TEXT NOT NULL, `fsrsR` REAL NOT NULL DEFAULT -1)");
        // The key includes detail, so a single item can hold separate stability and difficulty
        // values for each detail value.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `fsrs_state` (`itemType` TEXT NOT NULL, `itemKey` TEXT NOT NULL, `detail` TEXT NOT NULL, `stability` REAL NOT NULL, `difficulty` REAL NOT NULL, `lastReview` INTEGER NOT NULL, PRIMARY KEY(`itemType`, `itemKey`, `detail`))");
        // Room's own bookkeeping table. It is not created through an entity and is absent from the
        // validation and clear lists.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, overwriting its hash instead of
        // adding another.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '33c89f044884fd06a862bee25bee71e9')");
      }

      // Drops the ten entity tables but not room_master_table. SQLite drops a table's indices and
      // triggers along with it, so dropping words also removes its three indices and four sync
      // triggers.
      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `favorites`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `word_stats`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `words`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `hidden_words`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `words_fts`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `grammar_stats`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `grammar_attempts`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `verb_form_marks`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `review_log`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `fsrs_state`");
      }

      // Nothing extra is needed after creation, because createAllTables already builds every
      // table, index and trigger.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      // Starts change tracking on each connection that is opened, so observers of the tables
      // listed in createInvalidationTracker get notified.
      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        internalInitInvalidationTracker(connection);
      }

      // Removes the FTS sync triggers before migrations run. Migration SQL that rewrites or copies
      // words rows then does not fire index updates against a words_fts table that may be changing
      // at the same time.
      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Recreates the four triggers removed in onPreMigrate. The SQL here must stay identical to
      // the trigger statements in createAllTables, or migrated and freshly created databases will
      // behave differently.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_BEFORE_UPDATE BEFORE UPDATE ON `words` BEGIN DELETE FROM `words_fts` WHERE `docid`=OLD.`rowid`; END");
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_BEFORE_DELETE BEFORE DELETE ON `words` BEGIN DELETE FROM `words_fts` WHERE `docid`=OLD.`rowid`; END");
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_AFTER_UPDATE AFTER UPDATE ON `words` BEGIN INSERT INTO `words_fts`(`docid`, `word`, `reading`, `reading2`, `romaji`, `translationRu`, `translationEn`) VALUES (NEW.`rowid`, NEW.`word`, NEW.`reading`, NEW.`reading2`, NEW.`romaji`, NEW.`translationRu`, NEW.`translationEn`); END");
        SQLite.execSQL(connection, "CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_words_fts_AFTER_INSERT AFTER INSERT ON `words` BEGIN INSERT INTO `words_fts`(`docid`, `word`, `reading`, `reading2`, `romaji`, `translationRu`, `translationEn`) VALUES (NEW.`rowid`, NEW.`word`, NEW.`reading`, NEW.`reading2`, NEW.`romaji`, NEW.`translationRu`, NEW.`translationEn`); END");
      }

      // Checks the tables one by one in a fixed order and returns at the first mismatch. Its
      // message names the table and entity and prints both the expected and the found description.
      // It returns success only if all ten checks pass.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each Column takes a name, a SQL type, a not-null flag, a primary-key position and a
        // default. A position of 0 means the column is not part of the key. The values 1 and 2
        // here give the order within the composite key, matching PRIMARY KEY(itemType, itemKey).
        final Map<String, TableInfo.Column> _columnsFavorites = new HashMap<String, TableInfo.Column>(10);
        _columnsFavorites.put("itemType", new TableInfo.Column("itemType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("reading", new TableInfo.Column("reading", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("translationRu", new TableInfo.Column("translationRu", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("translationEn", new TableInfo.Column("translationEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("jlptLevel", new TableInfo.Column("jlptLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("addedAt", new TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavorites.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default "0" is compared with the default that SQLite reports for learned. A
        // table built without DEFAULT 0 fails validation.
        _columnsFavorites.put("learned", new TableInfo.Column("learned", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are expected here, and none are declared in
        // createAllTables for this table.
        final Set<TableInfo.ForeignKey> _foreignKeysFavorites = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFavorites = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavorites = new TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites);
        // Reads the columns, foreign keys and indices of the live table from the open connection.
        // If the table is missing, the result compares unequal.
        final TableInfo _existingFavorites = TableInfo.read(connection, "favorites");
        // Compares by value, including names, types, nullability, key positions, defaults and
        // indices. Any single difference rejects the schema.
        if (!_infoFavorites.equals(_existingFavorites)) {
          return new RoomOpenDelegate.ValidationResult(false, "favorites(com.example.verbtrainer.FavoriteEntity).\n"
                  + " Expected:\n" + _infoFavorites + "\n"
                  + " Found:\n" + _existingFavorites);
        }
        // Capacity 19 matches the number of columns put below and in the CREATE statement.
        final Map<String, TableInfo.Column> _columnsWordStats = new HashMap<String, TableInfo.Column>(19);
        _columnsWordStats.put("itemType", new TableInfo.Column("itemType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("timesShown", new TableInfo.Column("timesShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("timesCorrect", new TableInfo.Column("timesCorrect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("easeFactor", new TableInfo.Column("easeFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("intervalDays", new TableInfo.Column("intervalDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("repetitions", new TableInfo.Column("repetitions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("dueDate", new TableInfo.Column("dueDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("repsJp", new TableInfo.Column("repsJp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("repsRu", new TableInfo.Column("repsRu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("repsAu", new TableInfo.Column("repsAu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("lapses", new TableInfo.Column("lapses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("dueJp", new TableInfo.Column("dueJp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("dueRu", new TableInfo.Column("dueRu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("dueAu", new TableInfo.Column("dueAu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("ivlJp", new TableInfo.Column("ivlJp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("ivlRu", new TableInfo.Column("ivlRu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWordStats.put("ivlAu", new TableInfo.Column("ivlAu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysWordStats = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesWordStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWordStats = new TableInfo("word_stats", _columnsWordStats, _foreignKeysWordStats, _indicesWordStats);
        final TableInfo _existingWordStats = TableInfo.read(connection, "word_stats");
        // A column added to or removed from word_stats on disk, without a matching change here,
        // lands in this branch.
        if (!_infoWordStats.equals(_existingWordStats)) {
          return new RoomOpenDelegate.ValidationResult(false, "word_stats(com.example.verbtrainer.WordStatEntity).\n"
                  + " Expected:\n" + _infoWordStats + "\n"
                  + " Found:\n" + _existingWordStats);
        }
        final Map<String, TableInfo.Column> _columnsWords = new HashMap<String, TableInfo.Column>(18);
        // id is the only key column, at position 1. It is flagged not null even though SQLite's
        // INTEGER PRIMARY KEY stores the rowid.
        _columnsWords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("word", new TableInfo.Column("word", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("reading", new TableInfo.Column("reading", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("reading2", new TableInfo.Column("reading2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("romaji", new TableInfo.Column("romaji", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("subtype", new TableInfo.Column("subtype", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("extra", new TableInfo.Column("extra", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("level", new TableInfo.Column("level", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("translationRu", new TableInfo.Column("translationRu", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("translationEn", new TableInfo.Column("translationEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("exampleJp", new TableInfo.Column("exampleJp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("exampleRu", new TableInfo.Column("exampleRu", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("exampleEn", new TableInfo.Column("exampleEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("exampleJpFuri", new TableInfo.Column("exampleJpFuri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("pitchAccent", new TableInfo.Column("pitchAccent", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("pairWord", new TableInfo.Column("pairWord", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWords.put("freqRank", new TableInfo.Column("freqRank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysWords = new HashSet<TableInfo.ForeignKey>(0);
        // Three indices are expected, and they must match the three CREATE INDEX statements by
        // name, uniqueness, column list and order.
        final Set<TableInfo.Index> _indicesWords = new HashSet<TableInfo.Index>(3);
        _indicesWords.add(new TableInfo.Index("index_words_romaji", false, Arrays.asList("romaji"), Arrays.asList("ASC")));
        _indicesWords.add(new TableInfo.Index("index_words_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        // The true flag marks the index as unique. Both the column order (word, reading, type) and
        // the three ASC entries have to match what SQLite reports.
        _indicesWords.add(new TableInfo.Index("index_words_word_reading_type", true, Arrays.asList("word", "reading", "type"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoWords = new TableInfo("words", _columnsWords, _foreignKeysWords, _indicesWords);
        final TableInfo _existingWords = TableInfo.read(connection, "words");
        if (!_infoWords.equals(_existingWords)) {
          return new RoomOpenDelegate.ValidationResult(false, "words(com.example.verbtrainer.WordEntity).\n"
                  + " Expected:\n" + _infoWords + "\n"
                  + " Found:\n" + _existingWords);
        }
        // hidden_words shares the (itemType, itemKey) key shape with favorites but has its own
        // hiddenAt timestamp and no note or status.
        final Map<String, TableInfo.Column> _columnsHiddenWords = new HashMap<String, TableInfo.Column>(7);
        _columnsHiddenWords.put("itemType", new TableInfo.Column("itemType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHiddenWords.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHiddenWords.put("reading", new TableInfo.Column("reading", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHiddenWords.put("translationRu", new TableInfo.Column("translationRu", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHiddenWords.put("translationEn", new TableInfo.Column("translationEn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHiddenWords.put("jlptLevel", new TableInfo.Column("jlptLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHiddenWords.put("hiddenAt", new TableInfo.Column("hiddenAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysHiddenWords = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesHiddenWords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHiddenWords = new TableInfo("hidden_words", _columnsHiddenWords, _foreignKeysHiddenWords, _indicesHiddenWords);
        final TableInfo _existingHiddenWords = TableInfo.read(connection, "hidden_words");
        if (!_infoHiddenWords.equals(_existingHiddenWords)) {
          return new RoomOpenDelegate.ValidationResult(false, "hidden_words(com.example.verbtrainer.HiddenWordEntity).\n"
                  + " Expected:\n" + _infoHiddenWords + "\n"
                  + " Found:\n" + _existingHiddenWords);
        }
        // FTS tables are checked by their set of column names plus the CREATE statement, not by
        // per-column types.
        final Set<String> _columnsWordsFts = new HashSet<String>(6);
        _columnsWordsFts.add("word");
        _columnsWordsFts.add("reading");
        _columnsWordsFts.add("reading2");
        _columnsWordsFts.add("romaji");
        _columnsWordsFts.add("translationRu");
        _columnsWordsFts.add("translationEn");
        // This SQL has to stay character-for-character in step with the statement in
        // createAllTables, because the options parsed from it, such as tokenizer and content
        // table, take part in the comparison.
        final FtsTableInfo _infoWordsFts = new FtsTableInfo("words_fts", _columnsWordsFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `words_fts` USING FTS4(`word` TEXT NOT NULL, `reading` TEXT NOT NULL, `reading2` TEXT NOT NULL, `romaji` TEXT NOT NULL, `translationRu` TEXT NOT NULL, `translationEn` TEXT NOT NULL, tokenize=unicode61, content=`words`)");
        // Reads the live column set and creation SQL of words_fts from the connection for
        // comparison.
        final FtsTableInfo _existingWordsFts = FtsTableInfo.read(connection, "words_fts");
        if (!_infoWordsFts.equals(_existingWordsFts)) {
          return new RoomOpenDelegate.ValidationResult(false, "words_fts(com.example.verbtrainer.WordFts).\n"
                  + " Expected:\n" + _infoWordsFts + "\n"
                  + " Found:\n" + _existingWordsFts);
        }
        // Only lessonId carries a key position, so the table has a single-column primary key.
        final Map<String, TableInfo.Column> _columnsGrammarStats = new HashMap<String, TableInfo.Column>(9);
        _columnsGrammarStats.put("lessonId", new TableInfo.Column("lessonId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("timesShown", new TableInfo.Column("timesShown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("timesCorrect", new TableInfo.Column("timesCorrect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("easeFactor", new TableInfo.Column("easeFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("intervalDays", new TableInfo.Column("intervalDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("repetitions", new TableInfo.Column("repetitions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("dueDate", new TableInfo.Column("dueDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarStats.put("lapses", new TableInfo.Column("lapses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysGrammarStats = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesGrammarStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGrammarStats = new TableInfo("grammar_stats", _columnsGrammarStats, _foreignKeysGrammarStats, _indicesGrammarStats);
        final TableInfo _existingGrammarStats = TableInfo.read(connection, "grammar_stats");
        if (!_infoGrammarStats.equals(_existingGrammarStats)) {
          return new RoomOpenDelegate.ValidationResult(false, "grammar_stats(com.example.verbtrainer.GrammarStatEntity).\n"
                  + " Expected:\n" + _infoGrammarStats + "\n"
                  + " Found:\n" + _existingGrammarStats);
        }
        // The id column is at position 1 and is the only key column. The other eight columns are
        // plain not-null data.
        final Map<String, TableInfo.Column> _columnsGrammarAttempts = new HashMap<String, TableInfo.Column>(9);
        _columnsGrammarAttempts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("at", new TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("lessonId", new TableInfo.Column("lessonId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("promptText", new TableInfo.Column("promptText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("referenceJp", new TableInfo.Column("referenceJp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("userAnswer", new TableInfo.Column("userAnswer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("verdict", new TableInfo.Column("verdict", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGrammarAttempts.put("explanation", new TableInfo.Column("explanation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysGrammarAttempts = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesGrammarAttempts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGrammarAttempts = new TableInfo("grammar_attempts", _columnsGrammarAttempts, _foreignKeysGrammarAttempts, _indicesGrammarAttempts);
        final TableInfo _existingGrammarAttempts = TableInfo.read(connection, "grammar_attempts");
        if (!_infoGrammarAttempts.equals(_existingGrammarAttempts)) {
          return new RoomOpenDelegate.ValidationResult(false, "grammar_attempts(com.example.verbtrainer.GrammarAttemptEntity).\n"
                  + " Expected:\n" + _infoGrammarAttempts + "\n"
                  + " Found:\n" + _existingGrammarAttempts);
        }
        // Positions 1, 2 and 3 encode the order of the three-part key. Swapping them would no
        // longer match PRIMARY KEY(itemType, itemKey, formKey).
        final Map<String, TableInfo.Column> _columnsVerbFormMarks = new HashMap<String, TableInfo.Column>(6);
        _columnsVerbFormMarks.put("itemType", new TableInfo.Column("itemType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerbFormMarks.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerbFormMarks.put("formKey", new TableInfo.Column("formKey", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerbFormMarks.put("reps", new TableInfo.Column("reps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerbFormMarks.put("lapses", new TableInfo.Column("lapses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVerbFormMarks.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysVerbFormMarks = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesVerbFormMarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVerbFormMarks = new TableInfo("verb_form_marks", _columnsVerbFormMarks, _foreignKeysVerbFormMarks, _indicesVerbFormMarks);
        final TableInfo _existingVerbFormMarks = TableInfo.read(connection, "verb_form_marks");
        if (!_infoVerbFormMarks.equals(_existingVerbFormMarks)) {
          return new RoomOpenDelegate.ValidationResult(false, "verb_form_marks(com.example.verbtrainer.VerbFormMarkEntity).\n"
                  + " Expected:\n" + _infoVerbFormMarks + "\n"
                  + " Found:\n" + _existingVerbFormMarks);
        }
        // review_log has 12 columns. itemType and itemKey are ordinary columns with position 0
        // here, not key columns as in the stats tables.
        final Map<String, TableInfo.Column> _columnsReviewLog = new HashMap<String, TableInfo.Column>(12);
        _columnsReviewLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("at", new TableInfo.Column("at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("itemType", new TableInfo.Column("itemType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("detail", new TableInfo.Column("detail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("outcome", new TableInfo.Column("outcome", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("given", new TableInfo.Column("given", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("latencyMs", new TableInfo.Column("latencyMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("ivlBefore", new TableInfo.Column("ivlBefore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("sinceLastMs", new TableInfo.Column("sinceLastMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReviewLog.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default "-1" pairs with DEFAULT -1 in the CREATE statement. Older tables
        // that added fsrsR without that default would not match.
        _columnsReviewLog.put("fsrsR", new TableInfo.Column("fsrsR", "REAL", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysReviewLog = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesReviewLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReviewLog = new TableInfo("review_log", _columnsReviewLog, _foreignKeysReviewLog, _indicesReviewLog);
        final TableInfo _existingReviewLog = TableInfo.read(connection, "review_log");
        if (!_infoReviewLog.equals(_existingReviewLog)) {
          return new RoomOpenDelegate.ValidationResult(false, "review_log(com.example.verbtrainer.ReviewLogEntity).\n"
                  + " Expected:\n" + _infoReviewLog + "\n"
                  + " Found:\n" + _existingReviewLog);
        }
        // detail has key position 3, so an item with two different detail values is stored as two
        // rows.
        final Map<String, TableInfo.Column> _columnsFsrsState = new HashMap<String, TableInfo.Column>(6);
        _columnsFsrsState.put("itemType", new TableInfo.Column("itemType", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFsrsState.put("itemKey", new TableInfo.Column("itemKey", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFsrsState.put("detail", new TableInfo.Column("detail", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFsrsState.put("stability", new TableInfo.Column("stability", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFsrsState.put("difficulty", new TableInfo.Column("difficulty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFsrsState.put("lastReview", new TableInfo.Column("lastReview", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFsrsState = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesFsrsState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFsrsState = new TableInfo("fsrs_state", _columnsFsrsState, _foreignKeysFsrsState, _indicesFsrsState);
        final TableInfo _existingFsrsState = TableInfo.read(connection, "fsrs_state");
        if (!_infoFsrsState.equals(_existingFsrsState)) {
          return new RoomOpenDelegate.ValidationResult(false, "fsrs_state(com.example.verbtrainer.FsrsStateEntity).\n"
                  + " Expected:\n" + _infoFsrsState + "\n"
                  + " Found:\n" + _existingFsrsState);
        }
        // Reached only when all ten tables matched, and the null message signals success.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    // Room keeps this delegate and calls its hooks when the database is opened, created or
    // migrated.
    return _openDelegate;
  }

  // Sets up change tracking for every entity table, so invalidation-based queries are re-run after
  // writes.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Maps words_fts to its content table words, so observing words_fts also reacts to writes on
    // words, which are the rows the triggers mirror.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    _shadowTablesMap.put("words_fts", "words");
    // The schema declares no views, so no view-to-table mapping is needed.
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These ten names have to match the tables created above. A table left out here would not
    // notify observers when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites", "word_stats", "words", "hidden_words", "words_fts", "grammar_stats", "grammar_attempts", "verb_form_marks", "review_log", "fsrs_state");
  }

  @Override
  public void clearAllTables() {
    super.performClear(false, "favorites", "word_stats", "words", "hidden_words", "words_fts", "grammar_stats", "grammar_attempts", "verb_form_marks", "review_log", "fsrs_state");
  }

  // Maps each DAO interface to the converter classes its implementation needs. Room uses this map
  // to check that every required type converter was supplied to the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Holds nine entries, one per DAO accessor below. A newly added DAO needs both an entry here
    // and an accessor.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WordStatDao.class, WordStatDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WordDao.class, WordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HiddenWordDao.class, HiddenWordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GrammarStatDao.class, GrammarStatDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GrammarAttemptDao.class, GrammarAttemptDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VerbFormMarkDao.class, VerbFormMarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReviewLogDao.class, ReviewLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FsrsStateDao.class, FsrsStateDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, meaning no auto-migration needs a custom spec class.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // The autoMigrations argument is not read. An empty list is returned, so every version upgrade
  // must come from migrations supplied elsewhere.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // The first check avoids locking once the DAO exists. The second check inside the lock stops two
  // threads that both saw null from each building a FavoriteDao_Impl. The lock is this database
  // instance, which the other eight accessors share.
  @Override
  public FavoriteDao favoriteDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  // Builds the WordStatDao_Impl only on first call. Because it locks on this, it can briefly wait
  // on any other accessor that is creating its own DAO at the same moment.
  @Override
  public WordStatDao wordStatDao() {
    if (_wordStatDao != null) {
      return _wordStatDao;
    } else {
      synchronized(this) {
        if(_wordStatDao == null) {
          _wordStatDao = new WordStatDao_Impl(this);
        }
        return _wordStatDao;
      }
    }
  }

  // Returns the same WordDao_Impl on every call after the first. Writes made through it fire the
  // words_fts sync triggers defined above.
  @Override
  public WordDao wordDao() {
    if (_wordDao != null) {
      return _wordDao;
    } else {
      synchronized(this) {
        if(_wordDao == null) {
          _wordDao = new WordDao_Impl(this);
        }
        return _wordDao;
      }
    }
  }

  // The recheck inside the lock keeps a single HiddenWordDao_Impl, even when several threads race
  // on the first call.
  @Override
  public HiddenWordDao hiddenWordDao() {
    if (_hiddenWordDao != null) {
      return _hiddenWordDao;
    } else {
      synchronized(this) {
        if(_hiddenWordDao == null) {
          _hiddenWordDao = new HiddenWordDao_Impl(this);
        }
        return _hiddenWordDao;
      }
    }
  }

  // The GrammarStatDao_Impl is created lazily with this database as its argument, so it works
  // against the grammar_stats table created and validated here.
  @Override
  public GrammarStatDao grammarStatDao() {
    if (_grammarStatDao != null) {
      return _grammarStatDao;
    } else {
      synchronized(this) {
        if(_grammarStatDao == null) {
          _grammarStatDao = new GrammarStatDao_Impl(this);
        }
        return _grammarStatDao;
      }
    }
  }

  // After the first call, reads go through the volatile field without taking the lock.
  @Override
  public GrammarAttemptDao grammarAttemptDao() {
    if (_grammarAttemptDao != null) {
      return _grammarAttemptDao;
    } else {
      synchronized(this) {
        if(_grammarAttemptDao == null) {
          _grammarAttemptDao = new GrammarAttemptDao_Impl(this);
        }
        return _grammarAttemptDao;
      }
    }
  }

  // The first caller constructs the VerbFormMarkDao_Impl under the shared lock, and later callers
  // return the cached field.
  @Override
  public VerbFormMarkDao verbFormMarkDao() {
    if (_verbFormMarkDao != null) {
      return _verbFormMarkDao;
    } else {
      synchronized(this) {
        if(_verbFormMarkDao == null) {
          _verbFormMarkDao = new VerbFormMarkDao_Impl(this);
        }
        return _verbFormMarkDao;
      }
    }
  }

  // Returns one shared ReviewLogDao_Impl. The null check outside the lock is only safe because the
  // field is volatile.
  @Override
  public ReviewLogDao reviewLogDao() {
    if (_reviewLogDao != null) {
      return _reviewLogDao;
    } else {
      synchronized(this) {
        if(_reviewLogDao == null) {
          _reviewLogDao = new ReviewLogDao_Impl(this);
        }
        return _reviewLogDao;
      }
    }
  }

  // The last of the nine accessors. It builds the FsrsStateDao_Impl at most once and reuses it for
  // the lifetime of this database object.
  @Override
  public FsrsStateDao fsrsStateDao() {
    if (_fsrsStateDao != null) {
      return _fsrsStateDao;
    } else {
      synchronized(this) {
        if(_fsrsStateDao == null) {
          _fsrsStateDao = new FsrsStateDao_Impl(this);
        }
        return _fsrsStateDao;
      }
    }
  }
}
