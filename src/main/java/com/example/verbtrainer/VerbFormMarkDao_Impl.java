/*
 * Keeps one progress record per verb form in verb_form_marks, identified by itemType, itemKey and
 * formKey, with reps, lapses and lastSeen counters. upsert writes a whole record through a
 * reusable REPLACE adapter, and get reads one back. countLearned, countStarted and collected
 * summarize reps across all rows, and clearAll wipes the table. Each call goes through
 * DBUtil.performSuspending on the shared database, reading without a transaction and writing
 * inside one, and returns through the Continuation as Kotlin suspend functions do.
 */
package com.example.verbtrainer;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VerbFormMarkDao_Impl implements VerbFormMarkDao {
  private final RoomDatabase __db;

  // Built once in the constructor and used only by upsert.
  private final EntityInsertAdapter<VerbFormMarkEntity> __insertAdapterOfVerbFormMarkEntity;

  public VerbFormMarkDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfVerbFormMarkEntity = new EntityInsertAdapter<VerbFormMarkEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE means a record that conflicts on a unique or primary key replaces the stored
        // one outright, so the caller must pass the full new counts, not an increment.
        return "INSERT OR REPLACE INTO `verb_form_marks` (`itemType`,`itemKey`,`formKey`,`reps`,`lapses`,`lastSeen`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final VerbFormMarkEntity entity) {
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
        if (entity.getFormKey() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getFormKey());
        }
        // The counters are bound directly with no null check; only the three text keys can become
        // NULL.
        statement.bindLong(4, entity.getReps());
        statement.bindLong(5, entity.getLapses());
        statement.bindLong(6, entity.getLastSeen());
      }
    };
  }

  @Override
  public Object upsert(final VerbFormMarkEntity mark, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfVerbFormMarkEntity.insert(_connection, mark);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object get(final String type, final String key, final String form,
      final Continuation<? super VerbFormMarkEntity> $completion) {
    // Each key is compared with =, so a null type, key or form matches no row and get returns
    // null.
    final String _sql = "SELECT * FROM verb_form_marks WHERE itemType = ? AND itemKey = ? AND formKey = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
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
        _argIndex = 3;
        if (form == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, form);
        }
        // Columns are looked up by name because SELECT * leaves their order to the table; a
        // missing column throws before any row is read.
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfFormKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "formKey");
        final int _columnIndexOfReps = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reps");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final VerbFormMarkEntity _result;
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
          final String _tmpFormKey;
          if (_stmt.isNull(_columnIndexOfFormKey)) {
            _tmpFormKey = null;
          } else {
            _tmpFormKey = _stmt.getText(_columnIndexOfFormKey);
          }
          final int _tmpReps;
          // reps and lapses are read as longs and narrowed to int, while lastSeen stays a long.
          _tmpReps = (int) (_stmt.getLong(_columnIndexOfReps));
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          final long _tmpLastSeen;
          _tmpLastSeen = _stmt.getLong(_columnIndexOfLastSeen);
          _result = new VerbFormMarkEntity(_tmpItemType,_tmpItemKey,_tmpFormKey,_tmpReps,_tmpLapses,_tmpLastSeen);
        } else {
          // Without a matching row the result is null, so a form that was never recorded comes
          // back as no entity.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countLearned(final int reps,
      final Continuation<? super Integer> $completion) {
    // Counts forms whose reps reach the threshold: with stored reps 0, 2 and 5 and a threshold of
    // 2, the result is 2.
    final String _sql = "SELECT COUNT(*) FROM verb_form_marks WHERE reps >= ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reps);
        final Integer _result;
        // COUNT(*) always returns one non-null row, so an empty table gives 0 rather than null.
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countStarted(final Continuation<? super Integer> $completion) {
    // Counts forms with at least one repetition; rows stored with reps 0 are left out.
    final String _sql = "SELECT COUNT(*) FROM verb_form_marks WHERE reps > 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // For stored reps 5, 2 and 0 with a cap of 3, MIN gives 3, 2 and 0 and the sum is 5; MIN with
  // two arguments is SQLite's per-row minimum, not the aggregate.
  @Override
  public Object collected(final int reps, final Continuation<? super Integer> $completion) {
    // Sum of repetitions per form, each capped at the given value
    final String _sql = "SELECT COALESCE(SUM(MIN(reps, ?)), 0) FROM verb_form_marks";
    // COALESCE turns the NULL that SUM returns over an empty table into 0, so this query also
    // always yields a non-null row.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reps);
        final Integer _result;
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // Removes every record, so countLearned, countStarted and collected all return 0 afterwards.
    final String _sql = "DELETE FROM verb_form_marks";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because each column is text or an integer bound directly, needing no type converter.
    return Collections.emptyList();
  }
}
