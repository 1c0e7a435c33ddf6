/*
 * Implements FavoriteDao on Room: one insert adapter handles upserts, and every other method
 * prepares its own SQL statement on the connection that DBUtil.performSuspending hands it. Each
 * statement binds its arguments by position, with null strings bound as SQL NULL, is stepped, and
 * is closed in a finally block. Read methods look up column indexes by name and rebuild
 * FavoriteEntity from the ten columns, turning the integer learned column back into a boolean.
 * Delete and the single-row updates match rows on the itemType and itemKey pair.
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
 * Room access to the favorites table, keyed by item type and item key. Writes run inside a
 * transaction and reads use a read-only connection.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDao_Impl implements FavoriteDao {
  // The database whose connections every method runs on.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by each upsert call.
  private final EntityInsertAdapter<FavoriteEntity> __insertAdapterOfFavoriteEntity;

  // Takes the database Room passes in; the adapter is created here so its query text and binding
  // are set up once.
  public FavoriteDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFavoriteEntity = new EntityInsertAdapter<FavoriteEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // A row with the same (itemType, itemKey) is deleted and replaced by the new one, so note
        // and learned take the passed values.
        return "INSERT OR REPLACE INTO `favorites` (`itemType`,`itemKey`,`reading`,`translationRu`,`translationEn`,`jlptLevel`,`note`,`addedAt`,`status`,`learned`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the entity to the ten placeholders of createQuery in the same column order; null
      // strings become SQL NULL.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FavoriteEntity entity) {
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
        if (entity.getNote() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getNote());
        }
        // addedAt is a primitive long, so it is bound directly with no null branch.
        statement.bindLong(8, entity.getAddedAt());
        if (entity.getStatus() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getStatus());
        }
        // The boolean learned flag is stored as 1 for true and 0 for false.
        final int _tmp = entity.getLearned() ? 1 : 0;
        statement.bindLong(10, _tmp);
      }
    };
  }

  // The continuation resumes with Unit after the insert adapter has run its statement on the given
  // connection.
  @Override
  public Object upsert(final FavoriteEntity fav, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfFavoriteEntity.insert(_connection, fav);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Removes the row matching both type and key; no match deletes nothing and raises no error, and
  // a null argument compares as NULL, which SQL equality never matches.
  @Override
  public Object delete(final String type, final String key,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM favorites WHERE itemType = ? AND itemKey = ?";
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
        // Stepping runs the delete; the return value is ignored because DELETE yields no rows.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        // Closing in finally releases the statement even when binding or stepping throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every row with no ORDER BY, so order is whatever SQLite yields; an empty table gives
  // an empty list.
  @Override
  public Object getAll(final Continuation<? super List<FavoriteEntity>> $completion) {
    final String _sql = "SELECT * FROM favorites";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Indexes are looked up by name once before the loop and throw if a column is absent, so
        // they follow the result's columns rather than a fixed position.
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfJlptLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "jlptLevel");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfAddedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addedAt");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLearned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "learned");
        final List<FavoriteEntity> _result = new ArrayList<FavoriteEntity>();
        // step() returns true for each remaining row and false once the rows run out.
        while (_stmt.step()) {
          final FavoriteEntity _item;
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
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final long _tmpAddedAt;
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final boolean _tmpLearned;
          final int _tmp_learned;
          // Any nonzero value reads as true, e.g. 1 or 2, and only 0 reads as false.
          _tmp_learned = (int) (_stmt.getLong(_columnIndexOfLearned));
          _tmpLearned = _tmp_learned != 0;
          // Arguments follow the FavoriteEntity constructor order, which matches the column list
          // the insert adapter writes.
          _item = new FavoriteEntity(_tmpItemType,_tmpItemKey,_tmpReading,_tmpTranslationRu,_tmpTranslationEn,_tmpJlptLevel,_tmpNote,_tmpAddedAt,_tmpStatus,_tmpLearned);
          _result.add(_item);
        }
        // The list is returned even when empty; it is never null.
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Picks one row at random among those with the given status whose key differs from except,
  // resolving to null when none qualify; a null except matches no row, because itemKey != NULL is
  // never true in SQL.
  @Override
  public Object randomByStatus(final String status, final String except,
      final Continuation<? super FavoriteEntity> $completion) {
    // except is compared with itemKey only, so a key excluded for one type is excluded for all.
    final String _sql = "SELECT * FROM favorites WHERE status = ? AND itemKey != ? ORDER BY RANDOM() LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 2;
        if (except == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, except);
        }
        // Arguments are bound and indexes looked up before the single step() below.
        final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
        final int _columnIndexOfItemKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemKey");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfJlptLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "jlptLevel");
        final int _columnIndexOfNote = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "note");
        final int _columnIndexOfAddedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "addedAt");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfLearned = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "learned");
        final FavoriteEntity _result;
        // Only the first row is read; LIMIT 1 means there is at most one.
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
          final String _tmpNote;
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote);
          }
          final long _tmpAddedAt;
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt);
          final String _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _stmt.getText(_columnIndexOfStatus);
          }
          final boolean _tmpLearned;
          final int _tmp_learned;
          _tmp_learned = (int) (_stmt.getLong(_columnIndexOfLearned));
          _tmpLearned = _tmp_learned != 0;
          _result = new FavoriteEntity(_tmpItemType,_tmpItemKey,_tmpReading,_tmpTranslationRu,_tmpTranslationEn,_tmpJlptLevel,_tmpNote,_tmpAddedAt,_tmpStatus,_tmpLearned);
        } else {
          _result = null;
        }
        // Null here means no row had the status outside the excluded key.
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // COUNT(*) always yields one row, so the result is the number of matches, 0 when no row has the
  // status; a null status also gives 0, since status = NULL matches nothing.
  @Override
  public Object countByStatus(final String status,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM favorites WHERE status = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        final Integer _result;
        if (_stmt.step() && !_stmt.isNull(0)) {
          // The long count is narrowed to int.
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

  // Changes the status of the row matching type and key; with no match no row changes.
  @Override
  public Object updateStatus(final String type, final String key, final String status,
      final Continuation<? super Unit> $completion) {
    // The new value comes first in the statement, so it takes bind position 1.
    final String _sql = "UPDATE favorites SET status = ? WHERE itemType = ? AND itemKey = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 2;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _argIndex = 3;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // A null note is stored as SQL NULL rather than skipped, so passing null clears the note.
  @Override
  public Object updateNote(final String type, final String key, final String note,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE favorites SET note = ? WHERE itemType = ? AND itemKey = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (note == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, note);
        }
        _argIndex = 2;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _argIndex = 3;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Sets the learned flag on the row matching type and key; with no match no row changes.
  @Override
  public Object updateLearned(final String type, final String key, final boolean learned,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE favorites SET learned = ? WHERE itemType = ? AND itemKey = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The flag is stored as 1 or 0.
        final int _tmp = learned ? 1 : 0;
        // Position 1 is the learned value, ahead of the two WHERE arguments.
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _argIndex = 3;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Takes no arguments, so nothing is bound; because status becomes the empty string rather than
  // NULL, countByStatus("") afterwards returns the total row count.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // Resets status and the learned flag on every row; notes and the rows themselves stay.
    final String _sql = "UPDATE favorites SET status = '', learned = 0";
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
