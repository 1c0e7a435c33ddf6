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
 * Each query method builds its SQL at call time, because the level list, and in searchByPosFts the
 * token list, expand into one "?" per element. Every bind index after such a list is shifted by
 * that list's size.
 */
public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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
}
