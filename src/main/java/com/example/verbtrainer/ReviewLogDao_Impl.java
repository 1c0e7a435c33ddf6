/*
 * Appends review events to the review_log table and computes counts over them. insert writes one
 * row through a reusable adapter inside a write transaction, while retention and count prepare
 * SELECT statements on a read-only path and return plain values. Results come back through the
 * Continuation, as Kotlin suspend functions do, and every statement is closed in a finally block.
 */
package com.example.verbtrainer;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReviewLogDao_Impl implements ReviewLogDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<ReviewLogEntity> __insertAdapterOfReviewLogEntity;

  public ReviewLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfReviewLogEntity = new EntityInsertAdapter<ReviewLogEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // OR ABORT fails the statement on a constraint clash instead of overwriting, so an
        // existing log row is never replaced; nullif(?, 0) stores NULL in id when the entity's id
        // is 0, while any other id is written as given.
        return "INSERT OR ABORT INTO `review_log` (`id`,`at`,`itemType`,`itemKey`,`detail`,`outcome`,`given`,`latencyMs`,`ivlBefore`,`sinceLastMs`,`source`,`fsrsR`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ReviewLogEntity entity) {
        // id, at, outcome and the other numbers are bound without null checks; only the text
        // fields may become NULL.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAt());
        if (entity.getItemType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getItemType());
        }
        if (entity.getItemKey() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getItemKey());
        }
        if (entity.getDetail() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDetail());
        }
        statement.bindLong(6, entity.getOutcome());
        if (entity.getGiven() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getGiven());
        }
        statement.bindLong(8, entity.getLatencyMs());
        statement.bindLong(9, entity.getIvlBefore());
        statement.bindLong(10, entity.getSinceLastMs());
        if (entity.getSource() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getSource());
        }
        // fsrsR is bound as a floating-point value, the only non-integer number in the row.
        statement.bindDouble(12, entity.getFsrsR());
      }
    };
  }

  @Override
  public Object insert(final ReviewLogEntity row, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfReviewLogEntity.insert(_connection, row);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object retention(final int minIvl, final long since,
      final Continuation<? super List<RetentionRow>> $completion) {
    // Counts reviews per itemType: n counts rows with outcome >= 0 and ok counts those with
    // outcome = 1, limited to ivlBefore >= minIvl and at >= since. For rows of one type with
    // outcomes 1, 0, 1 and -1 that pass both limits, n is 3 and ok is 2, since the -1 row is left
    // out.
    final String _sql = "\n"
            + "        SELECT itemType, COUNT(*) AS n, SUM(CASE WHEN outcome = 1 THEN 1 ELSE 0 END) AS ok\n"
            + "        FROM review_log\n"
            + "        WHERE outcome >= 0 AND ivlBefore >= ? AND at >= ?\n"
            + "        GROUP BY itemType\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, minIvl);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, since);
        final List<RetentionRow> _result = new ArrayList<RetentionRow>();
        // No matching rows give an empty list rather than null.
        while (_stmt.step()) {
          final RetentionRow _item;
          final String _tmpItemType;
          // Columns are read by position 0, 1 and 2 in SELECT order; rows with a NULL itemType
          // form their own group and come back with a null type.
          if (_stmt.isNull(0)) {
            _tmpItemType = null;
          } else {
            _tmpItemType = _stmt.getText(0);
          }
          final int _tmpN;
          _tmpN = (int) (_stmt.getLong(1));
          final int _tmpOk;
          _tmpOk = (int) (_stmt.getLong(2));
          _item = new RetentionRow(_tmpItemType,_tmpN,_tmpOk);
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
    final String _sql = "SELECT COUNT(*) FROM review_log";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // COUNT(*) always yields one non-null row, so an empty table gives 0 and the null branch
        // is not reached.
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

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
