package com.example.verbtrainer;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room data-access implementation for the words table. Every method opens its own statement, and
 * bulk writes go through the shared insert adapter.
 */
@SuppressLint({"LocalSuppress"})
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDao_Impl implements WordDao {
  // Every query and transaction in this class goes through this database.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<WordEntity> __insertAdapterOfWordEntity;

  public WordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built once per DAO and reused for every insertAll call. It prepares the
    // INSERT OR REPLACE statement and binds each entity in turn.
    this.__insertAdapterOfWordEntity = new EntityInsertAdapter<WordEntity>() {
      @Override
      protected @NonNull String createQuery() {
        // A zero id is bound as NULL through nullif, so an entity that was never saved does not
        // target a row with id 0. Any other id makes OR REPLACE delete the row holding that id, or
        // any row clashing on a unique constraint, before inserting.
        return "INSERT OR REPLACE INTO `words` (`id`,`word`,`reading`,`reading2`,`romaji`,`type`,`subtype`,`extra`,`level`,`translationRu`,`translationEn`,`exampleJp`,`exampleRu`,`exampleEn`,`exampleJpFuri`,`pitchAccent`,`pairWord`,`freqRank`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final WordEntity entity) {
        // Positions 1 to 18 must follow the column list in createQuery exactly. Moving a column in
        // one place and not the other shifts every later value into the wrong column without any
        // error.
        statement.bindLong(1, entity.getId());
        if (entity.getWord() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getWord());
        }
        if (entity.getReading() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getReading());
        }
        if (entity.getReading2() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getReading2());
        }
        if (entity.getRomaji() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getRomaji());
        }
        if (entity.getType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getType());
        }
        if (entity.getSubtype() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getSubtype());
        }
        if (entity.getExtra() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getExtra());
        }
        if (entity.getLevel() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getLevel());
        }
        if (entity.getTranslationRu() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getTranslationRu());
        }
        if (entity.getTranslationEn() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getTranslationEn());
        }
        if (entity.getExampleJp() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getExampleJp());
        }
        if (entity.getExampleRu() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getExampleRu());
        }
        if (entity.getExampleEn() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getExampleEn());
        }
        if (entity.getExampleJpFuri() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getExampleJpFuri());
        }
        if (entity.getPitchAccent() == null) {
          statement.bindNull(16);
        } else {
          statement.bindText(16, entity.getPitchAccent());
        }
        if (entity.getPairWord() == null) {
          statement.bindNull(17);
        } else {
          statement.bindText(17, entity.getPairWord());
        }
        // freqRank is always bound as a number and never NULL. freqCount treats 0 as "no rank", so
        // an entity that keeps the default 0 is not counted.
        statement.bindLong(18, entity.getFreqRank());
      }
    };
  }

  @Override
  public Object insertAll(final List<WordEntity> words, final Continuation<? super Unit> $completion) {
    // The read-only flag is false and the transaction flag is true, so the whole list is written
    // in one transaction. If one row fails, the batch rolls back, and an empty list writes
    // nothing.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfWordEntity.insert(_connection, words);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object replaceAll(final List<WordEntity> words, final Continuation<? super Unit> $completion) {
    // The interface's default body runs inside one transaction, so if any step it takes fails, all
    // of its changes roll back together.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WordDao.super.replaceAll(words, _cont), $completion);
  }

  @Override
  public Object applyDelta(final List<? extends List<String>> deletes, final List<WordEntity> upserts,
      final boolean serverHasPitch, final boolean serverHasFreq, final Continuation<? super Unit> $completion) {
    // Deletes and upserts are applied in one transaction, so readers never see a state where only
    // part of the delta is in place.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WordDao.super.applyDelta(deletes, upserts, serverHasPitch, serverHasFreq, _cont),
        $completion);
  }

  @Override
  public Object seedPitchAccent(final List<WordEntity> rows, final Continuation<? super Unit> $completion) {
    // Runs the interface's default seeding logic as one transaction, so if it fails, no row is
    // left partly seeded.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WordDao.super.seedPitchAccent(rows, _cont), $completion);
  }

  @Override
  public Object seedPairWord(final List<WordEntity> rows, final Continuation<? super Unit> $completion) {
    // Runs the default pairWord seeding as one transaction, with the same all-or-nothing rule as
    // seedPitchAccent.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WordDao.super.seedPairWord(rows, _cont), $completion);
  }

  @Override
  public Object seedFreqRank(final List<WordEntity> rows, final Continuation<? super Unit> $completion) {
    // Runs the default freqRank seeding as one transaction, with the same all-or-nothing rule as
    // seedPitchAccent.
    return DBUtil.performInTransactionSuspending(__db,
        (_cont) -> WordDao.super.seedFreqRank(rows, _cont), $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM words";
    // The read-only flag is true and the transaction flag is false, so the count is a plain read
    // outside any transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            // The 64-bit count is cut down to int, so a value above Integer.MAX_VALUE would wrap.
            _result = (int) (_stmt.getLong(0));
          }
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
  public Cursor allWordsCursor() {
    // The column order is fixed here, so callers reading by index depend on it. id, pitchAccent,
    // pairWord and freqRank are not included.
    final String _sql = "SELECT word, reading, reading2, romaji, type, subtype, extra, level, translationRu, translationEn, exampleJp, exampleRu, exampleEn, exampleJpFuri FROM words";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs when this method is called, not inside a suspend block. The caller owns the
    // returned Cursor and must close it.
    return __db.query(_statement);
  }

  @Override
  public Object pitchAccentByKey(final String word, final String reading, final String type,
      final Continuation<? super String> $completion) {
    // Binding a null argument makes the matching "= ?" test compare with NULL, which never
    // matches, so a null key always yields null. A null result can mean either no row or a row
    // whose pitchAccent is NULL.
    final String _sql = "SELECT pitchAccent FROM words WHERE word = ? AND reading = ? AND type = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        _argIndex = 2;
        if (reading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reading);
        }
        _argIndex = 3;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        final String _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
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
  public Object pitchCount(final Continuation<? super Integer> $completion) {
    // Rows where pitchAccent is NULL are not counted either. In SQL, NULL != '' yields NULL, not
    // true, so only non-empty text counts.
    final String _sql = "SELECT COUNT(*) FROM words WHERE pitchAccent != ''";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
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
  public Object pairCount(final Continuation<? super Integer> $completion) {
    // Same rule as pitchCount: rows with a NULL or empty pairWord are both left out of the count.
    final String _sql = "SELECT COUNT(*) FROM words WHERE pairWord != ''";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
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
  public Object freqCount(final Continuation<? super Integer> $completion) {
    // Only a rank of 0 marks a row as unranked, so any non-zero rank is counted, including a
    // negative one.
    final String _sql = "SELECT COUNT(*) FROM words WHERE freqRank != 0";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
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
  public Object freqRankByKey(final String word, final String reading, final String type,
      final Continuation<? super Integer> $completion) {
    // A null result means no row matched. A row that exists but was never ranked returns 0, not
    // null.
    final String _sql = "SELECT freqRank FROM words WHERE word = ? AND reading = ? AND type = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        _argIndex = 2;
        if (reading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reading);
        }
        _argIndex = 3;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        final Integer _result;
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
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
  public Object getByWord(final String word, final Continuation<? super WordEntity> $completion) {
    // With LIMIT 1 and no ORDER BY, SQLite does not define which row comes back when several rows
    // share the same word.
    final String _sql = "SELECT * FROM words WHERE word = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        // Column positions are looked up by name before stepping. If the table lacks any of these
        // columns, this throws instead of reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        if (_stmt.step()) {
          final int _tmpId;
          // id and freqRank are read without a null check. A NULL in either column would be read
          // as 0.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          // The argument order must match the WordEntity constructor. Several neighbouring
          // parameters are Strings, so a swap would compile and still mix up the fields.
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          // No matching row gives null rather than an exception.
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed on every path, including when a column lookup throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getByWordReading(final String word, final String reading,
      final Continuation<? super WordEntity> $completion) {
    // Same as getByWord: if several rows share this word and reading, which one is returned is not
    // defined.
    final String _sql = "SELECT * FROM words WHERE word = ? AND reading = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        _argIndex = 2;
        if (reading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reading);
        }
        // Same name-based lookup as getByWord, so a missing column fails here before any row is
        // read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns up to 30 non-kanji entries whose word equals the given text.
  @Override
  public Object entriesByWord(final String word,
      final Continuation<? super List<WordEntity>> $completion) {
    // The comparison with 'kanji' also drops rows whose type is NULL, because NULL != 'kanji' is
    // not true in SQL. There is no ORDER BY, so when more than 30 rows match, which 30 come back
    // is not fixed.
    final String _sql = "SELECT * FROM words WHERE word = ? AND type != 'kanji' LIMIT 30";
    // The block runs read-only and outside a transaction, and the list it returns is handed back
    // through the continuation.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding NULL makes word = ? never true, so a null word gives an empty list rather than
        // an error.
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        // Columns are looked up by name once, before stepping, and a name missing from the result
        // throws at this point. Because the query selects *, renaming or dropping a table column
        // breaks every method here.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        // Each step yields one row and the loop ends when none remain, so no match gives an empty
        // list, never null.
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // The 64-bit value is narrowed to int, so an id above 2147483647 wraps; 2147483648 would
          // read as -2147483648.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          // Each text column is checked for NULL first, so a missing value reaches WordEntity as
          // null instead of being read as text.
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // freqRank is read without a NULL check, so a NULL rank arrives as 0. It is narrowed to
          // int in the same way as the id.
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          // The arguments must follow the parameter order of the WordEntity constructor. Swapping
          // two of the String values would still compile but would put data in the wrong fields.
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or a step throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object entriesByReading(final String reading,
      final Continuation<? super List<WordEntity>> $completion) {
    // This uses the same type filter and row cap as entriesByWord but matches on reading instead
    // of word; a null reading yields an empty list.
    final String _sql = "SELECT * FROM words WHERE reading = ? AND type != 'kanji' LIMIT 30";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (reading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reading);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object entryByWordReading(final String word, final String reading,
      final Continuation<? super WordEntity> $completion) {
    // Both word and reading must match, and a null for either one matches nothing, so the result
    // is then null.
    final String _sql = "SELECT * FROM words WHERE word = ? AND reading = ? AND type != 'kanji' LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        // The reading goes to the second placeholder, after word; swapping the indices would
        // search each value in the other column.
        _argIndex = 2;
        if (reading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reading);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // At most one row is read. With no match the result is null, and callers must handle that.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns up to 40 entries whose word or reading equals any of the given forms.
  @Override
  public Object findByForms(final List<String> forms,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("SELECT * FROM words WHERE word IN (");
    // A null list throws here, before any database work starts.
    final int _inputSize = forms.size();
    // Each form gets one placeholder here and another in the reading list below, so n forms bind
    // 2n parameters; for three forms the text reads "word IN (?,?,?) OR reading IN (?,?,?) LIMIT
    // 40".
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") OR reading IN (");
    final int _inputSize_1 = forms.size();
    StringUtil.appendPlaceholders(_sb, _inputSize_1);
    // This query has no type filter, so kanji rows can come back. A row that matches both lists,
    // or several equal forms, is still returned once because IN only tests membership. At most 40
    // rows come back, in no guaranteed order.
    _sb.append(") LIMIT 40");
    // The statement text is sized from the list when the method is called, but the list is walked
    // again when the query runs, so forms must keep the same length until then or the bound values
    // will not line up with the placeholders.
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Forms are bound in list order, starting at parameter 1, to fill the word list.
        for (String _item : forms) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The reading list starts right after the word list, so with three forms its first
        // parameter is index 4; resetting from the input size keeps this right even if the first
        // loop's counter changes.
        _argIndex = 1 + _inputSize;
        // The same forms, in the same order, fill the reading list.
        for (String _item_1 : forms) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_2;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          _item_2 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_2);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object search(final String q, final String qk,
      final Continuation<? super List<WordEntity>> $completion) {
    // Rows match when q or qk appears anywhere in the listed columns. They then sort into three
    // tiers: 0 for an exact match, 1 for a prefix match and 2 for any other hit. Ties break on
    // shorter word, then lower level. Sorting runs before LIMIT, so the 800 best-ranked rows are
    // kept.
    final String _sql = "\n"
            + "        SELECT * FROM words\n"
            + "        WHERE word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n"
            + "           OR reading2 LIKE '%' || ? || '%'\n"
            + "           OR translationRu LIKE '%' || ? || '%' OR translationEn LIKE '%' || ? || '%'\n"
            + "           OR word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n"
            + "           OR (? != '' AND romaji LIKE '%' || ? || '%')\n"
            + "        ORDER BY\n"
            + "            CASE WHEN word = ? OR reading = ? OR word = ? OR reading = ?\n"
            + "                   OR translationRu = ? OR translationEn = ?\n"
            + "                   OR (? != '' AND romaji = ?) THEN 0\n"
            + "                 WHEN word LIKE ? || '%' OR reading LIKE ? || '%'\n"
            + "                   OR word LIKE ? || '%' OR reading LIKE ? || '%'\n"
            + "                   OR (? != '' AND romaji LIKE ? || '%') THEN 1\n"
            + "                 ELSE 2 END,\n"
            + "            length(word),\n"
            + "            level ASC\n"
            + "        LIMIT 800\n"
            + "    ";
    // The query runs read-only and outside a transaction. The lambda runs once a connection is
    // available, so the SQL text and captured arguments are fixed when this method is called.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Binding order must follow the placeholders in the SQL text. Slots 1-5, 8-11, 14-19 and
        // 22-23 take q, and slots 6-7, 12-13 and 20-21 take qk. If a condition moves in the query
        // but its binding does not, the query silently compares the wrong value.
        if (q == null) {
          _stmt.bindNull(1);
        } else {
          // q is bound as a value, not spliced into the SQL, but % and _ inside it still act as
          // LIKE wildcards. An empty q yields the pattern '%%', which matches every non-null
          // value, leaving only ORDER BY and LIMIT 800 to choose rows. LIKE folds case for ASCII
          // letters only.
          _stmt.bindText(1, q);
        }
        if (q == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindText(2, q);
        }
        if (q == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindText(3, q);
        }
        if (q == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindText(4, q);
        }
        if (q == null) {
          _stmt.bindNull(5);
        } else {
          _stmt.bindText(5, q);
        }
        // If q is null, every pattern built from it yields NULL and never matches, and the romaji
        // guards are never true. Only these qk slots can then select rows. With both q and qk
        // null, the result is an empty list.
        if (qk == null) {
          _stmt.bindNull(6);
        } else {
          _stmt.bindText(6, qk);
        }
        if (qk == null) {
          _stmt.bindNull(7);
        } else {
          _stmt.bindText(7, qk);
        }
        // Slots 8, 16 and 22 feed the "? != ''" guards, so the romaji tests run only when q is
        // non-empty. Those guards receive q, and so do the romaji patterns that follow them.
        if (q == null) {
          _stmt.bindNull(8);
        } else {
          _stmt.bindText(8, q);
        }
        if (q == null) {
          _stmt.bindNull(9);
        } else {
          _stmt.bindText(9, q);
        }
        if (q == null) {
          _stmt.bindNull(10);
        } else {
          _stmt.bindText(10, q);
        }
        if (q == null) {
          _stmt.bindNull(11);
        } else {
          _stmt.bindText(11, q);
        }
        if (qk == null) {
          _stmt.bindNull(12);
        } else {
          _stmt.bindText(12, qk);
        }
        if (qk == null) {
          _stmt.bindNull(13);
        } else {
          _stmt.bindText(13, qk);
        }
        if (q == null) {
          _stmt.bindNull(14);
        } else {
          _stmt.bindText(14, q);
        }
        if (q == null) {
          _stmt.bindNull(15);
        } else {
          _stmt.bindText(15, q);
        }
        if (q == null) {
          _stmt.bindNull(16);
        } else {
          _stmt.bindText(16, q);
        }
        if (q == null) {
          _stmt.bindNull(17);
        } else {
          _stmt.bindText(17, q);
        }
        if (q == null) {
          _stmt.bindNull(18);
        } else {
          _stmt.bindText(18, q);
        }
        if (q == null) {
          _stmt.bindNull(19);
        } else {
          _stmt.bindText(19, q);
        }
        if (qk == null) {
          _stmt.bindNull(20);
        } else {
          _stmt.bindText(20, qk);
        }
        if (qk == null) {
          _stmt.bindNull(21);
        } else {
          _stmt.bindText(21, qk);
        }
        if (q == null) {
          _stmt.bindNull(22);
        } else {
          _stmt.bindText(22, q);
        }
        if (q == null) {
          _stmt.bindNull(23);
        } else {
          _stmt.bindText(23, q);
        }
        // Columns are looked up by name once per query, so the column order of SELECT * does not
        // matter. A column missing from the words table throws here, before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        // A query with no hits returns an empty list, never null.
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // id is read as a 64-bit value and narrowed to int. Values outside int range keep only
          // their low 32 bits, and a NULL reads as 0.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          // The isNull check turns SQL NULL into Java null for each text column instead of relying
          // on what getText returns for NULL.
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // Same narrowing as id: a NULL freqRank becomes 0, and values beyond int range wrap.
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          // Arguments follow WordEntity's constructor order, not the column order. Since most of
          // them are Strings, swapping two neighbours would still compile and put the wrong text
          // in a field.
          _item = new WordEntity(_tmpId, _tmpWord, _tmpReading, _tmpReading2, _tmpRomaji, _tmpType, _tmpSubtype, _tmpExtra, _tmpLevel, _tmpTranslationRu, _tmpTranslationEn, _tmpExampleJp, _tmpExampleRu, _tmpExampleEn, _tmpExampleJpFuri, _tmpPitchAccent, _tmpPairWord, _tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding, stepping or row mapping
        // throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object byPrimaryType(final List<String> tokens,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words\n");
    // Only the text before the first space of type is compared. A type "ab cd" is tested as "ab",
    // a type with no space is tested whole, and a type that starts with a space is tested as the
    // empty string. A NULL type yields NULL and never matches.
    _stringBuilder.append("        WHERE (CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (");
    // The placeholder count is fixed here, but binding iterates tokens later inside the lambda.
    // tokens must not change size in between, or the number of bindings no longer fits the SQL. A
    // null list throws here. The count must also stay within SQLite's limit on bound parameters.
    final int _inputSize = tokens.size();
    // An empty tokens list produces "IN ()", which SQLite accepts as never true, so the result is
    // an empty list.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // Rows come lowest level first, then shortest word, and LIMIT 2000 keeps the first 2000 of
    // that order.
    _stringBuilder.append("        ORDER BY level ASC, length(word) ASC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        LIMIT 2000");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameters are 1-based, so binding starts at 1 and follows the list's iteration
        // order.
        int _argIndex = 1;
        final Iterator<String> _iterator = tokens.iterator();
        while (_iterator.hasNext()) {
          final String _item = _iterator.next();
          // A null token binds NULL, which no IN comparison matches, so it only uses up a slot. A
          // duplicate token repeats a value in the list but does not duplicate rows.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item_1 = new WordEntity(_tmpId, _tmpWord, _tmpReading, _tmpReading2, _tmpRomaji, _tmpType, _tmpSubtype, _tmpExtra, _tmpLevel, _tmpTranslationRu, _tmpTranslationEn, _tmpExampleJp, _tmpExampleRu, _tmpExampleEn, _tmpExampleJpFuri, _tmpPitchAccent, _tmpPairWord, _tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object random(final int count, final Continuation<? super List<WordEntity>> $completion) {
    // ORDER BY RANDOM() sorts every row of the table before LIMIT applies. Each row appears at
    // most once per call. A count of 0 gives an empty list, and in SQLite a negative count removes
    // the limit.
    final String _sql = "SELECT * FROM words ORDER BY RANDOM() LIMIT ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // count is bound as a parameter rather than written into the SQL, so one statement text
        // serves every count.
        _stmt.bindLong(_argIndex, count);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item = new WordEntity(_tmpId, _tmpWord, _tmpReading, _tmpReading2, _tmpRomaji, _tmpType, _tmpSubtype, _tmpExtra, _tmpLevel, _tmpTranslationRu, _tmpTranslationEn, _tmpExampleJp, _tmpExampleRu, _tmpExampleEn, _tmpExampleJpFuri, _tmpPitchAccent, _tmpPairWord, _tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /*
   * Generated implementation of the word data access object.
   * Holds query methods that read word rows from the database, including random,
   * range-based and single-row lookups, and maps each result row to a word entity.
   */
  @Override
  public Object randomNouns(final int count,
      final Continuation<? super List<WordEntity>> $completion) {
    // NOT IN also drops rows whose type is NULL, because comparing NULL is never true. Every
    // matching row gets a random key and is sorted before LIMIT applies, so the cost grows with
    // the number of nouns, not with count. SQLite treats a negative LIMIT as no limit, so a
    // negative count returns all matches shuffled. A count of 0 returns an empty list.
    final String _sql = "SELECT * FROM words WHERE type NOT IN ('verb','adj','kanji') ORDER BY RANDOM() LIMIT ?";
    // Runs the block read-only and outside a transaction. The lambda's return value is delivered
    // as the suspend result through $completion.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Bind indices start at 1 and follow the order of the ? placeholders in the SQL.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, count);
        // Column positions are resolved by name once per query, before stepping, so the mapping
        // does not depend on the column order of SELECT *. A missing column throws before any row
        // is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        // A query with no matching rows yields an empty list, not null.
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // id is read without a NULL check, and SQLite returns 0 for a NULL integer column. The
          // cast to int keeps only the low 32 bits; for example, 4294967297 becomes 1.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          // Each text column is tested for NULL first, so that a SQL NULL reaches the entity as a
          // Java null.
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // This is the same unchecked read as for id, so a NULL freqRank arrives as 0.
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          // The arguments are positional and must follow the WordEntity constructor's parameter
          // order. Swapping two String fields would still compile and would silently mix data
          // between fields.
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding, column lookup or
        // row mapping throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object maxWordId(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT MAX(id) FROM words";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          // MAX over an empty table still yields one row, holding NULL. That NULL becomes a null
          // Integer, which is how an empty table is reported.
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The aggregate is read as a long and narrowed to int to match the Integer result
            // type.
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

  @Override
  public Object nounsFromId(final int from, final int count,
      final Continuation<? super List<WordEntity>> $completion) {
    // This is a paging query. from is inclusive and rows come in ascending id order, so passing
    // the last returned id plus one fetches the next page. Example: with from = 10, count = 3, and
    // id 11 a verb, the result is ids 10, 12 and 13, assuming those are nouns.
    final String _sql = "\n"
            + "        SELECT * FROM words WHERE type NOT IN ('verb','adj','kanji') AND id >= ?\n"
            + "        ORDER BY id LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, from);
        // The second placeholder is the LIMIT. Binding from and count in swapped order would still
        // run but return the wrong rows.
        _argIndex = 2;
        _stmt.bindLong(_argIndex, count);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // The mapping below matches randomNouns field for field, including the unchecked id and
          // freqRank reads.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object randomLeveledNouns(final int count,
      final Continuation<? super List<WordEntity>> $completion) {
    // level != '' drops rows whose level is empty text. Because a comparison with NULL is not
    // true, it also drops rows whose level is NULL. The type filter drops NULL types the same way.
    final String _sql = "\n"
            + "        SELECT * FROM words WHERE type NOT IN ('verb','adj','kanji') AND level != ''\n"
            + "        ORDER BY RANDOM() LIMIT ?\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // count is bound as in randomNouns, so the same negative and zero LIMIT behaviour applies.
        _stmt.bindLong(_argIndex, count);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // Same row mapping as randomNouns. Only the WHERE clause differs between the two
          // queries.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object minWordId(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT MIN(id) FROM words";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          // MIN over an empty table gives NULL, which is returned as null, the same as in
          // maxWordId.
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

  @Override
  public Object wordFromId(final int from, final Continuation<? super WordEntity> $completion) {
    // Only kanji are excluded here, so verbs and adjectives can be returned, unlike in the noun
    // queries. Rows with a NULL type are also skipped. The bound is inclusive and ids need not be
    // contiguous: with ids 5 and 9 present and from = 6, the row with id 9 comes back.
    final String _sql = "SELECT * FROM words WHERE type != 'kanji' AND id >= ? ORDER BY id LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, from);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // With LIMIT 1, a single step is enough; only that first row is mapped.
        if (_stmt.step()) {
          final int _tmpId;
          // Same field mapping as the list queries, but it builds one entity instead of filling a
          // list.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          // Reached when no non-kanji row has an id at or above from, for example when from is
          // larger than the largest id. The caller gets null rather than an exception.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }


  /*
   * Implements WordDao over the words table. Each method runs one read-only query and maps every
   * selected row into a WordEntity, using the same column-by-column mapping each time.
   */
  /**
   * Finds the word with the smallest id at or after from whose level is in levels and whose type
   * is not 'kanji'. Returns null when no such row exists.
   */
  @Override
  public Object wordFromIdInLevels(final int from, final List<String> levels,
      final Continuation<? super WordEntity> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // The newlines and indentation are whitespace only and do not change what the query selects.
    _stringBuilder.append("\n");
    // A row with a NULL type also fails type != 'kanji', because that comparison yields NULL, so
    // untyped rows are never returned.
    _stringBuilder.append("        SELECT * FROM words WHERE type != 'kanji' AND level IN (");
    final int _inputSize = levels.size();
    // Writes one placeholder per level, e.g. "?,?,?" for three levels. An empty list leaves "IN
    // ()", which SQLite treats as never true, so the call returns null.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND id >= ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    // With LIMIT 1 this returns only the next id at or after from. Past the last matching id the
    // result is null; no wrap-around to the start happens here.
    _stringBuilder.append("        ORDER BY id LIMIT 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // Runs read-only and outside a transaction. The lambda's return value becomes the result of
    // the suspended call.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : levels) {
          // A null level is bound as SQL NULL. NULL never compares equal, so that entry matches no
          // row.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The id placeholder comes after all the level placeholders. With two levels it is index
        // 3. The index is set here from the list size rather than taken from the loop counter.
        _argIndex = 1 + _inputSize;
        _stmt.bindLong(_argIndex, from);
        // Column positions are looked up by name once, before stepping, because SELECT * returns
        // the table's columns in table order. A missing column throws here instead of misreading
        // rows later.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // Only the first row is read; LIMIT 1 means no further step is needed.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          // Each text column is checked for NULL first, so an SQL NULL reaches the entity as Java
          // null.
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // freqRank is read without a NULL check. SQLite reports a NULL integer column as 0, so a
          // missing rank becomes 0.
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          // Arguments must follow the WordEntity constructor order exactly. Every field between id
          // and freqRank is a String, so swapping two of them still compiles but puts the data in
          // the wrong field.
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns every row of type 'verb', highest level first and then alphabetical by word.
   */
  @Override
  public Object allVerbs(final Continuation<? super List<WordEntity>> $completion) {
    // level is sorted as text, so DESC order is lexicographic rather than numeric. Rows with the
    // same level are ordered by word.
    final String _sql = "SELECT * FROM words WHERE type = 'verb' ORDER BY level DESC, word ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        // Stays empty when there are no verbs, so callers get an empty list, never null.
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns every row of type 'adj', highest level first and then alphabetical by word.
   */
  @Override
  public Object allAdjectives(final Continuation<? super List<WordEntity>> $completion) {
    // Same ordering rules as allVerbs: level is sorted as text, and ties are ordered by word.
    final String _sql = "SELECT * FROM words WHERE type = 'adj' ORDER BY level DESC, word ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        // Stays empty when there are no adjectives; the result is never null.
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Picks one random verb from the given levels. The verb must have a non-empty translation in the
   * language chosen by ru and must not be listed in hidden_words. Returns null when nothing
   * qualifies.
   */
  @Override
  public Object randomVerbFromLevels(final List<String> levels, final boolean ru,
      final Continuation<? super WordEntity> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words WHERE type = 'verb' AND level IN (");
    final int _inputSize = levels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // Drops verbs whose reading ends in する but keeps the bare verb する itself. A NULL reading makes
    // this whole condition NULL, so such rows are dropped too.
    _stringBuilder.append("          AND NOT (reading LIKE '%する' AND reading != 'する')");
    _stringBuilder.append("\n");
    // The same flag is bound to both placeholders, so only one branch can hold. With ru true, a
    // row needs a non-empty translationRu; otherwise it needs a non-empty translationEn. A NULL
    // translation fails != '' just like an empty string does.
    _stringBuilder.append("          AND ((");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND translationRu != '') OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 AND translationEn != ''))");
    _stringBuilder.append("\n");
    // Hidden verbs are matched by word text, not id, so every verb row that shares a hidden word
    // is excluded. If any hidden verb entry has a NULL itemKey, NOT IN is never true and no row is
    // returned. A row with a NULL word never passes either.
    _stringBuilder.append("          AND word NOT IN (SELECT itemKey FROM hidden_words WHERE itemType = 'verb')");
    _stringBuilder.append("\n");
    // RANDOM() orders all matching rows before one is taken. Each call picks independently, so the
    // same verb can come up twice in a row.
    _stringBuilder.append("        ORDER BY RANDOM() LIMIT 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : levels) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The two flag placeholders follow the level list, so their indexes move with its size.
        // With three levels they are 4 and 5.
        _argIndex = 1 + _inputSize;
        // The boolean is bound as 1 or 0 to match the literals 1 and 0 it is compared against in
        // the query.
        final int _tmp = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2 + _inputSize;
        final int _tmp_1 = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // An empty levels list, or filters that exclude every row, leave nothing to step to, and
        // the result is null.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Room query methods that each pick one random word (adjective or verb) from the words table,
  // filtered by level or by favourite status; returns null when nothing matches.
  // Picks one random adjective of subtype i, ix or na whose level is in levels and that has a
  // non-empty translationRu when ru is true, or a non-empty translationEn when ru is false.
  // Adjectives listed in hidden_words are skipped, and the result is null when no row qualifies.
  @Override
  public Object randomAdjFromLevels(final List<String> levels, final boolean ru,
      final Continuation<? super WordEntity> $completion) {
    // The SQL is built at call time because the IN list needs one placeholder per level. With
    // three levels it reads "level IN (?,?,?)", and the two ru placeholders become parameters 4
    // and 5.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words WHERE type = 'adj' AND level IN (");
    final int _inputSize = levels.size();
    // An empty levels list produces "level IN ()", which SQLite treats as false, so the query
    // returns no row and the result is null.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND subtype IN ('i','ix','na')");
    _stringBuilder.append("\n");
    // Both placeholders get the same ru flag, so exactly one branch of the OR can hold. A NULL
    // translation fails != '' just as an empty one does, so such rows are excluded as well.
    _stringBuilder.append("          AND ((");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND translationRu != '') OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 AND translationEn != ''))");
    _stringBuilder.append("\n");
    // hidden_words uses itemType 'adjective' while words.type is 'adj', so each string has to
    // match its own table. If any matching itemKey is NULL, NOT IN yields NULL for every word and
    // nothing is returned.
    _stringBuilder.append("          AND word NOT IN (SELECT itemKey FROM hidden_words WHERE itemType = 'adjective')");
    _stringBuilder.append("\n");
    // RANDOM() with LIMIT 1 gives at most one row, which is why the result is read with a single
    // step below.
    _stringBuilder.append("        ORDER BY RANDOM() LIMIT 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Placeholder indexes are 1-based, and the levels fill 1 to size in list order. A null
        // element is bound as NULL, which never equals a level, so it adds no matches.
        int _argIndex = 1;
        for (String _item : levels) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The index is computed from the list size rather than taken from the loop counter. It
        // must follow the order of the placeholders in the SQL text: all levels first, then ru
        // twice.
        _argIndex = 1 + _inputSize;
        final int _tmp = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2 + _inputSize;
        final int _tmp_1 = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        // Columns are looked up by name in the SELECT * result, so the table's column order does
        // not matter. A missing column throws here, before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // A single step is enough because the query returns at most one row. A false result means
        // no word matched, and null is returned.
        if (_stmt.step()) {
          final int _tmpId;
          // id and freqRank are read without a null check, so a NULL value reads as 0. A stored
          // value beyond int range is truncated by the cast.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          // The arguments are positional, so their order must match the WordEntity constructor
          // parameter for parameter.
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding, column lookup or row
        // reading throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Picks one random verb from the favourites, filtered by status, that has a translation in the
  // language chosen by ru. Hidden verbs and compounds whose reading ends in する are skipped, and
  // the result is null when nothing qualifies.
  @Override
  public Object randomVerbFromFavStatus(final String status, final int allStatus, final boolean ru,
      final Continuation<? super WordEntity> $completion) {
    // With allStatus = 1, every favourite verb passes. Otherwise the favourite's status must equal
    // the given status, and "learned" also admits favourites flagged learned = 1 whatever their
    // status column says. A null status makes both comparisons NULL, so only allStatus = 1 can
    // then yield a row.
    final String _sql = "\n"
            + "        SELECT * FROM words WHERE type = 'verb'\n"
            + "          AND word IN (SELECT itemKey FROM favorites WHERE itemType = 'verb'\n"
            + "                        AND (? = 1 OR status = ? OR (? = 'learned' AND learned = 1)))\n"
            + "          AND NOT (reading LIKE '%する' AND reading != 'する')\n"
            + "          AND ((? = 1 AND translationRu != '') OR (? = 0 AND translationEn != ''))\n"
            + "          AND word NOT IN (SELECT itemKey FROM hidden_words WHERE itemType = 'verb')\n"
            + "        ORDER BY RANDOM() LIMIT 1\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The binding order must follow the placeholders in the SQL: allStatus, status twice, then
        // ru twice. For example, status "learned", allStatus 0 and ru true bind 0, "learned",
        // "learned", 1, 1.
        _stmt.bindLong(_argIndex, allStatus);
        _argIndex = 2;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 3;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 4;
        final int _tmp = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 5;
        final int _tmp_1 = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        // As in randomAdjFromLevels, a column missing from the result makes the lookup throw
        // before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // At most one row comes back, and when there is none the result is null.
        if (_stmt.step()) {
          final int _tmpId;
          // A NULL id or freqRank reads as 0 here as well.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Picks one random favourite adjective of subtype i, ix or na, using the same status rules and
  // translation check as randomVerbFromFavStatus. The favorites and hidden_words tables are
  // matched on itemType 'adjective', while words.type stays 'adj'.
  @Override
  public Object randomAdjFromFavStatus(final String status, final int allStatus, final boolean ru,
      final Continuation<? super WordEntity> $completion) {
    // This query has no する filter; the subtype filter limits adjectives the same way
    // randomAdjFromLevels does.
    final String _sql = "\n"
            + "        SELECT * FROM words WHERE type = 'adj'\n"
            + "          AND word IN (SELECT itemKey FROM favorites WHERE itemType = 'adjective'\n"
            + "                        AND (? = 1 OR status = ? OR (? = 'learned' AND learned = 1)))\n"
            + "          AND subtype IN ('i','ix','na')\n"
            + "          AND ((? = 1 AND translationRu != '') OR (? = 0 AND translationEn != ''))\n"
            + "          AND word NOT IN (SELECT itemKey FROM hidden_words WHERE itemType = 'adjective')\n"
            + "        ORDER BY RANDOM() LIMIT 1\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Parameters 1 to 5 are allStatus, status, status, ru, ru. This must stay in step with the
        // order of the placeholders in the SQL text.
        _stmt.bindLong(_argIndex, allStatus);
        _argIndex = 2;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 3;
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 4;
        final int _tmp = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 5;
        final int _tmp_1 = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // At most one row is read, and when nothing matches the result is null.
        if (_stmt.step()) {
          final int _tmpId;
          // A NULL id or freqRank reads as 0, and the cast truncates values beyond int range.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Picks one random row whose type, level, translation language, favorite status and skip list
  // all pass the filters, or returns null when no row does. The `?` markers are bound strictly in
  // the order they appear in the text built below.
  @Override
  public Object randomLexWord(final List<String> types, final int lvlAll, final List<String> levels,
      final boolean needRu, final int favOnly, final String favStat, final int favAll,
      final List<String> skipWords, final Continuation<? super WordEntity> $completion) {
    // Only the part of type before its first space is compared, so a type 'abc def' matches the
    // list entry 'abc'. A type with no space is compared whole.
    final String _sql = "\n"
            + "        SELECT * FROM words\n"
            + "        WHERE (CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (";
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append(_sql);
    final int _inputSize = types.size();
    // With an empty types list this becomes `IN ()`, which SQLite accepts and treats as false, so
    // no row can match.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (");
    // When lvlAll is bound as 1 the levels list is ignored. Otherwise an empty levels list matches
    // nothing.
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    final int _inputSize_1 = levels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append("))");
    _stringBuilder.append("\n");
    // Rows with an empty level are only reachable through favorites. A NULL level makes this test
    // NULL, so such a row is dropped unless it is a favorite.
    _stringBuilder.append("          AND (level != '' OR word IN (SELECT itemKey FROM favorites))");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND ((");
    _stringBuilder.append("?");
    // needRu is bound to both of these markers. True requires a non-empty Russian translation,
    // false requires a non-empty English one.
    _stringBuilder.append(" = 1 AND translationRu != '') OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 AND translationEn != ''))");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    // favOnly 0 turns the favorites filter off. Any other value keeps only favorite words.
    _stringBuilder.append(" = 0 OR word IN (SELECT itemKey FROM favorites");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                        WHERE (");
    _stringBuilder.append("?");
    // favAll 1 accepts every favorite. Otherwise the status must equal favStat, and favStat
    // 'learned' also accepts rows with learned = 1. A null favStat matches neither test.
    _stringBuilder.append(" = 1 OR status = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 'learned' AND learned = 1))))");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND word NOT IN (SELECT itemKey FROM hidden_words)");
    _stringBuilder.append("\n");
    // These are SQL line comments inside the query text. The newline appended after each one ends
    // the comment; without it the next AND condition would be commented out.
    _stringBuilder.append("          -- Голые цифры убраны из раздела (см. LEX_SKIP_WORDS): вопрос «три» имеет в базе три");
    _stringBuilder.append("\n");
    _stringBuilder.append("          -- верных ответа (三, 三つ, さん) и не учит ничему. Тегом их не отсечь — он тот же");
    _stringBuilder.append("\n");
    _stringBuilder.append("          -- `num`, что у разрядов (百, 千, 万), а разряды остаются.");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND word NOT IN (");
    // An empty skipWords list gives `NOT IN ()`, which is true for every row, so nothing is
    // excluded.
    final int _inputSize_2 = skipWords.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // Random order with LIMIT 1 yields at most one row per call.
    _stringBuilder.append("        ORDER BY RANDOM() LIMIT 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql_1 = _stringBuilder.toString();
    // Runs read-only and outside a transaction. The statement is closed in the finally block even
    // when a bind or read throws.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql_1);
      try {
        int _argIndex = 1;
        for (String _item : types) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // Marker positions after the types list are offset by its size n. For example, with 2
        // types and 3 levels, lvlAll is at 3 and levels take 4–6.
        int _argIndex_1 = 1 + _inputSize;
        _stmt.bindLong(_argIndex_1, lvlAll);
        _argIndex_1 = 2 + _inputSize;
        for (String _item_1 : levels) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex_1);
          } else {
            _stmt.bindText(_argIndex_1, _item_1);
          }
          _argIndex_1++;
        }
        // In the same example, needRu goes to 7 and 8, favOnly to 9, favAll to 10 and favStat to
        // 11 and 12. Adding or moving a `?` in the text shifts every later index.
        int _argIndex_2 = 2 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex_2, needRu ? 1L : 0L);
        int _argIndex_3 = 3 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex_3, needRu ? 1L : 0L);
        int _argIndex_4 = 4 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex_4, favOnly);
        int _argIndex_5 = 5 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex_5, favAll);
        int _argIndex_6 = 6 + _inputSize + _inputSize_1;
        // favStat fills two markers: the status comparison and the 'learned' check.
        if (favStat == null) {
          _stmt.bindNull(_argIndex_6);
        } else {
          _stmt.bindText(_argIndex_6, favStat);
        }
        int _argIndex_7 = 7 + _inputSize + _inputSize_1;
        if (favStat == null) {
          _stmt.bindNull(_argIndex_7);
        } else {
          _stmt.bindText(_argIndex_7, favStat);
        }
        // In the example, skip words start at 13. This must stay the last group because the loop
        // runs to the end of the markers.
        int _argIndex_8 = 8 + _inputSize + _inputSize_1;
        for (String _item_2 : skipWords) {
          if (_item_2 == null) {
            _stmt.bindNull(_argIndex_8);
          } else {
            _stmt.bindText(_argIndex_8, _item_2);
          }
          _argIndex_8++;
        }
        // Looked up by name because SELECT * gives no fixed column order. This throws if the words
        // table lacks any of these columns.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        if (_stmt.step()) {
          final int _tmpId;
          // Casting the long to int keeps only its low 32 bits, so values outside the int range
          // would wrap.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          // No matching row yields null, not an exception.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns every row that has a non-empty level, except those whose first type word is kanji, ctr
  // or prt. When nothing matches, the result is an empty list.
  @Override
  public Object lexReadingRows(final Continuation<? super List<LexReadingRow>> $completion) {
    // Unlike randomLexWord, this query has no parameters and no LIMIT, so every qualifying row is
    // loaded into memory.
    final String _sql = "\n        SELECT word, reading, translationRu, translationEn FROM words\n        WHERE level != ''\n          AND (CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1)\n                    ELSE type END) NOT IN ('kanji', 'ctr', 'prt')\n    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<LexReadingRow> _result = new ArrayList<LexReadingRow>();
        while (_stmt.step()) {
          final LexReadingRow _item;
          final String _tmpWord;
          // Columns are read by position, so 0–3 must follow the order of the SELECT list.
          // Reordering that list without changing these indexes would swap fields.
          if (_stmt.isNull(0)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(0);
          }
          final String _tmpReading;
          if (_stmt.isNull(1)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(1);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(2)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(2);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(3)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(3);
          }
          _item = new LexReadingRow(_tmpWord,_tmpReading,_tmpTranslationRu,_tmpTranslationEn);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Matches the full type string, not just its first word as the other two queries do. When
  // several rows share word and type, the one with the easiest level wins.
  @Override
  public Object byWordAndType(final String w, final String t,
      final Continuation<? super WordEntity> $completion) {
    // Levels N5 to N1 sort as 0–4, and any other level, including empty or NULL, sorts last as 5.
    // Ties within one rank come back in no defined order.
    final String _sql = "\n        SELECT * FROM words WHERE word = ? AND type = ?\n        ORDER BY (CASE level WHEN 'N5' THEN 0 WHEN 'N4' THEN 1 WHEN 'N3' THEN 2\n                          WHEN 'N2' THEN 3 WHEN 'N1' THEN 4 ELSE 5 END)\n        LIMIT 1\n    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding NULL makes `word = ?` never true, so a null w always yields a null result. The
        // same holds for a null t.
        if (w == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, w);
        }
        _argIndex = 2;
        if (t == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, t);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // Only the first row after ordering is read. LIMIT 1 means there is never a second.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          // No row for this word and type gives null.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /*
   * Read-side queries on the words table. Each one matches the word column exactly, never returns
   * kanji rows, and ranks by JLPT-style level N5 first, N1 last, anything else after.
   */
  // Best single noun-like row for a surface form, or null if none. Verb, adj and kanji rows are
  // never returned. A counter row is returned only when no other candidate exists.
  @Override
  public Object nounByWord(final String surface, @NonNull final Continuation<? super WordEntity> $completion) {
    // Sort keys apply in order, and each only breaks ties left by the one before. Counter types go
    // last. Rows with a level beat rows without one. Rows with both translations beat rows missing
    // either. Then N5..N1, and 5 for anything else. A NULL level or translation makes the
    // comparison NULL, so the CASE falls to ELSE, the same as an empty string. Example: type 'n',
    // level 'N3', both translations gives keys (0,0,0,2). A 'ctr' row at N5 gives (1,0,0,0) and
    // still loses.
    final String _sql = "\n"
            + "        SELECT * FROM words WHERE word = ? AND type NOT IN ('verb','adj','kanji')\n"
            + "        ORDER BY (CASE WHEN type = 'ctr' OR type LIKE 'ctr %' THEN 1 ELSE 0 END),\n"
            + "                 (CASE WHEN level != '' THEN 0 ELSE 1 END),\n"
            + "                 (CASE WHEN translationRu != '' AND translationEn != '' THEN 0 ELSE 1 END),\n"
            + "                 (CASE level WHEN 'N5' THEN 0 WHEN 'N4' THEN 1 WHEN 'N3' THEN 2\n"
            + "                       WHEN 'N2' THEN 3 WHEN 'N1' THEN 4 ELSE 5 END)\n"
            + "        LIMIT 1\n"
            + "    ";
    // The flags run the block read-only and outside a transaction. The result reaches the caller
    // through the continuation.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null surface binds SQL NULL. word = NULL is never true, so the query finds no row and
        // the method returns null.
        if (surface == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, surface);
        }
        // Looked up by name from SELECT *, so a column renamed or dropped in the table throws
        // here, before any row is read.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // LIMIT 1 means at most one step succeeds. An empty match leaves the result null.
        if (_stmt.step()) {
          final int _tmpId;
          // id is read without a null check. SQLite returns 0 for NULL, and the int cast keeps
          // only the low 32 bits.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // freqRank has the same conversion: NULL becomes 0.
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closed in finally so the prepared statement is released even when binding, column lookup
        // or a read throws.
        _stmt.close();
      }
    }, $completion);
  }

  // Best single counter row for a surface form, or null. Unlike nounByWord, verb and adj rows can
  // match here, because only kanji is excluded.
  @Override
  public Object counterRowByWord(final String surface, @NonNull final Continuation<? super WordEntity> $completion) {
    // A row qualifies when 'ctr' is a whole space-separated token of type (alone, first, last or
    // middle), or when a translation matches one of the LIKE substrings. The translationRu
    // patterns differ only in one letter, so either spelling is accepted. '%counter%' is a plain
    // substring test, so any English translation containing those letters qualifies. SQLite LIKE
    // ignores ASCII case. Ranking: type starting with ctr is 0, ctr later in type is 1, a
    // translation-only match is 2, then level. Example: type 'n ctr' at N5 is (1,0). Type 'ctr' at
    // N1 is (0,4) and wins.
    final String _sql = "\n"
            + "        SELECT * FROM words\n"
            + "        WHERE word = ? AND type != 'kanji'\n"
            + "          AND (type = 'ctr' OR type LIKE 'ctr %' OR type LIKE '% ctr' OR type LIKE '% ctr %'\n"
            + "            OR translationRu LIKE '%\u0441\u0447\u0451\u0442\u043d%' OR translationRu LIKE '%\u0441\u0447\u0435\u0442\u043d%'\n"
            + "            OR translationEn LIKE '%counter%')\n"
            + "        ORDER BY (CASE WHEN type = 'ctr' OR type LIKE 'ctr %' THEN 0\n"
            + "                       WHEN type LIKE '% ctr' OR type LIKE '% ctr %' THEN 1\n"
            + "                       ELSE 2 END),\n"
            + "            CASE level WHEN 'N5' THEN 0 WHEN 'N4' THEN 1 WHEN 'N3' THEN 2\n"
            + "                       WHEN 'N2' THEN 3 WHEN 'N1' THEN 4 ELSE 5 END\n"
            + "        LIMIT 1\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null surface matches nothing, so the result is null.
        if (surface == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, surface);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        // Only the first ranked row is mapped. Rows that also matched are dropped by LIMIT 1.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          // No qualifying row at all, including a word that exists only as kanji.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // All non-kanji rows for an exact word, easiest level first, capped at 20. Never null: no match
  // gives an empty list.
  @Override
  public Object wordRowsByWord(final String word,
      @NonNull final Continuation<? super List<WordEntity>> $completion) {
    // There is no secondary sort key, so rows sharing a level come back in whatever order SQLite
    // yields. Only the level order is fixed.
    final String _sql = "\n"
            + "        SELECT * FROM words WHERE word = ? AND type != 'kanji'\n"
            + "        ORDER BY CASE level WHEN 'N5' THEN 0 WHEN 'N4' THEN 1 WHEN 'N3' THEN 2\n"
            + "                            WHEN 'N2' THEN 3 WHEN 'N1' THEN 4 ELSE 5 END\n"
            + "        LIMIT 20\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null word binds NULL and yields an empty list, not an error.
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        // Created before stepping, so the empty list is what is returned when no row matches.
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        // Each step maps one row. The list keeps the ORDER BY sequence and holds at most 20
        // entries.
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // A NULL freqRank reads as 0 here too.
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /*
   * Room DAO whose queries run through DBUtil.performSuspending with isReadOnly true and
   * inTransaction false. The Continuation parameter makes each method a suspending call.
   */
  // Rows with a NULL type are dropped too, because NULL != 'kanji' is not true.
  @Override
  public Object wordsWithSense(final String sense, final boolean ru, final String exclude,
      final String excludeReading, final Continuation<? super List<WordEntity>> $completion) {
    // Placeholders run in order 1-2 for the excluded word and reading, 3 and 5 for the language
    // flag in WHERE, 4 and 6 for the search text, then 7/8 and 9/10 as flag/text pairs for the two
    // ranking tests, and 11 for the length tie-break. The binds below must keep exactly this
    // order.
    final String _sql = "\n"
            + "        SELECT * FROM words\n"
            + "        WHERE NOT (word = ? AND reading = ?)\n"
            + "          AND type != 'kanji'\n"
            + "          AND ((? = 1 AND translationRu LIKE '%' || ? || '%')\n"
            + "            OR (? = 0 AND translationEn LIKE '%' || ? || '%'))\n"
            + "        ORDER BY\n"
            + "            CASE\n"
            + "                WHEN '|' || replace(replace(replace(replace(replace(replace(replace(\n"
            + "                        lower(CASE WHEN ? = 1 THEN translationRu ELSE translationEn END),\n"
            + "                        '; ', '|'), ', ', '|'), ';', '|'), ',', '|'),\n"
            + "                        '、', '|'), '/', '|'), '；', '|') || '|'\n"
            + "                     LIKE '%|' || lower(?) || '|%' THEN 0\n"
            + "                WHEN '|' || replace(replace(replace(replace(replace(replace(replace(\n"
            + "                        lower(CASE WHEN ? = 1 THEN translationRu ELSE translationEn END),\n"
            + "                        '; ', '|'), ', ', '|'), ';', '|'), ',', '|'),\n"
            + "                        '、', '|'), '/', '|'), '；', '|') || '|'\n"
            + "                     LIKE '%|' || lower(?) || '%' THEN 1\n"
            + "                ELSE 2\n"
            + "            END,\n"
            + "            -- ⚠️⚠️ Ранг частотности (С40) сюда ПРОБОВАЛИ добавить и УБРАЛИ по замеру: на 331\n"
            + "            -- запросе позиция нужного слова улучшилась у 96 и ухудшилась у 88, а за окно\n"
            + "            -- LIMIT 300 не выпало НИ ОДНОГО слова ни до, ни после. То есть место совпадения\n"
            + "            -- уже решает задачу попадания в окно, а частотность добавляет только шум —\n"
            + "            -- вдобавок у катаканских заимствований (ドレス, ワンピース) ранга в источнике нет,\n"
            + "            -- и они проигрывали исконным словам с рангом. Не возвращать без нового замера.\n"
            + "            LENGTH(CASE WHEN ? = 1 THEN translationRu ELSE translationEn END)\n"
            + "        LIMIT 300\n"
            + "    ";
    // Results are ordered by match rank (0 whole item, 1 item prefix, 2 anywhere else), then by
    // shorter translation in the chosen language, and capped at 300 rows. The "--" lines inside
    // the string are SQL comments, so they bind nothing; adding a "?" there would shift every
    // index.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A null exclude or excludeReading makes its equality NULL, and NOT keeps NULL, so a row
        // then passes only where the other comparison is false.
        int _argIndex = 1;
        if (exclude == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, exclude);
        }
        _argIndex = 2;
        if (excludeReading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, excludeReading);
        }
        // The same ru value is bound five times (3, 5, 7, 9, 11). Each copy selects translationRu
        // when it is 1 and translationEn when it is 0, so filter, ranking and tie-break always
        // read one language.
        _argIndex = 3;
        _stmt.bindLong(_argIndex, ru ? 1L : 0L);
        _argIndex = 4;
        // The search text is bound four times: twice for the LIKE filter and twice for the
        // ranking. Inside LIKE, any "%" or "_" in it acts as a wildcard. An empty string matches
        // every row whose chosen translation is not null.
        if (sense == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sense);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, ru ? 1L : 0L);
        _argIndex = 6;
        if (sense == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sense);
        }
        // Ranking rewrites the translation to "|item|item|". The two-character separators "; " and
        // ", " are replaced before ";" and ",", otherwise the space would stay at the start of an
        // item and defeat the prefix test. Example: "Dress, gown" becomes "|dress|gown|". Sense
        // "dress" matches '%|dress|%' and ranks 0, and "dre" matches '%|dre%' and ranks 1.
        _argIndex = 7;
        _stmt.bindLong(_argIndex, ru ? 1L : 0L);
        _argIndex = 8;
        if (sense == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sense);
        }
        _argIndex = 9;
        _stmt.bindLong(_argIndex, ru ? 1L : 0L);
        _argIndex = 10;
        if (sense == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, sense);
        }
        _argIndex = 11;
        _stmt.bindLong(_argIndex, ru ? 1L : 0L);
        // SELECT * is mapped by name, so every column listed here must exist in the words table or
        // preparing the mapping throws.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // The id is read with no null check and narrowed from long to int.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // freqRank has no null check, so a NULL value is read as 0. It is only carried into the
          // entity and never used for ordering.
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countByType(final String type, final Continuation<? super Integer> $completion) {
    // Counts words whose type is exactly the given one or starts with it followed by more types.
    final String _sql = "SELECT COUNT(*) FROM words WHERE type = ? OR type LIKE ? || ' %'";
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
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        final Integer _result;
        // COUNT(*) produces a single row, so one step() reads the whole answer.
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

  @Override
  public Object counterCandidates(
      final Continuation<? super List<WordEntity>> $completion) {
    // Type holds space-separated tags. The four type tests match "ctr" as a whole tag at the
    // start, end, middle, or alone, but not inside a longer tag. The translation tests are plain
    // substrings, and the Russian stem is tried with both "ё" and "е" spellings.
    final String _sql = "\n"
            + "        SELECT * FROM words\n"
            + "        WHERE type != 'kanji'\n"
            + "          AND (type = 'ctr' OR type LIKE 'ctr %' OR type LIKE '% ctr' OR type LIKE '% ctr %'\n"
            + "            OR translationRu LIKE '%счётн%' OR translationRu LIKE '%счетн%'\n"
            + "            OR translationEn LIKE '%counter%')\n"
            + "        ORDER BY\n"
            + "            CASE level WHEN 'N5' THEN 0 WHEN 'N4' THEN 1 WHEN 'N3' THEN 2\n"
            + "                       WHEN 'N2' THEN 3 WHEN 'N1' THEN 4 ELSE 5 END,\n"
            + "            length(word), word\n"
            + "    ";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /*
   * Each query method builds its SQL at call time, because the level list, and in searchByPosFts the
   * token list, expand into one "?" per element. Every bind index after such a list is shifted by
   * that list's size.
   */
  /**
   * Noun search over the FTS index. With n = lvls.size() the statement has 13 + n placeholders:
   * match at 1, lvlAll at 2, lvls at 3..2+n, lvlEmpty at 3+n, and q ten times at 4+n..13+n. For
   * example, n = 2 puts lvlEmpty at 5 and q at 6..15.
   */
  @Override
  public Object searchNounsMixedFts(final String match, final String q, final int lvlAll,
      final List<String> lvls, final int lvlEmpty,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE type NOT IN ('verb','adj','kanji')");
    _stringBuilder.append("\n");
    // Candidates are only rows whose id equals a rowid the FTS table returns for match, so
    // words_fts rowids must stay equal to words.id.
    _stringBuilder.append("          AND id IN (SELECT rowid FROM words_fts WHERE words_fts MATCH ?)");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    // lvlAll = 1 turns the level filter off. Otherwise a row passes if its level is in lvls, or if
    // lvlEmpty = 1 and its level is the empty string. SQLite treats an empty IN list as false, so
    // an empty lvls with both flags 0 returns nothing.
    _stringBuilder.append(" = 1 OR level IN (");
    // The size is read once here and reused for the bind offsets. lvls must keep this size until
    // the query runs, or the binding loop binds a different number of values than there are
    // placeholders.
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY");
    _stringBuilder.append("\n");
    // Rank 0 is an exact match of q on word, reading, or either translation.
    _stringBuilder.append("            CASE WHEN word = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR reading = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR translationRu = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR translationEn = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    // The romaji tests are guarded by q != '', so an empty q never ranks a row through romaji. A
    // null q makes the guard NULL, which also disables them.
    _stringBuilder.append("                   OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" != '' AND romaji = ");
    _stringBuilder.append("?");
    _stringBuilder.append(") THEN 0");
    _stringBuilder.append("\n");
    // Rank 1 is a prefix match on word, reading or romaji. With q = '' every non-null word matches
    // LIKE '%', so every row with a word gets rank 1 and order falls to length(word).
    _stringBuilder.append("                 WHEN word LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" != '' AND romaji LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%') THEN 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("                 ELSE 2 END,");
    _stringBuilder.append("\n");
    // Within a rank, shorter words come first, then levels in ascending text order.
    _stringBuilder.append("            length(word), level ASC");
    _stringBuilder.append("\n");
    // At most 800 rows are returned, so the count from searchCountFts can exceed the size of this
    // list.
    _stringBuilder.append("        LIMIT 800");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // The block runs as a read-only access outside a transaction, and the SQL string is fixed
    // before it runs.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      // The finally block closes the statement even when a bind, a column lookup or a row read
      // throws.
      try {
        int _argIndex = 1;
        if (match == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, match);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 3;
        // A null entry binds NULL, and level IN (NULL) never matches a row.
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The index is reset explicitly; it equals where the loop stopped, 3 + n.
        _argIndex = 3 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        // q fills the ten remaining placeholders in the order they appear in the ORDER BY clause.
        // Adding or removing a "?" above means renumbering every index below.
        _argIndex = 4 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 5 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 6 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 7 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 8 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 10 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 11 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 12 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 13 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        // Column lookups throw if the words table does not return a column with this name.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        // Each stepped row becomes one WordEntity, in the ORDER BY sequence. No rows gives an
        // empty list, not null.
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          // The id and freqRank are narrowed from long to int, and a NULL in either reads as 0.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item_1 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Counts the rows that the noun search filters select, using the same type exclusions, FTS match
   * and level rules, but with no LIMIT. Placeholders are match at 1, lvlAll at 2, lvls at 3..2+n
   * and lvlEmpty at 3+n.
   */
  @Override
  public Object searchCountFts(final String match, final int lvlAll, final List<String> lvls,
      final int lvlEmpty, final Continuation<? super Integer> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT COUNT(*) FROM words");
    _stringBuilder.append("\n");
    // This lists the same three excluded types as searchNounsMixedFts in a different order. The
    // two lists must stay the same set for the count to match the search.
    _stringBuilder.append("        WHERE type NOT IN ('kanji','verb','adj')");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND id IN (SELECT rowid FROM words_fts WHERE words_fts MATCH ?)");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    // lvls must keep this size until the query runs, so the bound values line up with the
    // placeholders.
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (match == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, match);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 3;
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex = 3 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        final Integer _result;
        // COUNT(*) yields exactly one row; the result is that row's value.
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

  /**
   * Search by part of speech. With t = tokens.size() and n = lvls.size(), placeholders are match
   * at 1, tokens at 2..1+t, anyTag at 2+t..6+t, lvlAll at 7+t, lvls at 8+t..7+t+n, lvlEmpty at
   * 8+t+n, and q at 9+t+n..12+t+n. For example, t = 2 and n = 3 give lvlAll 9, lvls 10..12,
   * lvlEmpty 13 and q 14..17.
   */
  @Override
  public Object searchByPosFts(final String match, final String q, final List<String> tokens,
      final String anyTag, final int lvlAll, final List<String> lvls, final int lvlEmpty,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words");
    _stringBuilder.append("\n");
    // Only kanji rows are excluded here, so verbs and adjectives can appear, unlike in the noun
    // search.
    _stringBuilder.append("        WHERE type != 'kanji'");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND id IN (SELECT rowid FROM words_fts WHERE words_fts MATCH ?)");
    _stringBuilder.append("\n");
    // Only the first space-separated word of type is compared with tokens. For example, "noun
    // suru" compares as "noun". With an empty tokens list this test is false and only anyTag can
    // select rows.
    _stringBuilder.append("          AND ((CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("            OR (");
    _stringBuilder.append("?");
    // anyTag matches a whole space-separated word anywhere in type: the whole value, the first
    // word, the last word or a middle word. An empty or null anyTag disables this branch.
    _stringBuilder.append(" != '' AND (type = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR type LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || ' %'");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                OR type LIKE '% ' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR type LIKE '% ' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || ' %')))");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    final int _inputSize_1 = lvls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY");
    _stringBuilder.append("\n");
    // Ranking here uses only word and reading, with exact matches first, then prefix matches, then
    // the rest; translations and romaji are not consulted.
    _stringBuilder.append("            CASE WHEN word = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR reading = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" THEN 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("                 WHEN word LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' THEN 1 ELSE 2 END,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            length(word), level ASC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        LIMIT 800");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (match == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, match);
        }
        _argIndex = 2;
        for (String _item : tokens) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // anyTag fills five consecutive placeholders, starting right after the tokens.
        _argIndex = 2 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 3 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 4 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 5 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 6 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        // lvlAll follows the anyTag group, so its index depends on the token count.
        _argIndex = 7 + _inputSize;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 8 + _inputSize;
        for (String _item_1 : lvls) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        // Both list sizes shift every later index.
        _argIndex = 8 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex, lvlEmpty);
        // q fills the four ORDER BY placeholders last.
        _argIndex = 9 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 10 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 11 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 12 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_2;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item_2 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_2);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Counts non-kanji rows whose FTS entry matches match, whose type passes the token or anyTag
  // test, and whose level passes the level filter.
  @Override
  public Object searchCountByPosFts(final String match, final List<String> tokens, final String anyTag,
      final int lvlAll, final List<String> lvls, final int lvlEmpty,
      final Continuation<? super Integer> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT COUNT(*) FROM words\n");
    _sb.append("        WHERE type != 'kanji'\n");
    _sb.append("          AND id IN (SELECT rowid FROM words_fts WHERE words_fts MATCH ?)\n");
    // Only the part of type before the first space is compared with the tokens, so a type of "a b"
    // is tested as "a". An empty tokens list gives "IN ()", which SQLite treats as matching
    // nothing, so only the anyTag branch can admit rows.
    _sb.append("          AND ((CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    _sb.append("\n");
    // A null or empty anyTag turns this branch off. Otherwise type must equal anyTag or contain it
    // as a whole space-separated word at the start, the end or the middle.
    _sb.append("            OR (");
    _sb.append("?");
    _sb.append(" != '' AND (type = ");
    _sb.append("?");
    _sb.append(" OR type LIKE ");
    _sb.append("?");
    _sb.append(" || ' %'");
    _sb.append("\n");
    _sb.append("                                OR type LIKE '% ' || ");
    _sb.append("?");
    _sb.append(" OR type LIKE '% ' || ");
    _sb.append("?");
    _sb.append(" || ' %')))");
    _sb.append("\n");
    // With lvlAll set to 1 every level passes. Otherwise a row passes if its level is in lvls, or
    // if its level is empty and lvlEmpty is 1. A NULL level passes only through lvlAll.
    _sb.append("          AND (");
    _sb.append("?");
    _sb.append(" = 1 OR level IN (");
    final int _inputSize_1 = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize_1);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    // Runs read-only and outside a transaction. The statement is prepared on the connection handed
    // to this block.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (match == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, match);
        }
        _argIndex = 2;
        for (String _item : tokens) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // Every position after the token list shifts by its size. With 2 tokens and 3 levels,
        // anyTag fills 4 to 8, lvlAll 9, the levels 10 to 12 and lvlEmpty 13.
        _argIndex = 2 + _inputSize;
        // The same anyTag is bound to all five of its placeholders, in the order they appear in
        // the SQL.
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 3 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 4 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 5 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 6 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 7 + _inputSize;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 8 + _inputSize;
        for (String _item_1 : lvls) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        _argIndex = 8 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex, lvlEmpty);
        final Integer _result;
        // COUNT(*) is read into a nullable Integer. If no row comes back, the result is null.
        if (_stmt.step()) {
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = (int) (_stmt.getLong(0));
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns at most 800 rows whose FTS entry matches match, filtered by kind and level. Rows are
  // ranked by how closely word, reading, romaji or a translation matches q.
  @Override
  public Object searchMixedFts(final String match, final String q, final int onlyKanji,
      final int exclKanji, final int lvlAll, final List<String> lvls, final int lvlEmpty,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT * FROM words\n");
    _sb.append("        WHERE id IN (SELECT rowid FROM words_fts WHERE words_fts MATCH ?)\n");
    // Passing 1 for both onlyKanji and exclKanji makes these two conditions contradict each other,
    // so no row can match.
    _sb.append("          AND (? = 0 OR type = 'kanji')\n");
    _sb.append("          AND (? = 0 OR type != 'kanji')\n");
    _sb.append("          AND (? = 1 OR level IN (");
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    // Rank 0 is an exact match, rank 1 a prefix match on word, reading or romaji, and rank 2
    // everything else. Ties go to the shorter word, then to the lower level text. Romaji is
    // consulted only when q is non-empty.
    _sb.append("        ORDER BY");
    _sb.append("\n");
    _sb.append("            CASE WHEN word = ");
    _sb.append("?");
    _sb.append(" OR reading = ");
    _sb.append("?");
    _sb.append(" OR translationRu = ");
    _sb.append("?");
    _sb.append(" OR translationEn = ");
    _sb.append("?");
    _sb.append("\n");
    _sb.append("                   OR (");
    _sb.append("?");
    _sb.append(" != '' AND romaji = ");
    _sb.append("?");
    _sb.append(") THEN 0");
    _sb.append("\n");
    // An empty q makes "word LIKE '%'" true for every non-null word, so all such rows rank 1 or
    // better. The characters % and _ inside q act as wildcards here.
    _sb.append("                 WHEN word LIKE ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE ");
    _sb.append("?");
    _sb.append(" || '%'");
    _sb.append("\n");
    _sb.append("                   OR (");
    _sb.append("?");
    _sb.append(" != '' AND romaji LIKE ");
    _sb.append("?");
    _sb.append(" || '%') THEN 1");
    _sb.append("\n");
    _sb.append("                 ELSE 2 END,");
    _sb.append("\n");
    _sb.append("            length(word), level ASC");
    _sb.append("\n");
    // The cap is applied after sorting, so the rows dropped are always the lowest-ranked ones.
    _sb.append("        LIMIT 800");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (match == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, match);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, onlyKanji);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, exclKanji);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 5;
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // With 2 levels, lvlEmpty lands at 7 and the ten copies of q at 8 to 17.
        _argIndex = 5 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        // q fills ten placeholders in SQL order: four exact comparisons, then the non-empty test
        // and romaji equality, then two prefix tests, then the non-empty test and romaji prefix. A
        // null q makes every comparison NULL, which leaves all rows at rank 2.
        _argIndex = 6 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 7 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 8 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 10 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 11 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 12 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 13 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 14 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 15 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        // Column positions are looked up by name because SELECT * follows the table's column
        // order. A missing column throws here, before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          // id and freqRank are read as integers, so a NULL reads as 0 and the cast keeps only the
          // low 32 bits.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          // Text columns keep NULL as null instead of turning it into an empty string.
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item_1 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Substring search without FTS: q is matched against word, reading and reading2, and qk against
  // word and reading. It uses the same kind filter, level filter, ranking and 800-row cap as
  // searchMixedFts.
  @Override
  public Object searchJp(final String q, final String qk, final int onlyKanji,
      final int exclKanji, final int lvlAll, final List<String> lvls, final int lvlEmpty,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT * FROM words\n");
    // A null q or qk turns its patterns into NULL, so that argument matches nothing and the other
    // one decides. An empty q makes the pattern '%%', which matches every non-null word.
    _sb.append("        WHERE (word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    _sb.append("            OR reading2 LIKE '%' || ? || '%'\n");
    _sb.append("            OR word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%')\n");
    _sb.append("          AND (? = 0 OR type = 'kanji')\n");
    _sb.append("          AND (? = 0 OR type != 'kanji')\n");
    _sb.append("          AND (? = 1 OR level IN (");
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    _sb.append("        ORDER BY");
    _sb.append("\n");
    // Exact matches on q or qk rank 0 and prefix matches on either rank 1. reading2 takes part in
    // the filter but never in the ranking.
    _sb.append("            CASE WHEN word = ");
    _sb.append("?");
    _sb.append(" OR reading = ");
    _sb.append("?");
    _sb.append(" OR word = ");
    _sb.append("?");
    _sb.append(" OR reading = ");
    _sb.append("?");
    _sb.append(" THEN 0");
    _sb.append("\n");
    _sb.append("                 WHEN word LIKE ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE ");
    _sb.append("?");
    _sb.append(" || '%'");
    _sb.append("\n");
    _sb.append("                   OR word LIKE ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE ");
    _sb.append("?");
    _sb.append(" || '%' THEN 1");
    _sb.append("\n");
    _sb.append("                 ELSE 2 END,");
    _sb.append("\n");
    _sb.append("            length(word), level ASC");
    _sb.append("\n");
    _sb.append("        LIMIT 800");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Bind order follows the SQL: q three times and qk twice for the substring filter, then
        // the flags and levels, then alternating pairs of q and qk for the ranking.
        int _argIndex = 1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 5;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, onlyKanji);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, exclKanji);
        _argIndex = 8;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 9;
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // With 1 level, lvlEmpty lands at 10, then q at 11 and 12, qk at 13 and 14, q at 15 and
        // 16, and qk at 17 and 18.
        _argIndex = 9 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        _argIndex = 10 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 11 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 12 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 13 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 14 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 15 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 16 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 17 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item_1 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Room implementation of WordDao: builds the SQL text, binds the arguments and
  // maps result rows to WordEntity objects.
  /**
   * Searches words by text in one query and returns at most 800 rows, best matches first. q is
   * matched against word, readings, both translations and romaji, and qKana against word and
   * reading. onlyKanji, exclKanji, lvlAll and lvlEmpty are flags that SQL compares with 0 or 1.
   * The query has 27 + levels.size() placeholders, so with 2 levels it binds 29 values.
   */
  @Override
  public Object searchMixed(final String q, final String qKana, final int onlyKanji,
      final int exclKanji, final int lvlAll, final List<String> levels, final int lvlEmpty,
      final Continuation<? super List<WordEntity>> $completion) {
    // The placeholder order in this SQL text must match the bind order below exactly. Moving or
    // adding a "?" here shifts every later index, and then q and qKana land in the wrong slots
    // with no error.
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words\n");
    // A null q binds as NULL, so '%' || NULL || '%' is NULL and none of the q clauses match. An
    // empty q gives '%%', which matches every non-null value. A '%' or '_' inside q still acts as
    // a LIKE wildcard.
    _stringBuilder.append("        WHERE (word LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'\n");
    _stringBuilder.append("            OR reading2 LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'\n");
    _stringBuilder.append("            OR translationRu LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR translationEn LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'\n");
    _stringBuilder.append("            OR word LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'\n");
    // The q != '' guard stops an empty q from matching through romaji. With a null q the guard is
    // NULL, so this branch is off as well.
    _stringBuilder.append("            OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" != '' AND romaji LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'))\n");
    // Any non-zero onlyKanji keeps only type 'kanji', and any non-zero exclKanji drops it, so both
    // set returns no rows. When exclKanji is set, rows with a NULL type also drop out, because
    // NULL != 'kanji' is not true.
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 OR type = 'kanji')\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 OR type != 'kanji')\n");
    // lvlAll must be exactly 1 to switch the level filter off; any other value applies it.
    // lvlEmpty = 1 also admits rows whose level is ''. A NULL level passes only through lvlAll.
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    // The list size is read once here and reused for the bind offsets. An empty list appends no
    // placeholders and leaves "level IN ()", which SQLite treats as matching nothing.
    final int _inputSize = levels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    // Rank 0 is an exact match on any field, rank 1 is a prefix match on word, reading or romaji,
    // and rank 2 is everything else, such as a match in the middle of the word.
    _stringBuilder.append("        ORDER BY");
    _stringBuilder.append("\n");
    _stringBuilder.append("            CASE WHEN word = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR reading = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR word = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR reading = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   OR translationRu = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR translationEn = ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" != '' AND romaji = ");
    _stringBuilder.append("?");
    _stringBuilder.append(") THEN 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("                 WHEN word LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   OR word LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" != '' AND romaji LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%') THEN 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("                 ELSE 2 END,");
    _stringBuilder.append("\n");
    // Within a rank, shorter words come first, then level in text order.
    _stringBuilder.append("            length(word), level ASC");
    _stringBuilder.append("\n");
    // The cap is applied after sorting, so the dropped rows are the lowest-ranked ones.
    _stringBuilder.append("        LIMIT 800");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // Runs the statement read-only and outside a transaction. The method returns Room's coroutine
    // result through $completion.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // SQLite parameter indices start at 1. Slots 1–9 fill the WHERE text clauses in the order
        // they appear in the SQL.
        int _argIndex = 1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 5;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 6;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 7;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 8;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        // Slots 10–12 are the type and level flags. They are bound as integers so that "= 0" and
        // "= 1" compare as numbers.
        _argIndex = 10;
        _stmt.bindLong(_argIndex, onlyKanji);
        _argIndex = 11;
        _stmt.bindLong(_argIndex, exclKanji);
        _argIndex = 12;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 13;
        // Binds one slot per level, starting at 13. A null entry binds NULL, and IN never matches
        // NULL.
        for (String _item : levels) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The loop already ends on this index. Setting it from _inputSize keeps the later slots
        // fixed even if the loop changes.
        _argIndex = 13 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        // Slots 14+n to 27+n belong to ORDER BY, with n = levels.size(). With 3 levels the romaji
        // LIKE value is slot 30.
        _argIndex = 14 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 15 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 16 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 17 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 18 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 19 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 20 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 21 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 22 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 23 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 24 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 25 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 26 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 27 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        // Columns are looked up by name, so the column order of SELECT * does not matter. A column
        // missing from the table makes this throw before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        // Each step() moves to the next row and returns false after the last one, so no rows gives
        // an empty list, never null.
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          // getLong reads a NULL id as 0. Values outside the int range are truncated by the cast.
          // The same applies to freqRank.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item_1 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement when binding, column lookup or row mapping
        // throws, as well as on success.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Searches everything but verbs, adjectives and kanji, using only the Japanese fields word,
   * reading and reading2. Translations and romaji are not searched. Returns at most 800 rows and
   * uses 15 + levels.size() placeholders.
   */
  @Override
  public Object searchNounsJp(final String q, final String qKana, final int lvlAll,
      final List<String> levels, final int lvlEmpty,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words\n");
    // NOT IN with a NULL type is not true, so rows without a type never appear here.
    _stringBuilder.append("        WHERE type NOT IN ('verb','adj','kanji')\n");
    _stringBuilder.append("          AND (word LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'\n");
    _stringBuilder.append("            OR reading2 LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'\n");
    _stringBuilder.append("            OR word LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%')\n");
    // The level rules are the same as in searchMixed: lvlAll must be exactly 1 to skip the filter,
    // and lvlEmpty = 1 admits level ''.
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    // With an empty list, "level IN ()" matches nothing, so only the two flags can let rows
    // through.
    final int _inputSize = levels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ORDER BY");
    _stringBuilder.append("\n");
    // Rank 0 is an exact match on word or reading for q or qKana, and rank 1 is a prefix match.
    // The tie-breaks and the cap are the same as in searchMixed.
    _stringBuilder.append("            CASE WHEN word = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR reading = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR word = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR reading = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" THEN 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("                 WHEN word LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%'");
    _stringBuilder.append("\n");
    _stringBuilder.append("                   OR word LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' OR reading LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' THEN 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("                 ELSE 2 END,");
    _stringBuilder.append("\n");
    _stringBuilder.append("            length(word), level ASC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        LIMIT 800");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Slots 1–3 carry q for word, reading and reading2. Slots 4–5 carry qKana for word and
        // reading.
        int _argIndex = 1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 5;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 7;
        for (String _item : levels) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // lvlEmpty follows the level list. With 2 levels it is slot 9, and the ORDER BY values
        // fill slots 10–17.
        _argIndex = 7 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        _argIndex = 8 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 10 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 11 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 12 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 13 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 14 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        _argIndex = 15 + _inputSize;
        if (qKana == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qKana);
        }
        // The row mapping is the same as in searchMixed, so a change to WordEntity's columns has
        // to be made in both places.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _item_1 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /*
   * Room-backed implementation of WordDao over the words table. Each query prepares its statement on
   * the connection given to the lambda and closes it in finally, so a failure while binding or
   * reading still releases it.
   */
  /**
   * Returns entries other than verbs, adjectives and kanji. An entry qualifies when a searched
   * field contains q, or its word or reading contains qk, and it passes the level filter. Results
   * are ranked exact, then prefix, then substring.
   */
  @Override
  @Nullable
  public Object searchNounsMixed(@NonNull final String q, @NonNull final String qk, final int lvlAll,
      @NonNull final List<String> lvls, final int lvlEmpty,
      @NonNull final Continuation<? super List<WordEntity>> $completion) {
    // The statement is rebuilt on every call because the number of level placeholders varies with
    // the list.
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT * FROM words\n");
    // A row whose type is NULL is excluded as well, because NOT IN against NULL yields NULL rather
    // than true.
    _sb.append("        WHERE type NOT IN ('verb','adj','kanji')\n");
    // q and qk go into the patterns as they are, so % and _ inside them act as wildcards. SQLite's
    // LIKE ignores case only for ASCII letters by default.
    _sb.append("          AND (word LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%'\n");
    _sb.append("            OR reading2 LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%'\n");
    _sb.append("            OR translationRu LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%' OR translationEn LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%'\n");
    _sb.append("            OR word LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%'\n");
    // The q != '' guard keeps an empty query from turning the romaji test into '%%'. The word,
    // reading, reading2 and translation tests have no such guard, so an empty q still matches
    // every row with a non-null value in any of them.
    _sb.append("            OR (");
    _sb.append("?");
    _sb.append(" != '' AND romaji LIKE '%' || ");
    _sb.append("?");
    _sb.append(" || '%'))\n");
    // lvlAll is compared with 1 exactly: 1 disables level filtering, and any other value enforces
    // it. lvlEmpty = 1 also admits rows whose level is the empty string. Rows with a NULL level
    // match neither branch unless lvlAll is 1.
    _sb.append("          AND (");
    _sb.append("?");
    _sb.append(" = 1 OR level IN (");
    // The level list is expanded inline, so the statement text and every later parameter index
    // depend on lvls.size(). The total is 25 + size parameters, and a list large enough to pass
    // SQLite's parameter limit makes prepare fail. An empty list yields "level IN ()", which
    // SQLite accepts and treats as false. Rows then pass only through lvlAll = 1 or, for a blank
    // level, lvlEmpty = 1.
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    // An exact match on word, reading, either translation or romaji ranks 0. A prefix match on
    // word, reading or romaji ranks 1, and everything else ranks 2. reading2 is absent from both
    // tests and translations from the prefix test, so those partial hits always rank 2. Ties go to
    // the shorter word, then to the lower level by text comparison.
    _sb.append("        ORDER BY");
    _sb.append("\n");
    _sb.append("            CASE WHEN word = ");
    _sb.append("?");
    _sb.append(" OR reading = ");
    _sb.append("?");
    _sb.append(" OR word = ");
    _sb.append("?");
    _sb.append(" OR reading = ");
    _sb.append("?");
    _sb.append("\n");
    _sb.append("                   OR translationRu = ");
    _sb.append("?");
    _sb.append(" OR translationEn = ");
    _sb.append("?");
    _sb.append("\n");
    // The same guard stops an empty q from ranking every row with a blank romaji as an exact hit.
    _sb.append("                   OR (");
    _sb.append("?");
    _sb.append(" != '' AND romaji = ");
    _sb.append("?");
    _sb.append(") THEN 0");
    _sb.append("\n");
    _sb.append("                 WHEN word LIKE ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE ");
    _sb.append("?");
    _sb.append(" || '%'");
    _sb.append("\n");
    _sb.append("                   OR word LIKE ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE ");
    _sb.append("?");
    _sb.append(" || '%'");
    _sb.append("\n");
    _sb.append("                   OR (");
    _sb.append("?");
    _sb.append(" != '' AND romaji LIKE ");
    _sb.append("?");
    _sb.append(" || '%') THEN 1");
    _sb.append("\n");
    _sb.append("                 ELSE 2 END,");
    _sb.append("\n");
    _sb.append("            length(word), level ASC");
    _sb.append("\n");
    // The cap applies after sorting, so the 800 best-ranked rows are the ones kept.
    _sb.append("        LIMIT 800");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Parameters are bound by position, so this sequence must mirror the order of ? in _sql.
        // Slots 1-5 take q, 6-7 take qk and 8-9 take q. Slot 10 takes lvlAll, then comes one slot
        // per level, then lvlEmpty, then 14 ORDER BY slots. With three levels, the levels land on
        // 11-13, lvlEmpty on 14 and the last q on 28.
        int _argIndex = 1;
        // q is declared non-null. If a null got through, every comparison with it would be NULL
        // and no row would pass the search filter.
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 5;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 6;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 7;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 8;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 10;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 11;
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The loop already leaves _argIndex at 11 + size. The explicit assignment keeps the later
        // offsets right even for an empty list, where lvlEmpty lands on 11.
        _argIndex = 11 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        // The ORDER BY slots, each offset by the level count, run as follows. 12-13 take q and
        // 14-15 take qk for the exact word/reading tests. 16-17 take q for the translations and
        // 18-19 for the romaji guard and value. 20-21 take q and 22-23 take qk for the prefix
        // tests. 24-25 take q for the romaji guard and prefix.
        _argIndex = 12 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 13 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 14 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 15 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 16 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 17 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 18 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 19 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 20 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 21 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 22 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 23 + _inputSize;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 24 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 25 + _inputSize;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        // Column positions are looked up once before stepping. If the words rows lack any of these
        // columns, the call throws instead of returning rows.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final int _tmpId;
          // The narrowing cast keeps the low 32 bits, so an id or freqRank beyond int range wraps.
          // A NULL in either column reads as 0, because SQLite returns 0 for integer reads of
          // NULL.
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result.add(new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Looks up a single kanji entry whose word equals ch.
   */
  @Override
  @Nullable
  public Object kanjiByChar(@NonNull final String ch,
      @NonNull final Continuation<? super WordEntity> $completion) {
    // Only one matching row is returned. Without ORDER BY, SQLite decides which one when several
    // kanji rows share the character.
    final String _sql = "SELECT * FROM words WHERE type = 'kanji' AND word = ? LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ch == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ch);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final WordEntity _result;
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
        } else {
          // When no row matches, the result is null rather than an exception.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Fetches the kanji entries for a batch of characters in one query.
   */
  @Override
  @Nullable
  public Object kanjiRowsIn(@NonNull final List<String> chars,
      @NonNull final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _sb = new StringBuilder();
    // An empty chars list produces "IN ()", which returns no rows. Duplicate characters do not
    // duplicate rows, characters with no kanji row are simply absent, and the result order does
    // not follow the order of chars.
    _sb.append("SELECT * FROM words WHERE type = 'kanji' AND word IN (");
    final int _inputSize = chars.size();
    // Each element takes one host parameter, so a list longer than SQLite's parameter limit makes
    // prepare fail.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : chars) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _columnIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _columnIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _columnIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _columnIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _columnIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _columnIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _columnIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _columnIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _columnIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _columnIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _columnIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _columnIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _columnIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _columnIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_columnIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_columnIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_columnIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_columnIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_columnIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_columnIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_columnIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_columnIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_columnIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_columnIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_columnIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_columnIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_columnIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_columnIndexOfLevel);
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
          final String _tmpExampleJp;
          if (_stmt.isNull(_columnIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_columnIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_columnIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_columnIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_columnIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_columnIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_columnIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_columnIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_columnIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_columnIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_columnIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_columnIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          _result.add(new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  @Nullable
  public Object allKanjiChars(@NonNull final Continuation<? super List<String>> $completion) {
    // Rows with a NULL word come back as null entries. There is no ORDER BY, so the list keeps
    // whatever order SQLite returns.
    final String _sql = "SELECT word FROM words WHERE type = 'kanji'";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<String> _result = new ArrayList<String>();
        while (_stmt.step()) {
          final String _item;
          // Index 0 is valid because the statement selects the word column alone.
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

  /*
   * Room-backed implementation of WordDao over the words table. Every method prepares one statement,
   * binds its arguments by 1-based position, and maps rows into WordEntity or count results.
   */
  @Override
  public Object wordsWithKanji(final String ch, final int limit,
      final Continuation<? super List<WordEntity>> $completion) {
    // ch is bound twice. Parameter 1 is the substring filter and parameter 2 the exact match that
    // sorts first. Rows are ordered by exact match, then N5 to N1 with any other level last, then
    // higher freqRank, then shorter word, then word. A null ch makes the LIKE pattern NULL, so no
    // row matches and the list is empty.
    final String _sql = "\n"
            + "        SELECT * FROM words\n"
            + "        WHERE type != 'kanji' AND word LIKE '%' || ? || '%'\n"
            + "        ORDER BY\n"
            + "            CASE WHEN word = ? THEN 0 ELSE 1 END,\n"
            + "            CASE level WHEN 'N5' THEN 0 WHEN 'N4' THEN 1 WHEN 'N3' THEN 2\n"
            + "                WHEN 'N2' THEN 3 WHEN 'N1' THEN 4 ELSE 5 END,\n"
            + "            freqRank DESC,\n"
            + "            LENGTH(word), word\n"
            + "        LIMIT ?\n"
            + "    ";
    // The block runs as a read outside a transaction, and the result is delivered through
    // $completion.
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ch == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ch);
        }
        _argIndex = 2;
        if (ch == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ch);
        }
        _argIndex = 3;
        // In SQLite a negative limit means no limit.
        _stmt.bindLong(_argIndex, limit);
        // Each lookup throws if the words table lacks that column, so renaming a column fails here
        // rather than when the value is read.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // A NULL id reads as 0. Values beyond int range keep only their low 32 bits.
          _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // freqRank has no null check, so a NULL reads as 0 and sorts after positive ranks in
          // wordsWithKanji.
          _tmpFreqRank = (int) _stmt.getLong(_cursorIndexOfFreqRank);
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when binding, stepping or reading throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object countWordsWithKanji(final String ch,
      final Continuation<? super Integer> $completion) {
    // This must use the same WHERE clause as wordsWithKanji so the count matches the rows that
    // query can return. A null ch counts 0.
    final String _sql = "SELECT COUNT(*) FROM words WHERE type != 'kanji' AND word LIKE '%' || ? || '%'";
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (ch == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, ch);
        }
        final Integer _result;
        // COUNT(*) always yields exactly one non-null row, so the null branches here are not
        // reached.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The cast keeps only the low 32 bits of the count.
            _tmp = (int) _stmt.getLong(0);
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

  // Counts every row regardless of type or level.
  @Override
  public Object totalCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM words";
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) _stmt.getLong(0);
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

  // Counts rows in every type, kanji included, that pass the level filter. This differs from
  // browseByLevel, which drops verb, adj and kanji rows.
  @Override
  public Object totalCountByLevel(final int lvlAll, final List<String> lvls, final int lvlEmpty,
      final Continuation<? super Integer> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT COUNT(*) FROM words\n");
    // Placeholder 1 is lvlAll, placeholders 2 to 1+n are the n levels, and placeholder 2+n is
    // lvlEmpty. With n = 2 the numbering is 1, 2, 3, 4. lvlAll = 1 counts every row. lvlEmpty = 1
    // adds rows whose level is the empty string.
    _stringBuilder.append("        WHERE (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    final int _inputSize = lvls.size();
    // An empty lvls list yields "IN ()", which SQLite treats as false, so only the two flags can
    // then select rows. Rows with a NULL level are counted only when lvlAll is 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 2;
        // A null entry binds NULL, and level IN (NULL) never matches, so a null entry selects
        // nothing.
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // This index must match the number of placeholders appended above. Setting it from
        // _inputSize keeps it independent of the loop counter.
        _argIndex = 2 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) _stmt.getLong(0);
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

  // Returns one entry per non-empty level, in no guaranteed order, since the query has no ORDER
  // BY.
  @Override
  public Object countByLevel(final Continuation<? super List<LevelCount>> $completion) {
    // COUNT(DISTINCT word) counts a word once per level even when it has several rows. Rows with
    // an empty or NULL level are left out.
    final String _sql = "SELECT level AS level, COUNT(DISTINCT word) AS cnt FROM words WHERE level != '' GROUP BY level";
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // These indices follow the column order of the SELECT, so reordering the select list means
        // changing them too.
        final int _cursorIndexOfLevel = 0;
        final int _cursorIndexOfCnt = 1;
        final List<LevelCount> _result = new ArrayList<LevelCount>();
        while (_stmt.step()) {
          final LevelCount _item;
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final int _tmpCnt;
          _tmpCnt = (int) _stmt.getLong(_cursorIndexOfCnt);
          _item = new LevelCount(_tmpLevel,_tmpCnt);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns one page of non-verb, non-adjective, non-kanji words that pass the level filter,
  // shuffled by the seed. Paging is only consistent when every page uses the same seed.
  @Override
  public Object browseByLevel(final long seed, final int lvlAll, final List<String> lvls,
      final int lvlEmpty, final int limit, final int offset,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words\n");
    // Verbs, adjectives and kanji are excluded here, and so are rows with a NULL type.
    _stringBuilder.append("        WHERE type NOT IN ('verb','adj','kanji')\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    // Order shuffled by the seed, stable for the same seed
    _stringBuilder.append("        ORDER BY (rowid * ");
    _stringBuilder.append("?");
    _stringBuilder.append(") % 1000003, id");
    _stringBuilder.append("\n");
    _stringBuilder.append("        LIMIT ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OFFSET ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 2;
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // Placeholder numbering: lvlAll is 1, the levels are 2 to 1+n, lvlEmpty is 2+n, seed is
        // 3+n, limit is 4+n and offset is 5+n. With n = 3, offset is bound at 8.
        _argIndex = 2 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        _argIndex = 3 + _inputSize;
        // bindLong takes the full 64-bit seed. The product with rowid is computed in SQLite, not
        // in Java.
        _stmt.bindLong(_argIndex, seed);
        _argIndex = 4 + _inputSize;
        _stmt.bindLong(_argIndex, limit);
        _argIndex = 5 + _inputSize;
        _stmt.bindLong(_argIndex, offset);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) _stmt.getLong(_cursorIndexOfFreqRank);
          _item_1 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns kanji rows that pass the level filter, shuffled by the seed. There is no offset, so
  // callers get at most one batch of 5000.
  @Override
  public Object browseKanji(final long seed, final int lvlAll, final List<String> lvls,
      final int lvlEmpty, final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words WHERE type = 'kanji'\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND level = ''))");
    _stringBuilder.append("\n");
    // Order shuffled by the seed, stable for the same seed
    _stringBuilder.append("        ORDER BY (rowid * ");
    _stringBuilder.append("?");
    _stringBuilder.append(") % 1000003 LIMIT 5000");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, _connection -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 2;
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex = 2 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        // The seed goes last, at 3+n, because its placeholder comes after the level filter in the
        // SQL.
        _argIndex = 3 + _inputSize;
        _stmt.bindLong(_argIndex, seed);
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_1;
          final int _tmpId;
          _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          _tmpFreqRank = (int) _stmt.getLong(_cursorIndexOfFreqRank);
          _item_1 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_1);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Counts rows whose type is not kanji, verb or adj and that match q or qk in one of the searched
   * columns, under the level filter.
   */
  @Override
  public Object searchCount(final String q, final String qk, final int lvlAll, final List<String> lvls,
      final int lvlEmpty, final Continuation<? super Integer> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT COUNT(*) FROM words\n");
    // Each pattern is a substring match. An empty q matches every non-NULL column, a NULL q makes
    // every LIKE NULL so no row matches, and % or _ inside q act as wildcards.
    _sb.append("        WHERE type NOT IN ('kanji','verb','adj') AND (word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    _sb.append("            OR reading2 LIKE '%' || ? || '%'\n");
    _sb.append("            OR translationRu LIKE '%' || ? || '%' OR translationEn LIKE '%' || ? || '%'\n");
    _sb.append("            OR word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    // The guard keeps romaji out of the match when q is empty.
    _sb.append("            OR (? != '' AND romaji LIKE '%' || ? || '%'))\n");
    // lvlAll = 1 turns the level filter off. Otherwise a row passes when its level is in lvls, or
    // when lvlEmpty = 1 and its level is the empty string. A NULL level passes neither branch.
    _sb.append("          AND (? = 1 OR level IN (");
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    // Runs as a read-only call outside a transaction, and the result is delivered through
    // $completion.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Binds follow the order of ? in the text. 1..5 take q for word, reading, reading2 and
        // both translations, 6..7 take qk for word and reading, and 8..9 take q for the romaji
        // guard and pattern.
        int _argIndex = 1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 5;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 6;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 7;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 8;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 10;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 11;
        // A null entry binds NULL, which never equals any level under IN.
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // This is the same value the loop leaves behind. lvlEmpty follows the N level slots, so
        // with two levels it binds at 13.
        _argIndex = 11 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The count arrives in column 0 as a long and is narrowed to int.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a bind or step throws.
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Same type exclusion and level filter as searchCount, but only word, reading and reading2 are
   * searched. 1..3 take q, 4..5 take qk, 6 takes lvlAll, and the levels start at 7.
   */
  @Override
  public Object searchCountJp(final String q, final String qk, final int lvlAll,
      final List<String> lvls, final int lvlEmpty, final Continuation<? super Integer> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT COUNT(*) FROM words\n");
    _sb.append("        WHERE type NOT IN ('kanji','verb','adj') AND (word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    _sb.append("            OR reading2 LIKE '%' || ? || '%'\n");
    _sb.append("            OR word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%')\n");
    _sb.append("          AND (? = 1 OR level IN (");
    final int _inputSize = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 5;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 6;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 7;
        for (String _item : lvls) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // lvlEmpty binds at 7+N; with 3 levels that is 10.
        _argIndex = 7 + _inputSize;
        _stmt.bindLong(_argIndex, lvlEmpty);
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

  /**
   * Excludes only kanji rows, while searchCount also drops verb and adj. Part-of-speech matching
   * uses either the first type token or anyTag as a whole token.
   */
  @Override
  public Object searchByPos(final String q, final String qk, final List<String> tokens,
      final String anyTag, final int lvlAll, final List<String> lvls, final int lvlEmpty,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT * FROM words\n");
    _sb.append("        WHERE type != 'kanji'\n");
    _sb.append("          AND (word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    _sb.append("            OR translationRu LIKE '%' || ? || '%' OR translationEn LIKE '%' || ? || '%'\n");
    _sb.append("            OR word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    _sb.append("            OR (? != '' AND romaji LIKE '%' || ? || '%'))\n");
    // Only the text before the first space of type is compared, so 'x y' is tested as 'x'. An
    // empty tokens list yields IN (), which SQLite treats as false, leaving only the anyTag
    // branch.
    _sb.append("          AND ((CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (");
    // The list sizes are fixed here while the SQL is built, but the lists are iterated later
    // inside the lambda. They must not change size until the call completes, or the binds stop
    // lining up with the placeholders.
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    _sb.append("\n");
    _sb.append("            OR (");
    _sb.append("?");
    _sb.append(" != '' AND (type = ");
    _sb.append("?");
    _sb.append(" OR type LIKE ");
    _sb.append("?");
    _sb.append(" || ' %'");
    _sb.append("\n");
    _sb.append("                                OR type LIKE '% ' || ");
    _sb.append("?");
    _sb.append(" OR type LIKE '% ' || ");
    _sb.append("?");
    _sb.append(" || ' %')))");
    _sb.append("\n");
    _sb.append("          AND (");
    _sb.append("?");
    _sb.append(" = 1 OR level IN (");
    final int _inputSize_1 = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize_1);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    // Rank 0 is an exact word or reading match on q or qk, rank 1 is a word or reading starting
    // with q, and rank 2 is everything else. Ties go to shorter words, then to level in ascending
    // text order.
    _sb.append("        ORDER BY");
    _sb.append("\n");
    _sb.append("            CASE WHEN word = ");
    _sb.append("?");
    _sb.append(" OR reading = ");
    _sb.append("?");
    _sb.append(" OR word = ");
    _sb.append("?");
    _sb.append(" OR reading = ");
    _sb.append("?");
    _sb.append(" THEN 0");
    _sb.append("\n");
    _sb.append("                 WHEN word LIKE ");
    _sb.append("?");
    _sb.append(" || '%' OR reading LIKE ");
    _sb.append("?");
    _sb.append(" || '%' THEN 1 ELSE 2 END,");
    _sb.append("\n");
    _sb.append("            length(word), level ASC");
    _sb.append("\n");
    // At most 800 rows return. searchCountByPos has no limit, so its count can exceed the size of
    // this list.
    _sb.append("        LIMIT 800");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 5;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 6;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 7;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 8;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9;
        for (String _item : tokens) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex = 9 + _inputSize;
        // anyTag fills five consecutive slots: the != '' guard, then the whole type, the leading
        // token, the trailing token and an inner token. Each token test is bounded by spaces, so a
        // tag never matches part of a longer token.
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 10 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 11 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 12 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 13 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 14 + _inputSize;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 15 + _inputSize;
        for (String _item_1 : lvls) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        // Binds are positional. The N tokens take 9..8+N and the M levels take 15+N..14+N+M, so
        // lvlEmpty lands at 15+N+M. With 2 tokens and 3 levels that is 20.
        _argIndex = 15 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex, lvlEmpty);
        // The ORDER BY placeholders come after every WHERE placeholder in the text. 16..19 take q,
        // q, qk, qk for the exact-match rank, and 20..21 take q for the prefix rank.
        _argIndex = 16 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 17 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 18 + _inputSize + _inputSize_1;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 19 + _inputSize + _inputSize_1;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 20 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 21 + _inputSize + _inputSize_1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        // Each lookup throws if the result of SELECT * lacks that column, so the entity columns
        // and the table must stay in step.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_2;
          final int _tmpId;
          // Read without a NULL check, so a NULL id reads as 0. The cast keeps only the low 32
          // bits of larger values.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          if (_stmt.isNull(_cursorIndexOfWord)) {
            _tmpWord = null;
          } else {
            _tmpWord = _stmt.getText(_cursorIndexOfWord);
          }
          final String _tmpReading;
          if (_stmt.isNull(_cursorIndexOfReading)) {
            _tmpReading = null;
          } else {
            _tmpReading = _stmt.getText(_cursorIndexOfReading);
          }
          final String _tmpReading2;
          if (_stmt.isNull(_cursorIndexOfReading2)) {
            _tmpReading2 = null;
          } else {
            _tmpReading2 = _stmt.getText(_cursorIndexOfReading2);
          }
          final String _tmpRomaji;
          if (_stmt.isNull(_cursorIndexOfRomaji)) {
            _tmpRomaji = null;
          } else {
            _tmpRomaji = _stmt.getText(_cursorIndexOfRomaji);
          }
          final String _tmpType;
          if (_stmt.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_stmt.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _stmt.getText(_cursorIndexOfSubtype);
          }
          final String _tmpExtra;
          if (_stmt.isNull(_cursorIndexOfExtra)) {
            _tmpExtra = null;
          } else {
            _tmpExtra = _stmt.getText(_cursorIndexOfExtra);
          }
          final String _tmpLevel;
          if (_stmt.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _stmt.getText(_cursorIndexOfLevel);
          }
          final String _tmpTranslationRu;
          if (_stmt.isNull(_cursorIndexOfTranslationRu)) {
            _tmpTranslationRu = null;
          } else {
            _tmpTranslationRu = _stmt.getText(_cursorIndexOfTranslationRu);
          }
          final String _tmpTranslationEn;
          if (_stmt.isNull(_cursorIndexOfTranslationEn)) {
            _tmpTranslationEn = null;
          } else {
            _tmpTranslationEn = _stmt.getText(_cursorIndexOfTranslationEn);
          }
          final String _tmpExampleJp;
          if (_stmt.isNull(_cursorIndexOfExampleJp)) {
            _tmpExampleJp = null;
          } else {
            _tmpExampleJp = _stmt.getText(_cursorIndexOfExampleJp);
          }
          final String _tmpExampleRu;
          if (_stmt.isNull(_cursorIndexOfExampleRu)) {
            _tmpExampleRu = null;
          } else {
            _tmpExampleRu = _stmt.getText(_cursorIndexOfExampleRu);
          }
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank;
          // Same rule as id: NULL reads as 0, and the cast to int truncates.
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          _item_2 = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item_2);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Uses the same WHERE text and bind order as searchByPos, so the count describes the same rows
   * before the limit. A change to one filter needs the same change in the other.
   */
  @Override
  public Object searchCountByPos(final String q, final String qk, final List<String> tokens,
      final String anyTag, final int lvlAll, final List<String> lvls, final int lvlEmpty,
      final Continuation<? super Integer> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("\n");
    _sb.append("        SELECT COUNT(*) FROM words\n");
    _sb.append("        WHERE type != 'kanji'\n");
    _sb.append("          AND (word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    _sb.append("            OR translationRu LIKE '%' || ? || '%' OR translationEn LIKE '%' || ? || '%'\n");
    _sb.append("            OR word LIKE '%' || ? || '%' OR reading LIKE '%' || ? || '%'\n");
    _sb.append("            OR (? != '' AND romaji LIKE '%' || ? || '%'))\n");
    _sb.append("          AND ((CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    _sb.append("\n");
    _sb.append("            OR (");
    _sb.append("?");
    _sb.append(" != '' AND (type = ");
    _sb.append("?");
    _sb.append(" OR type LIKE ");
    _sb.append("?");
    _sb.append(" || ' %'");
    _sb.append("\n");
    _sb.append("                                OR type LIKE '% ' || ");
    _sb.append("?");
    _sb.append(" OR type LIKE '% ' || ");
    _sb.append("?");
    _sb.append(" || ' %')))");
    _sb.append("\n");
    _sb.append("          AND (");
    _sb.append("?");
    _sb.append(" = 1 OR level IN (");
    final int _inputSize_1 = lvls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize_1);
    _sb.append(") OR (");
    _sb.append("?");
    _sb.append(" = 1 AND level = ''))");
    _sb.append("\n");
    _sb.append("    ");
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 2;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 3;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 4;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 5;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 6;
        if (qk == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qk);
        }
        _argIndex = 7;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 8;
        if (q == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, q);
        }
        _argIndex = 9;
        for (String _item : tokens) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        _argIndex = 9 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 10 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 11 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 12 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 13 + _inputSize;
        if (anyTag == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, anyTag);
        }
        _argIndex = 14 + _inputSize;
        _stmt.bindLong(_argIndex, lvlAll);
        _argIndex = 15 + _inputSize;
        for (String _item_1 : lvls) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
        }
        _argIndex = 15 + _inputSize + _inputSize_1;
        _stmt.bindLong(_argIndex, lvlEmpty);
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


  /**
   * Returns one page of non-kanji words that match the part-of-speech filter and pass the level
   * filter, in seed-shuffled order. Rows with NULL type never match, because type != 'kanji' is
   * NULL for them. lvlAll = 1 skips the level check, and lvlEmpty = 1 also admits rows with level
   * ''. A NULL level passes only through lvlAll.
   */
  @Override
  public Object browseByPos(final List<String> tokens, final String anyTag, final long seed, final int lvlAll,
      final List<String> lvls, final int lvlEmpty, final int limit, final int offset,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // The first space-separated part of "type" must be one of the tokens, or "type" must contain anyTag as a whole part
    _stringBuilder.append("\n        SELECT * FROM words\n        WHERE type != 'kanji'\n          AND ((CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (");
    final int _inputSize = tokens.size();
    // SQLite accepts an empty IN list and treats it as false, so with no tokens only the anyTag
    // branch can select a row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("            OR (");
    // An empty or null anyTag turns this branch off, since '' != '' is false and NULL != '' is
    // NULL. Otherwise, type matches if it equals the tag, starts with "tag ", ends with " tag" or
    // contains " tag ". For type "verb ichidan" and tag "ichidan", the suffix form matches.
    _stringBuilder.append("?");
    _stringBuilder.append(" != '' AND (type = ");
    _stringBuilder.append("?");
    // LIKE is ASCII case-insensitive and reads % or _ inside anyTag as wildcards, while type = ?
    // compares exactly.
    _stringBuilder.append(" OR type LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || ' %'");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                OR type LIKE '% ' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR type LIKE '% ' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || ' %')))");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    final int _levelsSize = lvls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _levelsSize);
    // Rows are shuffled by the seed, with id as tie breaker
    final String _sql = _stringBuilder.append(") OR (").append("?").append(" = 1 AND level = ''))").append("\n")
        .append("        ORDER BY (rowid * ").append("?").append(") % 1000003, id").append("\n")
        .append("        LIMIT ").append("?").append(" OFFSET ").append("?").append("\n").append("    ")
        .toString();
    // This read is read-only and runs without an explicit transaction. The write methods pass the
    // reverse flags, so each change runs in a transaction.
    return DBUtil.performSuspending(__db, true, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      final List<WordEntity> _result;
      try {
        final Iterator<String> _tokenIterator = tokens.iterator();
        int _argIndex = 1;
        while (_tokenIterator.hasNext()) {
          final String _item = _tokenIterator.next();
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // anyTag is bound five times because the SQL uses it five times: once in the != '' guard
        // and once in each of the four match forms. Placeholders run as follows: tokens take 1..n,
        // anyTag n+1..n+5, lvlAll n+6, levels n+7..n+6+m, lvlEmpty n+7+m, then seed, limit and
        // offset. With 2 tokens and 3 levels: anyTag 3..7, lvlAll 8, levels 9..11, lvlEmpty 12,
        // seed 13, limit 14, offset 15.
        final int _anyTagIndex1 = _inputSize + 1;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex1);
        } else {
          _stmt.bindText(_anyTagIndex1, anyTag);
        }
        final int _anyTagIndex2 = _inputSize + 2;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex2);
        } else {
          _stmt.bindText(_anyTagIndex2, anyTag);
        }
        final int _anyTagIndex3 = _inputSize + 3;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex3);
        } else {
          _stmt.bindText(_anyTagIndex3, anyTag);
        }
        final int _anyTagIndex4 = _inputSize + 4;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex4);
        } else {
          _stmt.bindText(_anyTagIndex4, anyTag);
        }
        final int _anyTagIndex5 = _inputSize + 5;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex5);
        } else {
          _stmt.bindText(_anyTagIndex5, anyTag);
        }
        _stmt.bindLong(_inputSize + 6, lvlAll);
        final int _levelsStart = _inputSize + 7;
        final Iterator<String> _levelIterator = lvls.iterator();
        int _levelIndex = _levelsStart;
        while (_levelIterator.hasNext()) {
          final String _item = _levelIterator.next();
          if (_item == null) {
            _stmt.bindNull(_levelIndex);
          } else {
            _stmt.bindText(_levelIndex, _item);
          }
          _levelIndex++;
        }
        // lvlEmpty sits right after the last level placeholder, so its index moves with the size
        // of lvls.
        _stmt.bindLong(_levelsStart + _levelsSize, lvlEmpty);
        _stmt.bindLong(_inputSize + 8 + _levelsSize, seed);
        _stmt.bindLong(_inputSize + 9 + _levelsSize, limit);
        _stmt.bindLong(_inputSize + 10 + _levelsSize, offset);
        // Columns are looked up by name because the query selects *. A missing column throws
        // rather than reading the wrong index.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "word");
        final int _cursorIndexOfReading = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading");
        final int _cursorIndexOfReading2 = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "reading2");
        final int _cursorIndexOfRomaji = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "romaji");
        final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _cursorIndexOfSubtype = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "subtype");
        final int _cursorIndexOfExtra = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "extra");
        final int _cursorIndexOfLevel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "level");
        final int _cursorIndexOfTranslationRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationRu");
        final int _cursorIndexOfTranslationEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "translationEn");
        final int _cursorIndexOfExampleJp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJp");
        final int _cursorIndexOfExampleRu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleRu");
        final int _cursorIndexOfExampleEn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleEn");
        final int _cursorIndexOfExampleJpFuri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "exampleJpFuri");
        final int _cursorIndexOfPitchAccent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pitchAccent");
        final int _cursorIndexOfPairWord = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pairWord");
        final int _cursorIndexOfFreqRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "freqRank");
        _result = new ArrayList<>();
        while (_stmt.step()) {
          // id and freqRank have no null branch and are narrowed from the 64-bit column value to
          // int.
          final int _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
          final String _tmpWord = _stmt.isNull(_cursorIndexOfWord) ? null : _stmt.getText(_cursorIndexOfWord);
          final String _tmpReading = _stmt.isNull(_cursorIndexOfReading) ? null : _stmt.getText(_cursorIndexOfReading);
          final String _tmpReading2 = _stmt.isNull(_cursorIndexOfReading2) ? null : _stmt.getText(_cursorIndexOfReading2);
          final String _tmpRomaji = _stmt.isNull(_cursorIndexOfRomaji) ? null : _stmt.getText(_cursorIndexOfRomaji);
          final String _tmpType = _stmt.isNull(_cursorIndexOfType) ? null : _stmt.getText(_cursorIndexOfType);
          final String _tmpSubtype = _stmt.isNull(_cursorIndexOfSubtype) ? null : _stmt.getText(_cursorIndexOfSubtype);
          final String _tmpExtra = _stmt.isNull(_cursorIndexOfExtra) ? null : _stmt.getText(_cursorIndexOfExtra);
          final String _tmpLevel = _stmt.isNull(_cursorIndexOfLevel) ? null : _stmt.getText(_cursorIndexOfLevel);
          final String _tmpTranslationRu = _stmt.isNull(_cursorIndexOfTranslationRu) ? null : _stmt.getText(_cursorIndexOfTranslationRu);
          final String _tmpTranslationEn = _stmt.isNull(_cursorIndexOfTranslationEn) ? null : _stmt.getText(_cursorIndexOfTranslationEn);
          final String _tmpExampleJp = _stmt.isNull(_cursorIndexOfExampleJp) ? null : _stmt.getText(_cursorIndexOfExampleJp);
          final String _tmpExampleRu = _stmt.isNull(_cursorIndexOfExampleRu) ? null : _stmt.getText(_cursorIndexOfExampleRu);
          final String _tmpExampleEn;
          if (_stmt.isNull(_cursorIndexOfExampleEn)) {
            _tmpExampleEn = null;
          } else {
            _tmpExampleEn = _stmt.getText(_cursorIndexOfExampleEn);
          }
          final String _tmpExampleJpFuri;
          if (_stmt.isNull(_cursorIndexOfExampleJpFuri)) {
            _tmpExampleJpFuri = null;
          } else {
            _tmpExampleJpFuri = _stmt.getText(_cursorIndexOfExampleJpFuri);
          }
          final String _tmpPitchAccent;
          if (_stmt.isNull(_cursorIndexOfPitchAccent)) {
            _tmpPitchAccent = null;
          } else {
            _tmpPitchAccent = _stmt.getText(_cursorIndexOfPitchAccent);
          }
          final String _tmpPairWord;
          if (_stmt.isNull(_cursorIndexOfPairWord)) {
            _tmpPairWord = null;
          } else {
            _tmpPairWord = _stmt.getText(_cursorIndexOfPairWord);
          }
          final int _tmpFreqRank = (int) _stmt.getLong(_cursorIndexOfFreqRank);
          _result.add(new WordEntity(_tmpId, _tmpWord, _tmpReading, _tmpReading2, _tmpRomaji, _tmpType, _tmpSubtype,
              _tmpExtra, _tmpLevel, _tmpTranslationRu, _tmpTranslationEn, _tmpExampleJp, _tmpExampleRu,
              _tmpExampleEn, _tmpExampleJpFuri, _tmpPitchAccent, _tmpPairWord, _tmpFreqRank));
        }
      } finally {
        // The statement is closed on every path, including when binding or stepping throws.
        _stmt.close();
      }
      return _result;
    }, $completion);
  }

  /**
   * Counts the rows browseByPos filters on, so the same arguments give the total to page against.
   * Binding matches browseByPos up to lvlEmpty, and there are no seed, limit or offset
   * placeholders.
   */
  @Override
  public Object countByPos(final List<String> tokens, final String anyTag, final int lvlAll, final List<String> lvls,
      final int lvlEmpty, final Continuation<? super Integer> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // Same filter as browseByPos
    _stringBuilder.append("\n        SELECT COUNT(*) FROM words\n        WHERE type != 'kanji'\n          AND ((CASE WHEN instr(type, ' ') > 0 THEN substr(type, 1, instr(type, ' ') - 1) ELSE type END) IN (");
    final int _inputSize = tokens.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("            OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" != '' AND (type = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR type LIKE ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || ' %'");
    _stringBuilder.append("\n");
    _stringBuilder.append("                                OR type LIKE '% ' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" OR type LIKE '% ' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || ' %')))");
    _stringBuilder.append("\n");
    _stringBuilder.append("          AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 OR level IN (");
    final int _levelsSize = lvls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _levelsSize);
    final String _sql = _stringBuilder.append(") OR (").append("?").append(" = 1 AND level = ''))").append("\n").append("    ")
        .toString();
    return DBUtil.performSuspending(__db, true, false, connection -> {
      final SQLiteStatement _stmt = connection.prepare(_sql);
      try {
        final Iterator<String> _tokenIterator = tokens.iterator();
        int _argIndex = 1;
        while (_tokenIterator.hasNext()) {
          final String _item = _tokenIterator.next();
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        final int _anyTagIndex1 = _inputSize + 1;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex1);
        } else {
          _stmt.bindText(_anyTagIndex1, anyTag);
        }
        final int _anyTagIndex2 = _inputSize + 2;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex2);
        } else {
          _stmt.bindText(_anyTagIndex2, anyTag);
        }
        final int _anyTagIndex3 = _inputSize + 3;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex3);
        } else {
          _stmt.bindText(_anyTagIndex3, anyTag);
        }
        final int _anyTagIndex4 = _inputSize + 4;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex4);
        } else {
          _stmt.bindText(_anyTagIndex4, anyTag);
        }
        final int _anyTagIndex5 = _inputSize + 5;
        if (anyTag == null) {
          _stmt.bindNull(_anyTagIndex5);
        } else {
          _stmt.bindText(_anyTagIndex5, anyTag);
        }
        _stmt.bindLong(_inputSize + 6, lvlAll);
        final int _levelsStart = _inputSize + 7;
        final Iterator<String> _levelIterator = lvls.iterator();
        int _levelIndex = _levelsStart;
        while (_levelIterator.hasNext()) {
          final String _item = _levelIterator.next();
          if (_item == null) {
            _stmt.bindNull(_levelIndex);
          } else {
            _stmt.bindText(_levelIndex, _item);
          }
          _levelIndex++;
        }
        _stmt.bindLong(_levelsStart + _levelsSize, lvlEmpty);
        // Null is returned when no row comes back or the count is NULL.
        return _stmt.step() && !_stmt.isNull(0) ? Integer.valueOf((int) _stmt.getLong(0)) : null;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare("DELETE FROM words");
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteByKey(final String word, final String reading, final String type,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare("DELETE FROM words WHERE word = ? AND reading = ? AND type = ?");
      try {
        if (word == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, word);
        }
        if (reading == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindText(2, reading);
        }
        if (type == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindText(3, type);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Sets pitchAccent on rows matching word, reading and type. The new value p is the last argument
   * but binds to placeholder 1. A null p stores NULL, while a null key matches no row.
   */
  @Override
  public Object setPitchAccent(final String w, final String r, final String t, final String p,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare("UPDATE words SET pitchAccent = ? WHERE word = ? AND reading = ? AND type = ?");
      try {
        if (p == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, p);
        }
        if (w == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindText(2, w);
        }
        if (r == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindText(3, r);
        }
        if (t == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindText(4, t);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Same pattern for pairWord: p binds to placeholder 1, and a null key matches no row.
   */
  @Override
  public Object setPairWord(final String w, final String r, final String t, final String p,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare("UPDATE words SET pairWord = ? WHERE word = ? AND reading = ? AND type = ?");
      try {
        if (p == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, p);
        }
        if (w == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindText(2, w);
        }
        if (r == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindText(3, r);
        }
        if (t == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindText(4, t);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Same pattern for freqRank: f binds to placeholder 1 as an integer, and a null key matches no
   * row.
   */
  @Override
  public Object setFreqRank(final String w, final String r, final String t, final int f,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare("UPDATE words SET freqRank = ? WHERE word = ? AND reading = ? AND type = ?");
      final long _tmpFreqRank = f;
      try {
        _stmt.bindLong(1, _tmpFreqRank);
        if (w == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindText(2, w);
        }
        if (r == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindText(3, r);
        }
        if (t == null) {
          _stmt.bindNull(4);
        } else {
          _stmt.bindText(4, t);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Inserting 'rebuild' into the column that shares the FTS table's name is the full-text command
   * that regenerates the whole words_fts index; it adds no row.
   */
  @Override
  public Object rebuildFts(final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, connection -> {
      final SQLiteStatement _stmt = connection.prepare("INSERT INTO words_fts(words_fts) VALUES('rebuild')");
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * No type converters are needed, since every column maps to String or int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
