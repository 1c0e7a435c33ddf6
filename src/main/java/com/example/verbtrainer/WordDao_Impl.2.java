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
  // Every query in this class runs against this database.
  private final RoomDatabase __db;

  // Returns up to 30 non-kanji entries whose word equals the given text.
  @Override
  public Object entriesByWord(final String word,
      final Continuation<? super List<WordEntity>> $completion) {
    // The comparison with 'kanji' also drops rows whose type is NULL, because NULL != 'kanji' is
    // not true in SQL. There is no ORDER BY, so when more than 30 rows match, which 30 come back
    // is not fixed.
    final String _sql = "SELECT * FROM words WHERE word = ? AND type != 'kanji' LIMIT 30";
    // The block runs read-only and outside a transaction, and the list it returns is handed back
    // through the continuation.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Binding NULL makes word = ? never true, so a null word gives an empty list rather than
        // an error.
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        // Columns are looked up by name once, before stepping, and a name missing from the result
        // throws at this point. Because the query selects *, renaming or dropping a table column
        // breaks every method here.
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
        // Each step yields one row and the loop ends when none remain, so no match gives an empty
        // list, never null.
        while (_stmt.step()) {
          final WordEntity _item;
          final int _tmpId;
          // The 64-bit value is narrowed to int, so an id above 2147483647 wraps; 2147483648 would
          // read as -2147483648.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpWord;
          // Each text column is checked for NULL first, so a missing value reaches WordEntity as
          // null instead of being read as text.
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
          // freqRank is read without a NULL check, so a NULL rank arrives as 0. It is narrowed to
          // int in the same way as the id.
          _tmpFreqRank = (int) (_stmt.getLong(_cursorIndexOfFreqRank));
          // The arguments must follow the parameter order of the WordEntity constructor. Swapping
          // two of the String values would still compile but would put data in the wrong fields.
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or a step throws.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object entriesByReading(final String reading,
      final Continuation<? super List<WordEntity>> $completion) {
    // This uses the same type filter and row cap as entriesByWord but matches on reading instead
    // of word; a null reading yields an empty list.
    final String _sql = "SELECT * FROM words WHERE reading = ? AND type != 'kanji' LIMIT 30";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (reading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reading);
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
        final List<WordEntity> _result = new ArrayList<WordEntity>();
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

  @Override
  public Object entryByWordReading(final String word, final String reading,
      final Continuation<? super WordEntity> $completion) {
    // Both word and reading must match, and a null for either one matches nothing, so the result
    // is then null.
    final String _sql = "SELECT * FROM words WHERE word = ? AND reading = ? AND type != 'kanji' LIMIT 1";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (word == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, word);
        }
        // The reading goes to the second placeholder, after word; swapping the indices would
        // search each value in the other column.
        _argIndex = 2;
        if (reading == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, reading);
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
        // At most one row is read. With no match the result is null, and callers must handle that.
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
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns up to 40 entries whose word or reading equals any of the given forms.
  @Override
  public Object findByForms(final List<String> forms,
      final Continuation<? super List<WordEntity>> $completion) {
    final StringBuilder _sb = new StringBuilder();
    _sb.append("SELECT * FROM words WHERE word IN (");
    // A null list throws here, before any database work starts.
    final int _inputSize = forms.size();
    // Each form gets one placeholder here and another in the reading list below, so n forms bind
    // 2n parameters; for three forms the text reads "word IN (?,?,?) OR reading IN (?,?,?) LIMIT
    // 40".
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") OR reading IN (");
    final int _inputSize_1 = forms.size();
    StringUtil.appendPlaceholders(_sb, _inputSize_1);
    // This query has no type filter, so kanji rows can come back. A row that matches both lists,
    // or several equal forms, is still returned once because IN only tests membership. At most 40
    // rows come back, in no guaranteed order.
    _sb.append(") LIMIT 40");
    // The statement text is sized from the list when the method is called, but the list is walked
    // again when the query runs, so forms must keep the same length until then or the bound values
    // will not line up with the placeholders.
    final String _sql = _sb.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Forms are bound in list order, starting at parameter 1, to fill the word list.
        for (String _item : forms) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The reading list starts right after the word list, so with three forms its first
        // parameter is index 4; resetting from the input size keeps this right even if the first
        // loop's counter changes.
        _argIndex = 1 + _inputSize;
        // The same forms, in the same order, fill the reading list.
        for (String _item_1 : forms) {
          if (_item_1 == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item_1);
          }
          _argIndex++;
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
        final List<WordEntity> _result = new ArrayList<WordEntity>();
        while (_stmt.step()) {
          final WordEntity _item_2;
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
