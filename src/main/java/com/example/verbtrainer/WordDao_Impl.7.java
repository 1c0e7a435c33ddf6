package com.example.verbtrainer;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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
}
