package com.example.verbtrainer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

/**
 * Room-backed implementation of WordDao over the words table. Each query prepares its statement on
 * the connection given to the lambda and closes it in finally, so a failure while binding or
 * reading still releases it.
 */
public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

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
}
