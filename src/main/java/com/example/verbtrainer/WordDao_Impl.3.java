package com.example.verbtrainer;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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
}
