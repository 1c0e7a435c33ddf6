package com.example.verbtrainer;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

// Room implementation of WordDao: builds the SQL text, binds the arguments and
// maps result rows to WordEntity objects.
@SuppressWarnings("unchecked")
public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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
}
