package com.example.verbtrainer;
import androidx.room.RoomDatabase;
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

public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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
