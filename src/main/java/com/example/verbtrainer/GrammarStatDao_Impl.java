/*
 * Implements GrammarStatDao on a RoomDatabase. Every method hands a block to
 * DBUtil.performSuspending, which runs it on a connection and resumes the calling coroutine with
 * the value the block returns. Each block follows the same steps: prepare the SQL, bind arguments
 * by 1-based index, step through the rows, map columns into GrammarStatEntity or DayCount, and
 * close the statement in finally. upsert is the only write; it goes through one shared insert
 * adapter inside a transaction. Every other method is a read-only query: one row, all rows, rows
 * for a list of lessons, the lowest accuracy ratios, counts, sums or a per-day due forecast.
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
 * Room access to grammar_stats, one SM-2 row per lesson id. Queries that take a list of lesson ids
 * build their SQL at call time, because the list expands into one "?" per element.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GrammarStatDao_Impl implements GrammarStatDao {
  // The database every method runs against; each method passes it to DBUtil.performSuspending and
  // never opens a connection itself.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every upsert call. It pairs the INSERT OR REPLACE
  // text with the binding of an entity's nine fields.
  private final EntityInsertAdapter<GrammarStatEntity> __insertAdapterOfGrammarStatEntity;

  public GrammarStatDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The order in bind must match the column list in createQuery, with lessonId as parameter 1
    // and lapses as parameter 9. A new column has to be added in both places, or values land in
    // the wrong columns.
    this.__insertAdapterOfGrammarStatEntity = new EntityInsertAdapter<GrammarStatEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // A row with the same lessonId is replaced whole, so every column takes the passed value.
        return "INSERT OR REPLACE INTO `grammar_stats` (`lessonId`,`timesShown`,`timesCorrect`,`easeFactor`,`intervalDays`,`repetitions`,`dueDate`,`lastSeen`,`lapses`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final GrammarStatEntity entity) {
        // lessonId is the only value checked for null here; a null id binds SQL NULL instead of
        // text.
        if (entity.getLessonId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getLessonId());
        }
        // The int counters widen to long for bindLong. easeFactor is the one value bound as a
        // double, and dueDate and lastSeen are already long.
        statement.bindLong(2, entity.getTimesShown());
        statement.bindLong(3, entity.getTimesCorrect());
        statement.bindDouble(4, entity.getEaseFactor());
        statement.bindLong(5, entity.getIntervalDays());
        statement.bindLong(6, entity.getRepetitions());
        statement.bindLong(7, entity.getDueDate());
        statement.bindLong(8, entity.getLastSeen());
        statement.bindLong(9, entity.getLapses());
      }
    };
  }

  // The Continuation parameter and Object return are how a Kotlin suspend function looks from
  // Java. The flags false, true ask for a writable connection and wrap the insert in a
  // transaction.
  @Override
  public Object upsert(final GrammarStatEntity stat, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The caller resumes with Unit once the insert is done; no row id or change count is passed
      // back.
      __insertAdapterOfGrammarStatEntity.insert(_connection, stat);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object get(final String lessonId,
      final Continuation<? super GrammarStatEntity> $completion) {
    final String _sql = "SELECT * FROM grammar_stats WHERE lessonId = ?";
    // true, false asks for a read-only connection with no transaction. Every read in this class
    // uses the same pair.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null lessonId matches no row, because lessonId = NULL is never true in SQL, so the
        // method resumes with null.
        if (lessonId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, lessonId);
        }
        // Columns are looked up by name, so the column order of SELECT * does not matter. A
        // renamed or dropped column makes getColumnIndexOrThrow throw before any row is read.
        final int _columnIndexOfLessonId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lessonId");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final GrammarStatEntity _result;
        // Only the first row is mapped. With no row the result is null, so a lesson that has no
        // stats row yet comes back as null, not as a zeroed entity.
        if (_stmt.step()) {
          final String _tmpLessonId;
          if (_stmt.isNull(_columnIndexOfLessonId)) {
            _tmpLessonId = null;
          } else {
            _tmpLessonId = _stmt.getText(_columnIndexOfLessonId);
          }
          final int _tmpTimesShown;
          // Integer columns are read as long and cast to int, which keeps only the low 32 bits of
          // any larger stored value.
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
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          // The arguments follow the same order as the insert adapter's columns, lessonId through
          // lapses.
          _result = new GrammarStatEntity(_tmpLessonId,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpLapses);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<GrammarStatEntity>> $completion) {
    // There is no ORDER BY, so rows come back in whatever order SQLite scans them.
    final String _sql = "SELECT * FROM grammar_stats";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfLessonId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lessonId");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final List<GrammarStatEntity> _result = new ArrayList<GrammarStatEntity>();
        // Each step yields one row, and the loop ends when step returns false. An empty table
        // gives an empty list, never null.
        while (_stmt.step()) {
          final GrammarStatEntity _item;
          final String _tmpLessonId;
          if (_stmt.isNull(_columnIndexOfLessonId)) {
            _tmpLessonId = null;
          } else {
            _tmpLessonId = _stmt.getText(_columnIndexOfLessonId);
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
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          _item = new GrammarStatEntity(_tmpLessonId,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpLapses);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countDue(final long now, final List<String> lessonIds,
      final Continuation<? super Integer> $completion) {
    // Example: lessonIds [L1, L3] builds WHERE lessonId IN (?,?) AND dueDate > 0 AND dueDate <= ?,
    // which has three parameters in all.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT COUNT(*) FROM grammar_stats");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE lessonId IN (");
    final int _inputSize = lessonIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // The dueDate > 0 test keeps rows with a zero due date out of the count, even though zero is
    // below any positive now.
    _stringBuilder.append("          AND dueDate > 0 AND dueDate <= ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The lesson ids come first in the statement; now follows them.
        int _argIndex = 1;
        for (String _item : lessonIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The index is set from _inputSize rather than taken from the loop counter. With two ids,
        // now binds at parameter 3.
        _argIndex = 1 + _inputSize;
        _stmt.bindLong(_argIndex, now);
        final Integer _result;
        // COUNT(*) returns exactly one row, and its value is never NULL. The caller therefore gets
        // the count, or 0 when nothing matches.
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
  public Object dueForecast(final long dayStart, final long until, final List<String> lessonIds,
      final Continuation<? super List<DayCount>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT CAST(");
    _stringBuilder.append("\n");
    // dayOffset counts whole days from dayStart by dividing the gap by 86400000, the number of
    // milliseconds in a day. SQLite integer division truncates toward zero: a due date 90,000,000
    // ms after dayStart gives 1, and one 3,600,000 ms before it gives 0, so an item less than a
    // day overdue joins day 0. A due date 90,000,000 ms before dayStart gives -1.
    _stringBuilder.append("                 ((dueDate - ");
    _stringBuilder.append("?");
    _stringBuilder.append(") / 86400000)");
    _stringBuilder.append("\n");
    _stringBuilder.append("               AS INTEGER) AS dayOffset,");
    _stringBuilder.append("\n");
    _stringBuilder.append("               COUNT(*)     AS cnt");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM grammar_stats");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE lessonId IN (");
    final int _inputSize = lessonIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // Besides dueDate > 0 there is no lower bound, so overdue rows keep their negative offsets and
    // sort ahead of today's in the ascending order.
    _stringBuilder.append("          AND dueDate > 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND dueDate <= ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    // GROUP BY produces one DayCount per offset that has rows. Days with nothing due are absent
    // from the list, not reported with a count of 0.
    _stringBuilder.append("        GROUP BY dayOffset");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY dayOffset ASC");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // dayStart at 1, the lesson ids at 2..1+n, until after them.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, dayStart);
        _argIndex = 2;
        for (String _item : lessonIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // Example with three lesson ids: dayStart binds at 1, the ids at 2 to 4, and until at 5.
        _argIndex = 2 + _inputSize;
        _stmt.bindLong(_argIndex, until);
        final List<DayCount> _result = new ArrayList<DayCount>();
        while (_stmt.step()) {
          final DayCount _item_1;
          final int _tmpDayOffset;
          // Columns are read by position, 0 for dayOffset and 1 for cnt, in the order of the
          // SELECT list. Reordering the SELECT would swap the two values.
          _tmpDayOffset = (int) (_stmt.getLong(0));
          final int _tmpCnt;
          _tmpCnt = (int) (_stmt.getLong(1));
          _item_1 = new DayCount(_tmpDayOffset,_tmpCnt);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getForLessons(final List<String> lessonIds,
      final Continuation<? super List<GrammarStatEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // A lesson id listed twice still matches its row only once, and ids that have no row are
    // simply missing. The result can therefore be shorter than lessonIds.
    _stringBuilder.append("SELECT * FROM grammar_stats WHERE lessonId IN (");
    final int _inputSize = lessonIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Parameters follow the order of the list, starting at 1. The rows themselves come back in
        // no set order.
        for (String _item_1 : lessonIds) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        final int _columnIndexOfLessonId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lessonId");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final List<GrammarStatEntity> _result = new ArrayList<GrammarStatEntity>();
        while (_stmt.step()) {
          final GrammarStatEntity _item;
          final String _tmpLessonId;
          if (_stmt.isNull(_columnIndexOfLessonId)) {
            _tmpLessonId = null;
          } else {
            _tmpLessonId = _stmt.getText(_columnIndexOfLessonId);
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
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          _item = new GrammarStatEntity(_tmpLessonId,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpLapses);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object worstAccuracy(final int minShown, final int limit,
      final Continuation<? super List<GrammarStatEntity>> $completion) {
    // The CAST to REAL keeps the ratio fractional, so 3 correct out of 4 shown sorts as 0.75. With
    // integer division, every lesson that was not always correct would sort as 0. Only rows shown
    // at least minShown times take part.
    final String _sql = "\n"
            + "        SELECT * FROM grammar_stats\n"
            + "        WHERE timesShown >= ?\n"
            + "        ORDER BY (CAST(timesCorrect AS REAL) / timesShown) ASC\n"
            + "        LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // minShown fills the first ? and limit the second. Rows tied on the ratio come back in no
        // set order, so which of them fall past the limit can vary between calls.
        _stmt.bindLong(_argIndex, minShown);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfLessonId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lessonId");
        final int _columnIndexOfTimesShown = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesShown");
        final int _columnIndexOfTimesCorrect = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timesCorrect");
        final int _columnIndexOfEaseFactor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "easeFactor");
        final int _columnIndexOfIntervalDays = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "intervalDays");
        final int _columnIndexOfRepetitions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "repetitions");
        final int _columnIndexOfDueDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dueDate");
        final int _columnIndexOfLastSeen = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastSeen");
        final int _columnIndexOfLapses = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lapses");
        final List<GrammarStatEntity> _result = new ArrayList<GrammarStatEntity>();
        while (_stmt.step()) {
          final GrammarStatEntity _item;
          final String _tmpLessonId;
          if (_stmt.isNull(_columnIndexOfLessonId)) {
            _tmpLessonId = null;
          } else {
            _tmpLessonId = _stmt.getText(_columnIndexOfLessonId);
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
          final int _tmpLapses;
          _tmpLapses = (int) (_stmt.getLong(_columnIndexOfLapses));
          _item = new GrammarStatEntity(_tmpLessonId,_tmpTimesShown,_tmpTimesCorrect,_tmpEaseFactor,_tmpIntervalDays,_tmpRepetitions,_tmpDueDate,_tmpLastSeen,_tmpLapses);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object sumCorrect(final Continuation<? super Integer> $completion) {
    // The total covers every row in the table; no lesson list filters it.
    final String _sql = "SELECT SUM(timesCorrect) FROM grammar_stats";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SUM over no rows is NULL; the result is a plain int, so an empty table reads as 0.
        final int _result;
        // An aggregate without GROUP BY always yields one row, so the else branch is not taken.
        // The 0 for an empty table comes from getLong reading the NULL sum.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object sumShown(final Continuation<? super Integer> $completion) {
    // The total covers every row, like sumCorrect. A caller that divides sumCorrect by this value
    // gets 0 here for an empty table and must guard the division.
    final String _sql = "SELECT SUM(timesShown) FROM grammar_stats";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // As with sumCorrect, an empty table reads as 0.
        final int _result;
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countLearned(final int reps, final Continuation<? super Integer> $completion) {
    // reps is an inclusive threshold: with reps = 3, a lesson whose repetitions is 3 or more is
    // counted, and one at 2 is not.
    final String _sql = "SELECT COUNT(*) FROM grammar_stats WHERE repetitions >= ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, reps);
        final Integer _result;
        // COUNT(*) always gives a single non-null row, so the caller gets 0 rather than null when
        // no lesson reaches reps.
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

  // No type converters are needed, since every column is text or a number.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
