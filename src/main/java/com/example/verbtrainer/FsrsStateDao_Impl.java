/*
 * Stores and reads one memory-state row per item in the fsrs_state table through suspending Room
 * calls. The constructor builds an insert adapter once, and upsert reuses it inside a write
 * transaction. get reads a single row by its three text keys on a read-only connection and maps
 * the columns back into an FsrsStateEntity, or returns null when no row matches. Both methods go
 * through DBUtil.performSuspending with the shared database handle, and each closes its statement
 * before returning.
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

/**
 * Room access to fsrs_state, one FSRS memory state per item type, item key and detail.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FsrsStateDao_Impl implements FsrsStateDao {
  // Database handle shared by both queries; every access goes through DBUtil.performSuspending
  // with it.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<FsrsStateEntity> __insertAdapterOfFsrsStateEntity;

  public FsrsStateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO; its SQL and bind mapping are reused for every upsert.
    this.__insertAdapterOfFsrsStateEntity = new EntityInsertAdapter<FsrsStateEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // A row with the same (itemType, itemKey, detail) is replaced whole.
        return "INSERT OR REPLACE INTO `fsrs_state` (`itemType`,`itemKey`,`detail`,`stability`,`difficulty`,`lastReview`) VALUES (?,?,?,?,?,?)";
      }

      // Fills the six placeholders in column order; text fields that are null become SQL NULL,
      // while the three numbers are always bound.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FsrsStateEntity entity) {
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
        if (entity.getDetail() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDetail());
        }
        statement.bindDouble(4, entity.getStability());
        statement.bindDouble(5, entity.getDifficulty());
        statement.bindLong(6, entity.getLastReview());
      }
    };
  }

  @Override
  public Object upsert(final FsrsStateEntity row, final Continuation<? super Unit> $completion) {
    // Runs as a write (not read-only) inside a transaction, so the replace happens as one step.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFsrsStateEntity.insert(_connection, row);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object get(final String type, final String key, final String detail,
      final Continuation<? super FsrsStateEntity> $completion) {
    // Matches on all three keys; cards without a detail are stored with "", not NULL.
    final String _sql = "SELECT * FROM fsrs_state WHERE itemType = ? AND itemKey = ? AND detail = ?";
    // Read-only and outside a transaction, since it is a single SELECT.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null argument binds NULL, and in SQL "= NULL" never matches, so any null key makes get
        // return null.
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
        if (detail == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, detail);
        }
        // Columns are found by name from SELECT *, so the table's column order does not matter; a
        // missing column throws.
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfDetail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "detail");
        final int _columnIndexOfStability = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "stability");
        final int _columnIndexOfDifficulty = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "difficulty");
        final int _columnIndexOfLastReview = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastReview");
        final FsrsStateEntity _result;
        // Only the first row is read; when nothing matches, the result is null rather than an
        // exception.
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
          final String _tmpDetail;
          if (_stmt.isNull(_columnIndexOfDetail)) {
            _tmpDetail = null;
          } else {
            _tmpDetail = _stmt.getText(_columnIndexOfDetail);
          }
          final double _tmpStability;
          _tmpStability = _stmt.getDouble(_columnIndexOfStability);
          final double _tmpDifficulty;
          _tmpDifficulty = _stmt.getDouble(_columnIndexOfDifficulty);
          final long _tmpLastReview;
          _tmpLastReview = _stmt.getLong(_columnIndexOfLastReview);
          _result = new FsrsStateEntity(_tmpItemType,_tmpItemKey,_tmpDetail,_tmpStability,_tmpDifficulty,_tmpLastReview);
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

  // No type converters are needed, since every column is text or a number.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
