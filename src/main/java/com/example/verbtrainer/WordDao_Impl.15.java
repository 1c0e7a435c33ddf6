package com.example.verbtrainer;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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

}
