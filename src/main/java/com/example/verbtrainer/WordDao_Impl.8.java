package com.example.verbtrainer;
import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;

/**
 * Read-side queries on the words table. Each one matches the word column exactly, never returns
 * kanji rows, and ranks by JLPT-style level N5 first, N1 last, anything else after.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDao_Impl implements WordDao {
  // Database whose connection runs every query below.
  private final RoomDatabase __db;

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
}
