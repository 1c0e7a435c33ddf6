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
}
