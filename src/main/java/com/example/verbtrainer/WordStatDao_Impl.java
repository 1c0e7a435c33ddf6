/*
 * Stores per-item practice statistics in the word_stats table and answers the due-item, progress
 * and forecast queries built on them. Each method hands one SQL statement to
 * DBUtil.performSuspending, which runs it on a Room connection and resumes the caller's coroutine
 * through the Continuation argument. The two writes, upsert and delete, run with the read-only
 * flag off and inside a transaction; all the other methods run read-only without one. Whole-row
 * queries find column indexes by name and copy the nineteen columns into a WordStatEntity, while
 * aggregate queries read columns by position into Integer, LevelCount, NoLevelCount, DueBucket,
 * DayCount or MarkBucket. Several queries also filter through the hidden_words, words and
 * favorites tables and a caller's skip list, so their SQL text is built on each call to fit the
 * list sizes.
 */
package com.example.verbtrainer;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements WordStatDao over a RoomDatabase. Seen from Java, each suspending method takes a
 * trailing Continuation and returns Object, because a Kotlin suspend function may return either
 * its value or a suspension marker, with the value reaching the Continuation later.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordStatDao_Impl implements WordStatDao {
  // The database whose connections every method borrows through DBUtil.performSuspending. It is
  // set once in the constructor and never replaced.
  private final RoomDatabase __db;

  // The one insert adapter reused by every upsert call. It holds both the INSERT text and the
  // binding code, so adding, removing or reordering a column means editing createQuery and bind
  // together.
  private final EntityInsertAdapter<WordStatEntity> __insertAdapterOfWordStatEntity;

  public WordStatDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built eagerly, so its SQL text and binder exist before the first call. The
    // anonymous subclass supplies only the statement text and the per-field binding; preparing,
    // stepping and closing are left to EntityInsertAdapter.insert.
    this.__insertAdapterOfWordStatEntity = new EntityInsertAdapter<WordStatEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE: when the new row collides with an existing one on a primary-key or
        // unique constraint, SQLite deletes the old row and inserts this one. Every column is
        // therefore overwritten, not merged, so a caller that changes one counter must pass an
        // entity carrying all the other current values. The nineteen placeholders map by position
        // onto the nineteen listed columns.
        return "INSERT OR REPLACE INTO `word_stats` (`itemType`,`itemKey`,`timesShown`,`timesCorrect`,`easeFactor`,`intervalDays`,`repetitions`,`dueDate`,`lastSeen`,`repsJp`,`repsRu`,`repsAu`,`lapses`,`dueJp`,`dueRu`,`dueAu`,`ivlJp`,`ivlRu`,`ivlAu`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds one entity onto the prepared insert. Placeholder n receives the field at position n
      // of the column list. Many neighbouring columns are all longs, so a shift on either side
      // would store values in the wrong columns without any error.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final WordStatEntity entity) {
        // A null item type is bound as SQL NULL instead of text, since bindText needs a value; the
        // same holds for the key below.
        if (entity.getItemType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getItemType());
        }
        if (entity.getItemKey() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getItemKey());
        }
        // Counters, intervals and repetition counts are widened to long for binding. easeFactor is
        // the only column bound as a double.
        statement.bindLong(3, entity.getTimesShown());
        statement.bindLong(4, entity.getTimesCorrect());
        statement.bindDouble(5, entity.getEaseFactor());
        statement.bindLong(6, entity.getIntervalDays());
        statement.bindLong(7, entity.getRepetitions());
        // Due and last-seen values are bound unchanged. Callers must pass now, dayStart and until
        // in the same unit as these values; the forecast queries divide differences by 86400000,
        // the number of milliseconds in a day.
        statement.bindLong(8, entity.getDueDate());
        statement.bindLong(9, entity.getLastSeen());
        // The per-direction columns follow in the order Jp, Ru, Au for reps, then lapses, then
        // due, then ivl. Every reader in this class passes them to the WordStatEntity constructor
        // in the same order.
        statement.bindLong(10, entity.getRepsJp());
        statement.bindLong(11, entity.getRepsRu());
        statement.bindLong(12, entity.getRepsAu());
        statement.bindLong(13, entity.getLapses());
        statement.bindLong(14, entity.getDueJp());
        statement.bindLong(15, entity.getDueRu());
        statement.bindLong(16, entity.getDueAu());
        statement.bindLong(17, entity.getIvlJp());
        statement.bindLong(18, entity.getIvlRu());
        statement.bindLong(19, entity.getIvlAu());
      }
    };
  }

  // Inserts one entity or fully replaces the matching row. The value delivered to the Continuation
  // is Unit.
  @Override
  public Object upsert(final WordStatEntity stat, final Continuation<? super Unit> $completion) {
    // A null entity fails at once with NullPointerException, before any connection is taken.
    if (stat == null) throw new NullPointerException();
    // isReadOnly is false and inTransaction is true, so the insert runs in a write transaction and
    // is committed whole or not at all.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter prepares its statement on this same connection, binds stat through bind above
      // and steps it once.
      __insertAdapterOfWordStatEntity.insert(_connection, stat);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Looks up one statistics row by its type and key pair and delivers a WordStatEntity, or null
  // when no row matches.
  @Override
  public Object get(final String type, final String key,
      final Continuation<? super WordStatEntity> $completion) {
    // Both conditions use '=', so a null type or key compares as NULL and never matches. The call
    // then yields null even if a row with a NULL column exists.
    final String _sql = "SELECT * FROM word_stats WHERE itemType = ? AND itemKey = ?";
    // Read-only with no transaction: one SELECT reads a consistent snapshot on its own.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Argument indexes are 1-based: type fills the first ?, key the second.
        int _argIndex = 1;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _argIndex = 2;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        // Column positions are looked up by name after prepare, so SELECT * may return its columns
        // in any order. A column missing from the table makes the lookup throw instead of silently
        // reading another field.
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        final WordStatEntity _result;
        // Only the first result row is read. When step() returns false there is no match and the
        // result is null.
        if (_stmt.step()) {
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          // Integer fields are read as long and narrowed with an (int) cast, which keeps only the
          // low 32 bits: a stored 4294967297 would come back as 1.
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          // easeFactor is read as a double, matching the bindDouble used on insert.
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          // dueDate, lastSeen and the three per-direction due columns stay long with no narrowing,
          // so large time values survive intact.
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          // The arguments follow the same 19-field order as the insert column list. A swap between
          // two int fields, such as repsJp and repsRu, would compile and run but store each value
          // in the other field.
          _result = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding, the column lookup
        // or reading a row throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Loads every row of the table into one list, including hidden items and all item types.
  @Override
  public Object getAll(final Continuation<? super List<WordStatEntity>> $completion) {
    // The query has no ORDER BY, so row order is whatever SQLite produces and may differ between
    // calls or databases.
    final String _sql = "SELECT * FROM word_stats";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indexes are found once, before the loop, and reused for every row.
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        // An empty table yields an empty list, never null.
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        // Each step() moves to the next row; the loop ends when step() returns false after the
        // last one.
        while (_stmt.step()) {
          final WordStatEntity _item;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          // Every row is built in memory before the list is returned, so the cost grows with the
          // table size.
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns up to limit rows of any item type whose dueDate lies in (0, now], earliest first,
  // leaving out any row whose exact type and key pair appears in hidden_words.
  @Override
  public Object getDue(final long now, final int limit,
      final Continuation<? super List<WordStatEntity>> $completion) {
    // dueDate > 0 keeps rows with a zero or negative dueDate out whatever now is. Example with
    // now=1000 and limit 2: rows due at 0, 400, 900, 1000 and 1200 give 400 and 900. The NOT
    // EXISTS matches type and key together, so hiding a key under one type does not hide it under
    // another. SQLite treats a negative LIMIT as no limit, and LIMIT 0 returns nothing.
    final String _sql = "\n"
            + "        SELECT * FROM word_stats WHERE dueDate > 0 AND dueDate <= ?\n"
            + "          AND NOT EXISTS (\n"
            + "              SELECT 1 FROM hidden_words h\n"
            + "              WHERE h.itemType = word_stats.itemType AND h.itemKey = word_stats.itemKey\n"
            + "          )\n"
            + "        ORDER BY dueDate ASC LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // now fills the first placeholder and limit the second, matching their order in the text.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        // Rows arrive sorted by dueDate ascending and the list keeps that order; rows with equal
        // dueDate come in no guaranteed order.
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        while (_stmt.step()) {
          final WordStatEntity _item;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Works like getDue, restricted to the given item types and to keys that have an entry in words
  // with a non-empty level or a favorites entry, whose first type word is not kanji, ctr or prt,
  // and which are not in skip.
  @Override
  public Object getDueOfTypes(final long now, @NonNull final List<String> types, final int limit,
      @NonNull final List<String> skip,
      final Continuation<? super List<WordStatEntity>> $completion) {
    // The SQL is assembled per call because each IN list needs one ? per element. The text
    // therefore changes whenever types.size() or skip.size() changes.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM word_stats WHERE dueDate > 0 AND dueDate <= ?\n");
    _stringBuilder.append("          AND itemType IN (");
    final int _inputSize = types.size();
    // appendPlaceholders writes n comma-separated '?' marks. With an empty types list the clause
    // becomes IN (), which SQLite accepts and which matches nothing, so the call returns an empty
    // list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND NOT EXISTS (");
    _stringBuilder.append("\n");
    _stringBuilder.append("              SELECT 1 FROM hidden_words h");
    _stringBuilder.append("\n");
    // Hiding matches type and key together here, as in getDue.
    _stringBuilder.append("              WHERE h.itemType = word_stats.itemType AND h.itemKey = word_stats.itemKey");
    _stringBuilder.append("\n");
    _stringBuilder.append("          )");
    _stringBuilder.append("\n");
    // w.word = word_stats.itemKey ties each statistics row to a dictionary entry; a key with no
    // entry in words is dropped.
    _stringBuilder.append("          AND EXISTS (SELECT 1 FROM words w WHERE w.word = word_stats.itemKey");
    _stringBuilder.append("\n");
    // The entry qualifies if its level is non-empty or its word appears as an itemKey in
    // favorites, whatever the favorite's type.
    _stringBuilder.append("                        AND (w.level != '' OR w.word IN (SELECT itemKey FROM favorites))");
    _stringBuilder.append("\n");
    // The CASE keeps the text before the first space of w.type, or the whole value when there is
    // no space. For example, 'ctr x' becomes 'ctr' and is excluded, while 'ctrx' is compared whole
    // and kept.
    _stringBuilder.append("                        AND (CASE WHEN instr(w.type, ' ') > 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  THEN substr(w.type, 1, instr(w.type, ' ') - 1)");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  ELSE w.type END) NOT IN ('kanji', 'ctr', 'prt')");
    _stringBuilder.append("\n");
    // An empty skip list gives NOT IN (), which is true for every word. If a null element is bound
    // into this list, NOT IN is NULL for every word that equals no other element, so no row
    // passes.
    _stringBuilder.append("                        AND w.word NOT IN (");
    final int _inputSize_1 = skip.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append("))");
    _stringBuilder.append("\n");
    // LIMIT has its own placeholder, bound last after both lists.
    _stringBuilder.append("        ORDER BY dueDate ASC LIMIT ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The binding order follows the text: now at 1, types from 2, skip after types, limit
        // last.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        // A null entry in types is bound as NULL. That entry matches no row, but it does not stop
        // the other types from matching, because IN still succeeds on any equal element.
        for (String _item : types) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex = 2 + _inputSize;
        for (String _item_1 : skip) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        // Each start index comes from the list sizes. With 2 types and 3 skip words, types fill
        // placeholders 2–3, skip fills 4–6 and limit goes to 7.
        _argIndex = 2 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        // The result keeps the dueDate order of the query and holds at most limit rows when limit
        // is non-negative.
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        while (_stmt.step()) {
          final WordStatEntity _item_2;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item_2 = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          _result.add(_item_2);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns due rows whose type starts with 'lex:', excluding 'lex:kanji', where at least one
  // enabled direction has its due time in [1, now]. It applies the same word and skip filters as
  // getDueOfTypes but hides by key alone.
  @Override
  public Object getDueLexicon(final long now, final int limit, final int jp, final int ru,
      final int au, @NonNull final List<String> skip,
      final Continuation<? super List<WordStatEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM word_stats WHERE\n");
    // A flag turns its direction on only when it is exactly 1; 0 or any other value turns it off.
    // BETWEEN 1 AND now is inclusive and leaves out 0 and negatives, so a dueAu of -1 never counts
    // as due. Example with now=1000, jp=1, ru=0, au=1: a row with dueJp=2000, dueRu=500 and
    // dueAu=900 passes through dueAu, and with au=0 it would fail.
    _stringBuilder.append("          ((? = 1 AND dueJp BETWEEN 1 AND ?) OR (? = 1 AND dueRu BETWEEN 1 AND ?)\n");
    _stringBuilder.append("            OR (? = 1 AND dueAu BETWEEN 1 AND ?))");
    _stringBuilder.append("\n");
    // LIKE 'lex:%' keeps every type that starts with 'lex:', and 'lex:kanji' is then removed.
    // SQLite's LIKE ignores ASCII case by default, so a type written 'LEX:x' would match as well.
    _stringBuilder.append("          AND itemType LIKE 'lex:%' AND itemType != 'lex:kanji'");
    _stringBuilder.append("\n");
    // Any hidden_words row with this key hides it whatever its type, unlike the type-and-key match
    // in getDue.
    _stringBuilder.append("          AND itemKey NOT IN (SELECT itemKey FROM hidden_words)");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND EXISTS (SELECT 1 FROM words w WHERE w.word = word_stats.itemKey");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND (w.level != '' OR w.word IN (SELECT itemKey FROM favorites))");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND (CASE WHEN instr(w.type, ' ') > 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  THEN substr(w.type, 1, instr(w.type, ' ') - 1)");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  ELSE w.type END) NOT IN ('kanji', 'ctr', 'prt')");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND w.word NOT IN (");
    final int _inputSize = skip.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    _stringBuilder.append("\n");
    // Rows are sorted by dueDate, not by the per-direction due columns tested in the WHERE clause.
    _stringBuilder.append("        ORDER BY dueDate ASC LIMIT ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each flag is bound just before its own copy of now: jp and now at 1–2, ru and now at
        // 3–4, au and now at 5–6. now is therefore bound three times.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, jp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ru);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, au);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 7;
        for (String _item : skip) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // skip starts at placeholder 7, so limit lands at 7 + skip.size(); with 4 skip words it is
        // placeholder 11.
        _argIndex = 7 + _inputSize;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        // Each matching row is returned whole, so the caller can see which of dueJp, dueRu and
        // dueAu made it due.
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        while (_stmt.step()) {
          final WordStatEntity _item_1;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item_1 = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts rows of every type due in (0, now]. Unlike getDue it applies no hidden_words filter, so
  // hidden items are included.
  @Override
  public Object countDue(final long now, final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE dueDate > 0 AND dueDate <= ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        // COUNT(*) always returns one row, holding 0 when nothing matches, so a normal call
        // delivers a number.
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The count is narrowed to int, which is enough for any table smaller than
            // Integer.MAX_VALUE rows.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts rows of every type, hidden ones included, whose timesShown is above zero.
  @Override
  public Object countSeen(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE timesShown > 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts rows of every type whose intervalDays is at least 21, hidden rows included.
  @Override
  public Object countLearned(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE intervalDays >= 21";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // For each non-empty word level, counts the distinct keys of 'lex:' rows that meet the
  // repetition thresholds in every required direction.
  @Override
  public Object learnedByLevel(final int reps, final int auReps,
      final Continuation<? super List<LevelCount>> $completion) {
    // reps applies to both repsJp and repsRu, and auReps to repsAu. A dueAu of exactly -1 meets
    // the third condition whatever repsAu is. COUNT(DISTINCT s.itemKey) counts a word once per
    // level even if several of its 'lex:' rows qualify: two types for one key give cnt 1. This
    // query keeps 'lex:kanji' and hidden words, which startedLex and noLevelProgress leave out.
    final String _sql = "\n"
            + "        SELECT w.level AS level, COUNT(DISTINCT s.itemKey) AS cnt\n"
            + "        FROM word_stats s JOIN words w ON w.word = s.itemKey\n"
            + "        WHERE s.itemType LIKE 'lex:%' AND s.repsJp >= ? AND s.repsRu >= ?\n"
            + "          AND (s.repsAu >= ? OR s.dueAu = -1) AND w.level != ''\n"
            + "        GROUP BY w.level\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // reps is bound twice, at 1 and 2, so both directions share one threshold; auReps goes to
        // 3.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reps);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, reps);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, auReps);
        // Columns are read by position: 0 is level and 1 is cnt, as ordered in the SELECT list. A
        // level with no qualifying word produces no row, so the caller sees it as absent, not as
        // 0.
        final List<LevelCount> _result = new ArrayList<LevelCount>();
        while (_stmt.step()) {
          final LevelCount _item;
          final String _tmpLevel;
          if (_stmt.isNull(0)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(0);
          }
          final int _tmpCnt;
          _tmpCnt = (int) (_stmt.getLong(1));
          _item = new LevelCount(_tmpLevel,_tmpCnt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts started and learned words among 'lex:' rows whose words have no level; it delivers the
  // two numbers as one NoLevelCount.
  @Override
  public Object noLevelProgress(final int reps, final int auReps,
      final Continuation<? super NoLevelCount> $completion) {
    // The rows counted are 'lex:' rows other than 'lex:kanji', shown at least once, whose key has
    // an entry in words but none with a non-empty level. started counts distinct keys. learned
    // counts distinct keys meeting the thresholds, because the CASE gives NULL for the rest and
    // COUNT skips NULLs. Example: key a under one type that meets them, a under another that does
    // not, and b that does not give learned 1 and started 2.
    final String _sql = "\n"
            + "        SELECT COUNT(DISTINCT CASE WHEN s.repsJp >= ? AND s.repsRu >= ?\n"
            + "                                    AND (s.repsAu >= ? OR s.dueAu = -1)\n"
            + "                               THEN s.itemKey END) AS learned,\n"
            + "               COUNT(DISTINCT s.itemKey) AS started\n"
            + "        FROM word_stats s\n"
            + "        WHERE s.itemType LIKE 'lex:%' AND s.itemType != 'lex:kanji' AND s.timesShown > 0\n"
            + "          AND EXISTS (SELECT 1 FROM words w WHERE w.word = s.itemKey)\n"
            + "          AND NOT EXISTS (SELECT 1 FROM words w WHERE w.word = s.itemKey AND w.level != '')\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Thresholds are bound as in learnedByLevel: reps at 1 and 2, auReps at 3.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reps);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, reps);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, auReps);
        final NoLevelCount _result;
        // An aggregate without GROUP BY always returns exactly one row, so when nothing matches
        // the result is NoLevelCount(0, 0) rather than null.
        if (_stmt.step()) {
          final int _tmpLearned;
          _tmpLearned = (int) (_stmt.getLong(0));
          final int _tmpStarted;
          _tmpStarted = (int) (_stmt.getLong(1));
          _result = new NoLevelCount(_tmpLearned,_tmpStarted);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Picks up to limit random keys of 'lex:' words that meet the repetition thresholds in every
  // required direction.
  @Override
  public Object learnedWords(final int reps, final int auReps, final int limit,
      final Continuation<? super List<String>> $completion) {
    // GROUP BY itemKey folds several qualifying rows of one word into one result. ORDER BY
    // RANDOM() reshuffles on every call, so limit takes a different random subset each time.
    // itemKey != '' also drops NULL keys, because that comparison is NULL for them.
    final String _sql = "\n"
            + "        SELECT itemKey FROM word_stats\n"
            + "        WHERE itemType LIKE 'lex:%' AND repsJp >= ? AND repsRu >= ?\n"
            + "          AND (repsAu >= ? OR dueAu = -1) AND itemKey != ''\n"
            + "        GROUP BY itemKey\n"
            + "        ORDER BY RANDOM() LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Thresholds fill 1–3 as in learnedByLevel, and limit fills 4.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reps);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, reps);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, auReps);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, limit);
        final List<String> _result = new ArrayList<String>();
        // Each row gives one key string from column 0. Keys are unique in the list because of the
        // GROUP BY.
        while (_stmt.step()) {
          final String _item;
          if (_stmt.isNull(0)) {
            _item = null;
          } else {
            _item = _stmt.getText(0);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts future review work per day and item type from dayStart up to until. Each enabled 'lex:'
  // direction and each 'verb' or 'adjective' row counts as its own item.
  @Override
  public Object dueForecast(final long dayStart, final long until, final int jp, final int ru,
      final int au, @NonNull final List<String> skip,
      final Continuation<? super List<DueBucket>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    // dayOffset divides the distance from dayStart by 86400000, the milliseconds in a day; integer
    // division truncates toward zero. Due at dayStart + 90,000,000 gives 1, dayStart − 3,600,000
    // gives 0, and dayStart − 90,000,000 gives −1. Overdue items are therefore kept, in offsets at
    // or below 0.
    _stringBuilder.append("        SELECT CAST((s.due - ?) / 86400000 AS INTEGER) AS dayOffset,\n");
    _stringBuilder.append("               s.itemType AS itemType, COUNT(*) AS cnt\n");
    _stringBuilder.append("        FROM (\n");
    // The subquery stacks four sources with UNION ALL. Each enabled direction of a 'lex:' row adds
    // its own due time, and 'verb' and 'adjective' rows add dueDate with no flag. Duplicates stay,
    // so a word due in both Jp and Ru counts twice in its bucket.
    _stringBuilder.append("            SELECT dueJp AS due, itemType, itemKey FROM word_stats\n");
    _stringBuilder.append("              WHERE itemType LIKE 'lex:%' AND ? = 1 AND dueJp > 0\n");
    _stringBuilder.append("            UNION ALL\n");
    _stringBuilder.append("            SELECT dueRu, itemType, itemKey FROM word_stats\n");
    _stringBuilder.append("              WHERE itemType LIKE 'lex:%' AND ? = 1 AND dueRu > 0\n");
    _stringBuilder.append("            UNION ALL\n");
    _stringBuilder.append("            SELECT dueAu, itemType, itemKey FROM word_stats\n");
    _stringBuilder.append("              WHERE itemType LIKE 'lex:%' AND ? = 1 AND dueAu > 0\n");
    _stringBuilder.append("            UNION ALL\n");
    _stringBuilder.append("            SELECT dueDate, itemType, itemKey FROM word_stats\n");
    _stringBuilder.append("              WHERE itemType IN ('verb', 'adjective') AND dueDate > 0\n");
    _stringBuilder.append("        ) s\n");
    // until is an exclusive upper bound. There is no lower bound, so everything overdue falls into
    // the offsets at or below 0.
    _stringBuilder.append("        WHERE s.due < ?\n");
    // Each -- comment in the text ends at the newline added after it. Removing that \n would
    // comment out the condition that follows.
    _stringBuilder.append("          -- Кандзи убраны из «Лексики» (см. LEX_POS_ALL) → и в прогнозе нагрузки им не место.\n");
    _stringBuilder.append("          AND s.itemType != 'lex:kanji'\n");
    // Hiding matches type and key together, as in getDue, rather than by key alone as in
    // getDueLexicon.
    _stringBuilder.append("          AND NOT EXISTS (\n");
    _stringBuilder.append("              SELECT 1 FROM hidden_words h\n");
    _stringBuilder.append("              WHERE h.itemType = s.itemType AND h.itemKey = s.itemKey\n");
    _stringBuilder.append("          )\n");
    _stringBuilder.append("          -- Слова без уровня JLPT в тест не выдаются → и в прогнозе нагрузки им не место\n");
    _stringBuilder.append("          -- (иначе столбики обещают работу, которой не будет). См. countDueLex.\n");
    // The word filter repeats the one in getDueOfTypes: the key must have a words entry with a
    // level or a favorite, its first type word must not be kanji, ctr or prt, and it must not be
    // in skip.
    _stringBuilder.append("          AND EXISTS (SELECT 1 FROM words w WHERE w.word = s.itemKey\n");
    _stringBuilder.append("                        AND (w.level != '' OR w.word IN (SELECT itemKey FROM favorites))\n");
    _stringBuilder.append("                        AND (CASE WHEN instr(w.type, ' ') > 0\n");
    _stringBuilder.append("                                  THEN substr(w.type, 1, instr(w.type, ' ') - 1)\n");
    _stringBuilder.append("                                  ELSE w.type END) NOT IN ('kanji', 'ctr', 'prt')\n");
    _stringBuilder.append("                        AND w.word NOT IN (");
    final int _inputSize = skip.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    _stringBuilder.append("\n");
    // Buckets are keyed by both dayOffset and itemType, so a caller that wants daily totals must
    // add up the rows for each type.
    _stringBuilder.append("        GROUP BY dayOffset, itemType");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // dayStart is bound at 1 because the SELECT list uses it first. jp, ru and au follow at
        // 2–4 in subquery order, until at 5 and skip from 6. There is no LIMIT to bind.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, dayStart);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, jp);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ru);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, au);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, until);
        _argIndex = 6;
        for (String _item : skip) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final List<DueBucket> _result = new ArrayList<DueBucket>();
        while (_stmt.step()) {
          final DueBucket _item_1;
          final int _tmpDayOffset;
          // Column 0 is dayOffset, 1 is itemType and 2 is cnt, as ordered in the outer SELECT.
          _tmpDayOffset = (int) (_stmt.getLong(0));
          final String _tmpItemType;
          if (_stmt.isNull(1)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(1);
          }
          final int _tmpCnt;
          _tmpCnt = (int) (_stmt.getLong(2));
          _item_1 = new DueBucket(_tmpDayOffset,_tmpItemType,_tmpCnt);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Ranks rows by accuracy, worst first, among rows shown often enough that have at least one
  // miss.
  @Override
  public Object worstAccuracy(final int minShown, final int limit,
      final Continuation<? super List<WordStatEntity>> $completion) {
    // Rows need timesShown of at least minShown, and any row with every answer correct is left
    // out. CAST to REAL avoids integer division, which would turn every ratio below 1 into 0.
    // Example: 1 of 4 (0.25) comes before 2 of 4 (0.5), and of two rows at 0.5 the one shown 10
    // times comes before the one shown 2 times.
    final String _sql = "\n"
            + "        SELECT * FROM word_stats\n"
            + "        WHERE timesShown >= ? AND timesCorrect < timesShown\n"
            + "        ORDER BY (CAST(timesCorrect AS REAL) / timesShown) ASC, timesShown DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // minShown fills the first placeholder and limit the second.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, minShown);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        // The list keeps the query's ranking, so index 0 holds the row with the lowest accuracy.
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        while (_stmt.step()) {
          final WordStatEntity _item;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Totals timesShown over every row, whatever its type.
  @Override
  public Object sumShown(final Continuation<? super Integer> $completion) {
    // SUM over an empty table returns NULL, so the result is then null, not 0.
    final String _sql = "SELECT SUM(timesShown) FROM word_stats";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // A total above Integer.MAX_VALUE wraps in the (int) cast and becomes a wrong or
            // negative number.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Totals timesCorrect over every row; an empty table gives null, as in sumShown.
  @Override
  public Object sumCorrect(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT SUM(timesCorrect) FROM word_stats";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The same (int) narrowing applies, so a total above Integer.MAX_VALUE wraps.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts due 'verb' and 'adjective' rows, applying the hidden-key, words and skip filters used
  // elsewhere in this class.
  @Override
  public Object countDueConj(final long now, @NonNull final List<String> skip,
      final Continuation<? super Integer> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT COUNT(*) FROM word_stats\n");
    // Only rows of type 'verb' or 'adjective' due in (0, now] are counted.
    _stringBuilder.append("        WHERE itemType IN ('verb', 'adjective') AND dueDate > 0 AND dueDate <= ?");
    _stringBuilder.append("\n");
    // Hiding is by key alone: a hidden_words row with this key excludes it whatever that row's
    // type.
    _stringBuilder.append("          AND itemKey NOT IN (SELECT itemKey FROM hidden_words)");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND EXISTS (SELECT 1 FROM words w WHERE w.word = word_stats.itemKey");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND (w.level != '' OR w.word IN (SELECT itemKey FROM favorites))");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND (CASE WHEN instr(w.type, ' ') > 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  THEN substr(w.type, 1, instr(w.type, ' ') - 1)");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  ELSE w.type END) NOT IN ('kanji', 'ctr', 'prt')");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND w.word NOT IN (");
    // skip's placeholders follow now, so they start at 2. An empty list excludes no word.
    final int _inputSize = skip.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        for (String _item : skip) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final Integer _result;
        // COUNT(*) returns one row even when nothing matches, so the count is 0 rather than
        // missing.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Lists rows of type 'ctr' or 'ctrn' due in (0, now], earliest first, up to limit. No
  // hidden_words or words filter applies.
  @Override
  public Object getDueCounters(final long now, final int limit,
      final Continuation<? super List<WordStatEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM word_stats WHERE dueDate > 0 AND dueDate <= ?\n"
            + "          AND itemType IN ('ctr', 'ctrn')\n"
            + "        ORDER BY dueDate ASC LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // now fills placeholder 1 and limit 2; a negative limit returns every due row of these
        // types.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        while (_stmt.step()) {
          final WordStatEntity _item;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Groups the due times of 'ctr' and 'ctrn' rows before until into day offsets from dayStart,
  // with the same truncating division as dueForecast.
  @Override
  public Object counterForecast(final long dayStart, final long until,
      final Continuation<? super List<DayCount>> $completion) {
    // Unlike dueForecast, rows are not split by type, so both types share each daily bucket; items
    // due before dayStart fall into offsets at or below 0.
    final String _sql = "\n"
            + "        SELECT CAST((dueDate - ?) / 86400000 AS INTEGER) AS dayOffset, COUNT(*) AS cnt\n"
            + "        FROM word_stats\n"
            + "        WHERE itemType IN ('ctr', 'ctrn') AND dueDate > 0 AND dueDate < ?\n"
            + "        GROUP BY dayOffset\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // dayStart fills 1 for the offset and until fills 2 for the exclusive upper bound.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, dayStart);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, until);
        final List<DayCount> _result = new ArrayList<DayCount>();
        while (_stmt.step()) {
          final DayCount _item;
          final int _tmpDayOffset;
          // Column 0 is dayOffset and 1 is cnt. Days with nothing due have no row.
          _tmpDayOffset = (int) (_stmt.getLong(0));
          final int _tmpCnt;
          _tmpCnt = (int) (_stmt.getLong(1));
          _item = new DayCount(_tmpDayOffset,_tmpCnt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts 'ctr' and 'ctrn' rows whose repetitions reach reps: with reps 3, rows with 3 or more
  // are counted.
  @Override
  public Object countCountersLearned(final int reps,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE itemType IN ('ctr', 'ctrn') AND repetitions >= ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // reps is the only argument; with reps 0 or below, every row of these types is counted.
        _stmt.bindLong(_argIndex, reps);
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts 'ctr' and 'ctrn' rows that were shown at least once, with no hidden filter.
  @Override
  public Object countCountersStarted(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE itemType IN ('ctr', 'ctrn') AND timesShown > 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Lists every 'lex:' row except 'lex:kanji' shown at least once, leaving out hidden keys,
  // skipped words and words whose first type word is kanji, ctr or prt.
  @Override
  public Object startedLex(@NonNull final List<String> skip,
      final Continuation<? super List<WordStatEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM word_stats\n");
    // timesShown > 0 leaves out rows that exist but were never shown.
    _stringBuilder.append("        WHERE itemType LIKE 'lex:%' AND itemType != 'lex:kanji' AND timesShown > 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND itemKey NOT IN (SELECT itemKey FROM hidden_words)");
    _stringBuilder.append("\n");
    // The words entry must exist but needs no level or favorite, unlike the due queries. There is
    // no ORDER BY or LIMIT, so all matches come back in no fixed order.
    _stringBuilder.append("          AND EXISTS (SELECT 1 FROM words w WHERE w.word = word_stats.itemKey");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND (CASE WHEN instr(w.type, ' ') > 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  THEN substr(w.type, 1, instr(w.type, ' ') - 1)");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                  ELSE w.type END) NOT IN ('kanji', 'ctr', 'prt')");
    _stringBuilder.append("\n");
    _stringBuilder.append("                        AND w.word NOT IN (");
    final int _inputSize = skip.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append("))");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // skip is the only set of placeholders, so binding starts at 1 and needs no offset.
        int _argIndex = 1;
        for (String _item : skip) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        // Each qualifying row becomes one entity; a word under several qualifying 'lex:' types
        // appears once for each.
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        while (_stmt.step()) {
          final WordStatEntity _item_1;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item_1 = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Builds a histogram of 'ctr' and 'ctrn' rows shown at least once, grouped by repetitions capped
  // at reps.
  @Override
  public Object counterMarksHistogram(final int reps,
      final Continuation<? super List<MarkBucket>> $completion) {
    // MIN with two arguments is SQLite's scalar minimum, which caps each row's repetitions at reps
    // before grouping. With reps 5, rows with 5, 7 and 12 repetitions all fall in bucket 5, while
    // a row with 2 keeps its own bucket.
    final String _sql = "\n"
            + "        SELECT MIN(repetitions, ?) AS marks, COUNT(*) AS cnt\n"
            + "        FROM word_stats\n"
            + "        WHERE itemType IN ('ctr', 'ctrn') AND timesShown > 0\n"
            + "        GROUP BY marks\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // reps is the cap; it is bound once and used only inside MIN.
        _stmt.bindLong(_argIndex, reps);
        final List<MarkBucket> _result = new ArrayList<MarkBucket>();
        while (_stmt.step()) {
          final MarkBucket _item;
          final int _tmpMarks;
          // Column 0 is the capped mark count and 1 is cnt. Mark values with no rows are simply
          // absent.
          _tmpMarks = (int) (_stmt.getLong(0));
          final int _tmpCnt;
          _tmpCnt = (int) (_stmt.getLong(1));
          _item = new MarkBucket(_tmpMarks,_tmpCnt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Lists rows of type 'trp' due in (0, now], earliest first, up to limit. There is no hidden or
  // words filter.
  @Override
  public Object getDueTransitivity(final long now, final int limit,
      final Continuation<? super List<WordStatEntity>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM word_stats WHERE dueDate > 0 AND dueDate <= ?\n"
            + "          AND itemType = 'trp'\n"
            + "        ORDER BY dueDate ASC LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // now fills placeholder 1 and limit 2; LIMIT 0 returns nothing.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, now);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfRepsJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsJp");
        final int _columnIndexOfRepsRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsRu");
        final int _columnIndexOfRepsAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repsAu");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfDueJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueJp");
        final int _columnIndexOfDueRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueRu");
        final int _columnIndexOfDueAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueAu");
        final int _columnIndexOfIvlJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlJp");
        final int _columnIndexOfIvlRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlRu");
        final int _columnIndexOfIvlAu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ivlAu");
        final List<WordStatEntity> _result = new ArrayList<WordStatEntity>();
        while (_stmt.step()) {
          final WordStatEntity _item;
          final String _tmpItemType;
          if (_stmt.isNull(_columnIndexOfItemType)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(_columnIndexOfItemType);
          }
          final String _tmpItemKey;
          if (_stmt.isNull(_columnIndexOfItemKey)) {
            _tmpItemKey = null;
          } else {
            _tmpItemKey = _stmt.getText(_columnIndexOfItemKey);
          }
          final int _tmpTimesShown;
          _tmpTimesShown = (int) (_stmt.getLong(_columnIndexOfTimesShown));
          final int _tmpTimesCorrect;
          _tmpTimesCorrect = (int) (_stmt.getLong(_columnIndexOfTimesCorrect));
          final double _tmpEaseFactor;
          _tmpEaseFactor = _stmt.getDouble(_columnIndexOfEaseFactor);
          final int _tmpIntervalDays;
          _tmpIntervalDays = (int) (_stmt.getLong(_columnIndexOfIntervalDays));
          final int _tmpRepetitions;
          _tmpRepetitions = (int) (_stmt.getLong(_columnIndexOfRepetitions));
          final long _tmpDueDate;
          _tmpDueDate = _stmt.getLong(_columnIndexOfDueDate);
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          final int _tmpRepsJp;
          _tmpRepsJp = (int) (_stmt.getLong(_columnIndexOfRepsJp));
          final int _tmpRepsRu;
          _tmpRepsRu = (int) (_stmt.getLong(_columnIndexOfRepsRu));
          final int _tmpRepsAu;
          _tmpRepsAu = (int) (_stmt.getLong(_columnIndexOfRepsAu));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpDueJp;
          _tmpDueJp = _stmt.getLong(_columnIndexOfDueJp);
          final long _tmpDueRu;
          _tmpDueRu = _stmt.getLong(_columnIndexOfDueRu);
          final long _tmpDueAu;
          _tmpDueAu = _stmt.getLong(_columnIndexOfDueAu);
          final int _tmpIvlJp;
          _tmpIvlJp = (int) (_stmt.getLong(_columnIndexOfIvlJp));
          final int _tmpIvlRu;
          _tmpIvlRu = (int) (_stmt.getLong(_columnIndexOfIvlRu));
          final int _tmpIvlAu;
          _tmpIvlAu = (int) (_stmt.getLong(_columnIndexOfIvlAu));
          _item = new WordStatEntity(_tmpItemType,_tmpItemKey,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpRepsJp,_tmpRepsRu,_tmpRepsAu,_tmpLapses,_tmpDueJp,_tmpDueRu,_tmpDueAu,_tmpIvlJp,_tmpIvlRu,_tmpIvlAu);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts the same 'trp' rows that getDueTransitivity would list, without its limit.
  @Override
  public Object countDueTransitivityRaw(final long now,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE itemType = 'trp' AND dueDate > 0 AND dueDate <= ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // now is the inclusive upper bound, and rows with dueDate 0 or below are left out.
        _stmt.bindLong(_argIndex, now);
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Groups 'trp' due times before until into day offsets from dayStart, with the same truncating
  // division and single bucket per day as counterForecast.
  @Override
  public Object transitivityForecast(final long dayStart, final long until,
      final Continuation<? super List<DayCount>> $completion) {
    final String _sql = "\n"
            + "        SELECT CAST((dueDate - ?) / 86400000 AS INTEGER) AS dayOffset, COUNT(*) AS cnt\n"
            + "        FROM word_stats\n"
            + "        WHERE itemType = 'trp' AND dueDate > 0 AND dueDate < ?\n"
            + "        GROUP BY dayOffset\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // dayStart fills 1 and until 2; until is exclusive, so an item due exactly at until is not
        // counted.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, dayStart);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, until);
        final List<DayCount> _result = new ArrayList<DayCount>();
        while (_stmt.step()) {
          final DayCount _item;
          final int _tmpDayOffset;
          _tmpDayOffset = (int) (_stmt.getLong(0));
          final int _tmpCnt;
          _tmpCnt = (int) (_stmt.getLong(1));
          _item = new DayCount(_tmpDayOffset,_tmpCnt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts 'trp' rows whose repetitions are at least reps.
  @Override
  public Object countTransitivityLearned(final int reps,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE itemType = 'trp' AND repetitions >= ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reps);
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts 'trp' rows that were shown at least once.
  @Override
  public Object countTransitivityStarted(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM word_stats WHERE itemType = 'trp' AND timesShown > 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Removes the row matching type and key. A missing pair or a null argument deletes nothing and
  // raises no error.
  @Override
  public Object delete(final String type, final String key,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM word_stats WHERE itemType = ? AND itemKey = ?";
    // This write runs in a transaction with isReadOnly false, like upsert.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _argIndex = 2;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        // step() runs the DELETE once. Its result is ignored, so the caller is not told how many
        // rows were removed.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list, since no column here passes through a type converter; every value is
  // bound and read directly as text, integer or real.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
