/*
 * Keeps a log of graded grammar answers in the grammar_attempts table through suspending Room
 * calls. insert adds a row and returns its new id; trim deletes all but the newest rows by `at`;
 * recent reads the newest rows up to a limit; count and clearAll report on or empty the whole
 * table. Writes run in a transaction and reads on a read-only connection, all through
 * DBUtil.performSuspending with one shared database handle. Every query statement is closed in a
 * finally block.
 */
package com.example.verbtrainer;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to grammar_attempts, the log of graded grammar answers. Rows are read and trimmed
 * newest first by `at`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GrammarAttemptDao_Impl implements GrammarAttemptDao {
  // Shared database handle used by every method here.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<GrammarAttemptEntity> __insertAdapterOfGrammarAttemptEntity;

  public GrammarAttemptDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once; its SQL and bind mapping are reused for every insert.
    this.__insertAdapterOfGrammarAttemptEntity = new EntityInsertAdapter<GrammarAttemptEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif turns an id of 0 into NULL, so the database assigns a new id. With OR ABORT, a
        // clash on an existing id fails the insert rather than replacing the row.
        return "INSERT OR ABORT INTO `grammar_attempts` (`id`,`at`,`lessonId`,`taskId`,`promptText`,`referenceJp`,`userAnswer`,`verdict`,`explanation`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final GrammarAttemptEntity entity) {
        // Bound straight to the nullif placeholder: an id of 0 becomes NULL and gets a fresh id,
        // while any other id is kept as given.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAt());
        if (entity.getLessonId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getLessonId());
        }
        if (entity.getTaskId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTaskId());
        }
        if (entity.getPromptText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getPromptText());
        }
        if (entity.getReferenceJp() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getReferenceJp());
        }
        if (entity.getUserAnswer() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getUserAnswer());
        }
        // verdict is written as a long and read back with a cast to int, so only int-range values
        // round-trip unchanged.
        statement.bindLong(8, entity.getVerdict());
        if (entity.getExplanation() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getExplanation());
        }
      }
    };
  }

  @Override
  public Object insert(final GrammarAttemptEntity attempt,
      final Continuation<? super Long> $completion) {
    // Write transaction; an id clash makes OR ABORT throw, and the error surfaces to the caller.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // Returns the rowid of the new row, which is its id.
      return __insertAdapterOfGrammarAttemptEntity.insertAndReturnId(_connection, attempt);
    }, $completion);
  }

  @Override
  public Object trim(final int keep, final Continuation<? super Unit> $completion) {
    // Keeps the newest keep rows by `at` and deletes the rest; keep = 0 empties the table.
    final String _sql = "DELETE FROM grammar_attempts WHERE id NOT IN (SELECT id FROM grammar_attempts ORDER BY at DESC LIMIT ?)";
    // Example: with 150 rows and keep = 100, the subquery picks the 100 newest ids and the 50
    // oldest rows are deleted. Rows sharing the same `at` at the cut-off are kept or dropped in no
    // set order. In SQLite a negative LIMIT means no limit, so a negative keep deletes nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, keep);
        // One step runs the whole DELETE; the statement returns no rows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object recent(final int limit,
      final Continuation<? super List<GrammarAttemptEntity>> $completion) {
    final String _sql = "SELECT * FROM grammar_attempts ORDER BY at DESC LIMIT ?";
    // Read-only connection, no transaction, for this single SELECT.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Same LIMIT rule as trim: in SQLite a negative limit returns every row.
        _stmt.bindLong(_argIndex, limit);
        // Column positions are looked up by name once, before any row is read; a missing column
        // throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "at");
        final int _columnIndexOfLessonId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lessonId");
        final int _columnIndexOfTaskId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "taskId");
        final int _columnIndexOfPromptText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "promptText");
        final int _columnIndexOfReferenceJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "referenceJp");
        final int _columnIndexOfUserAnswer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userAnswer");
        final int _columnIndexOfVerdict = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "verdict");
        final int _columnIndexOfExplanation = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "explanation");
        final List<GrammarAttemptEntity> _result = new ArrayList<GrammarAttemptEntity>();
        // Rows arrive newest first; an empty table gives an empty list, never null.
        while (_stmt.step()) {
          final GrammarAttemptEntity _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final long _tmpAt;
          _tmpAt = _stmt.getLong(_columnIndexOfAt);
          final String _tmpLessonId;
          if (_stmt.isNull(_columnIndexOfLessonId)) {
            _tmpLessonId = null;
          } else {
            _tmpLessonId = _stmt.getText(_columnIndexOfLessonId);
          }
          final String _tmpTaskId;
          if (_stmt.isNull(_columnIndexOfTaskId)) {
            _tmpTaskId = null;
          } else {
            _tmpTaskId = _stmt.getText(_columnIndexOfTaskId);
          }
          final String _tmpPromptText;
          if (_stmt.isNull(_columnIndexOfPromptText)) {
            _tmpPromptText = null;
          } else {
            _tmpPromptText = _stmt.getText(_columnIndexOfPromptText);
          }
          final String _tmpReferenceJp;
          if (_stmt.isNull(_columnIndexOfReferenceJp)) {
            _tmpReferenceJp = null;
          } else {
            _tmpReferenceJp = _stmt.getText(_columnIndexOfReferenceJp);
          }
          final String _tmpUserAnswer;
          if (_stmt.isNull(_columnIndexOfUserAnswer)) {
            _tmpUserAnswer = null;
          } else {
            _tmpUserAnswer = _stmt.getText(_columnIndexOfUserAnswer);
          }
          final int _tmpVerdict;
          // The stored long is narrowed to int by the cast.
          _tmpVerdict = (int) (_stmt.getLong(_columnIndexOfVerdict));
          final String _tmpExplanation;
          if (_stmt.isNull(_columnIndexOfExplanation)) {
            _tmpExplanation = null;
          } else {
            _tmpExplanation = _stmt.getText(_columnIndexOfExplanation);
          }
          _item = new GrammarAttemptEntity(_tmpId,_tmpAt,_tmpLessonId,_tmpTaskId,_tmpPromptText,_tmpReferenceJp,_tmpUserAnswer,_tmpVerdict,_tmpExplanation);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM grammar_attempts";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) always yields one row, which is 0 for an empty table.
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
    final String _sql = "DELETE FROM grammar_attempts";
    // Removes every row in one statement inside a write transaction, with the same effect on
    // contents as trim(0).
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

  // No type converters are needed, since every column is text or integer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
