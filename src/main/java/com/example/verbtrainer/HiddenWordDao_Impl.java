/*
 * Persists words a user has hidden in the hidden_words table and reads them back; each row is
 * looked up by its itemType and itemKey text and carries a hiddenAt number. Every public method
 * hands a block to DBUtil.performSuspending with the shared RoomDatabase. Each call therefore runs
 * as a Kotlin suspend function and returns its result, or a suspension marker, through the
 * Continuation. Writes go through the insert adapter built once in the constructor or through
 * prepared DELETE statements. Reads prepare a SELECT, look up columns by name and rebuild
 * HiddenWordEntity objects field by field, and every prepared statement is closed in a finally
 * block whether the block returns or throws.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class HiddenWordDao_Impl implements HiddenWordDao {
  // Database shared by every method; each call gets its connection from it through
  // DBUtil.performSuspending rather than holding one.
  private final RoomDatabase __db;

  // Built once and reused by upsert; it pairs the INSERT text below with the bind step that copies
  // an entity into the seven placeholders.
  private final EntityInsertAdapter<HiddenWordEntity> __insertAdapterOfHiddenWordEntity;

  public HiddenWordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfHiddenWordEntity = new EntityInsertAdapter<HiddenWordEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE means a write that clashes with an existing row on a unique or primary key
        // deletes that row and inserts the new one, so hiding the same word twice keeps one row
        // with the newer fields, hiddenAt included.
        return "INSERT OR REPLACE INTO `hidden_words` (`itemType`,`itemKey`,`reading`,`translationRu`,`translationEn`,`jlptLevel`,`hiddenAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final HiddenWordEntity entity) {
        // Placeholders are numbered from 1 in the column order of the INSERT; a null text field is
        // bound as SQL NULL instead of calling bindText with null.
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
        if (entity.getReading() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getReading());
        }
        if (entity.getTranslationRu() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getTranslationRu());
        }
        if (entity.getTranslationEn() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getTranslationEn());
        }
        if (entity.getJlptLevel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getJlptLevel());
        }
        // hiddenAt is bound as a number with no null check, unlike the six text columns.
        statement.bindLong(7, entity.getHiddenAt());
      }
    };
  }

  @Override
  public Object upsert(final HiddenWordEntity hidden,
      final Continuation<? super Unit> $completion) {
    // The false and true flags mark this block as a write run inside a transaction, so the insert
    // and any row it replaces commit together or not at all.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfHiddenWordEntity.insert(_connection, hidden);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<HiddenWordEntity>> $completion) {
    // Sorting by hiddenAt descending returns the largest stamp first: rows stamped 300, 100 and
    // 200 come back as 300, 200, 100.
    final String _sql = "SELECT * FROM hidden_words ORDER BY hiddenAt DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are found by name because SELECT * leaves their order to the table;
        // getColumnIndexOrThrow fails at once if a column is missing instead of reading the wrong
        // slot.
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfJlptLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "jlptLevel");
        final int _columnIndexOfHiddenAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hiddenAt");
        final List<HiddenWordEntity> _result = new ArrayList<HiddenWordEntity>();
        // Each step moves to the next row until none remain; an empty table skips the loop and
        // returns an empty list, not null.
        while (_stmt.step()) {
          final HiddenWordEntity _item;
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
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_columnIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_columnIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_columnIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_columnIndexOfTranslationEn);
          }
          final String _tmpJlptLevel;
          if (_stmt.isNull(_columnIndexOfJlptLevel)) {
            _tmpJlptLevel = null;
          } else {
            _tmpJlptLevel = _stmt.getText(_columnIndexOfJlptLevel);
          }
          final long _tmpHiddenAt;
          // hiddenAt is read with no null check, unlike the text columns; a NULL stored here would
          // read back as 0.
          _tmpHiddenAt = _stmt.getLong(_columnIndexOfHiddenAt);
          _item = new HiddenWordEntity(_tmpItemType,_tmpItemKey,_tmpReading,_tmpTranslationRu,_tmpTranslationEn,_tmpJlptLevel,_tmpHiddenAt);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object get(final String type, final String key,
      final Continuation<? super HiddenWordEntity> $completion) {
    // Both conditions use =, and in SQL a comparison with NULL is never true, so a null type or
    // key matches no row and get returns null.
    final String _sql = "SELECT * FROM hidden_words WHERE itemType = ? AND itemKey = ?";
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
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfJlptLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "jlptLevel");
        final int _columnIndexOfHiddenAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hiddenAt");
        final HiddenWordEntity _result;
        // Only the first row is read; if several rows match, the rest are ignored, and which one
        // comes first is not defined because the query has no ORDER BY.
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
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_columnIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_columnIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_columnIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_columnIndexOfTranslationEn);
          }
          final String _tmpJlptLevel;
          if (_stmt.isNull(_columnIndexOfJlptLevel)) {
            _tmpJlptLevel = null;
          } else {
            _tmpJlptLevel = _stmt.getText(_columnIndexOfJlptLevel);
          }
          final long _tmpHiddenAt;
          _tmpHiddenAt = _stmt.getLong(_columnIndexOfHiddenAt);
          _result = new HiddenWordEntity(_tmpItemType,_tmpItemKey,_tmpReading,_tmpTranslationRu,_tmpTranslationEn,_tmpJlptLevel,_tmpHiddenAt);
        } else {
          // No matching row yields null, so callers must handle a null result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object delete(final String type, final String key,
      final Continuation<? super Unit> $completion) {
    // Removes rows matching both type and key; as in get, a null argument matches nothing, and
    // deleting a pair that is absent is not an error.
    final String _sql = "DELETE FROM hidden_words WHERE itemType = ? AND itemKey = ?";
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
        // A single step runs the DELETE to completion; it returns no rows, so the result of step
        // is not checked.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    // With no WHERE clause every row is removed; on an empty table the call changes nothing and
    // still succeeds.
    final String _sql = "DELETE FROM hidden_words";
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
    // Empty because every column maps to a string or a long bound directly, with no type converter
    // involved.
    return Collections.emptyList();
  }
}
