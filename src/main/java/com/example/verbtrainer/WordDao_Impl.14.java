package com.example.verbtrainer;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

/**
 * Room-backed implementation of WordDao over the words table. Every method prepares one statement,
 * binds its arguments by 1-based position, and maps rows into WordEntity or count results.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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
}
