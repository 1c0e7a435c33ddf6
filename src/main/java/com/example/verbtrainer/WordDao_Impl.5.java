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
 * Implements WordDao over the words table. Each method runs one read-only query and maps every
 * selected row into a WordEntity, using the same column-by-column mapping each time.
 */
public final class WordDao_Impl implements WordDao {
  /**
   * Database that every query runs against. Each call gets a connection from it through
   * DBUtil.performSuspending.
   */
  private final RoomDatabase __db;
  /**
   * Finds the word with the smallest id at or after from whose level is in levels and whose type
   * is not 'kanji'. Returns null when no such row exists.
   */
  @Override
  public Object wordFromIdInLevels(final int from, final List<String> levels,
      final Continuation<? super WordEntity> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // The newlines and indentation are whitespace only and do not change what the query selects.
    _stringBuilder.append("\n");
    // A row with a NULL type also fails type != 'kanji', because that comparison yields NULL, so
    // untyped rows are never returned.
    _stringBuilder.append("        SELECT * FROM words WHERE type != 'kanji' AND level IN (");
    final int _inputSize = levels.size();
    // Writes one placeholder per level, e.g. "?,?,?" for three levels. An empty list leaves "IN
    // ()", which SQLite treats as never true, so the call returns null.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND id >= ");
    _stringBuilder.append("?");
    _stringBuilder.append("\n");
    // With LIMIT 1 this returns only the next id at or after from. Past the last matching id the
    // result is null; no wrap-around to the start happens here.
    _stringBuilder.append("        ORDER BY id LIMIT 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    // Runs read-only and outside a transaction. The lambda's return value becomes the result of
    // the suspended call.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : levels) {
          // A null level is bound as SQL NULL. NULL never compares equal, so that entry matches no
          // row.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The id placeholder comes after all the level placeholders. With two levels it is index
        // 3. The index is set here from the list size rather than taken from the loop counter.
        _argIndex = 1 + _inputSize;
        _stmt.bindLong(_argIndex, from);
        // Column positions are looked up by name once, before stepping, because SELECT * returns
        // the table's columns in table order. A missing column throws here instead of misreading
        // rows later.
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
        // Only the first row is read; LIMIT 1 means no further step is needed.
        if (_stmt.step()) {
          final int _tmpId;
          _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
          final String _tmpWord;
          // Each text column is checked for NULL first, so an SQL NULL reaches the entity as Java
          // null.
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
          // freqRank is read without a NULL check. SQLite reports a NULL integer column as 0, so a
          // missing rank becomes 0.
          _tmpFreqRank = (int) (_stmt.getLong(_columnIndexOfFreqRank));
          // Arguments must follow the WordEntity constructor order exactly. Every field between id
          // and freqRank is a String, so swapping two of them still compiles but puts the data in
          // the wrong field.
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

  /**
   * Returns every row of type 'verb', highest level first and then alphabetical by word.
   */
  @Override
  public Object allVerbs(final Continuation<? super List<WordEntity>> $completion) {
    // level is sorted as text, so DESC order is lexicographic rather than numeric. Rows with the
    // same level are ordered by word.
    final String _sql = "SELECT * FROM words WHERE type = 'verb' ORDER BY level DESC, word ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
        // Stays empty when there are no verbs, so callers get an empty list, never null.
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
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Returns every row of type 'adj', highest level first and then alphabetical by word.
   */
  @Override
  public Object allAdjectives(final Continuation<? super List<WordEntity>> $completion) {
    // Same ordering rules as allVerbs: level is sorted as text, and ties are ordered by word.
    final String _sql = "SELECT * FROM words WHERE type = 'adj' ORDER BY level DESC, word ASC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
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
        // Stays empty when there are no adjectives; the result is never null.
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
          _item = new WordEntity(_tmpId,_tmpWord,_tmpReading,_tmpReading2,_tmpRomaji,_tmpType,_tmpSubtype,_tmpExtra,_tmpLevel,_tmpTranslationRu,_tmpTranslationEn,_tmpExampleJp,_tmpExampleRu,_tmpExampleEn,_tmpExampleJpFuri,_tmpPitchAccent,_tmpPairWord,_tmpFreqRank);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  /**
   * Picks one random verb from the given levels. The verb must have a non-empty translation in the
   * language chosen by ru and must not be listed in hidden_words. Returns null when nothing
   * qualifies.
   */
  @Override
  public Object randomVerbFromLevels(final List<String> levels, final boolean ru,
      final Continuation<? super WordEntity> $completion) {
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT * FROM words WHERE type = 'verb' AND level IN (");
    final int _inputSize = levels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // Drops verbs whose reading ends in する but keeps the bare verb する itself. A NULL reading makes
    // this whole condition NULL, so such rows are dropped too.
    _stringBuilder.append("          AND NOT (reading LIKE '%する' AND reading != 'する')");
    _stringBuilder.append("\n");
    // The same flag is bound to both placeholders, so only one branch can hold. With ru true, a
    // row needs a non-empty translationRu; otherwise it needs a non-empty translationEn. A NULL
    // translation fails != '' just like an empty string does.
    _stringBuilder.append("          AND ((");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 1 AND translationRu != '') OR (");
    _stringBuilder.append("?");
    _stringBuilder.append(" = 0 AND translationEn != ''))");
    _stringBuilder.append("\n");
    // Hidden verbs are matched by word text, not id, so every verb row that shares a hidden word
    // is excluded. If any hidden verb entry has a NULL itemKey, NOT IN is never true and no row is
    // returned. A row with a NULL word never passes either.
    _stringBuilder.append("          AND word NOT IN (SELECT itemKey FROM hidden_words WHERE itemType = 'verb')");
    _stringBuilder.append("\n");
    // RANDOM() orders all matching rows before one is taken. Each call picks independently, so the
    // same verb can come up twice in a row.
    _stringBuilder.append("        ORDER BY RANDOM() LIMIT 1");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        for (String _item : levels) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindText(_argIndex, _item);
          }
          _argIndex++;
        }
        // The two flag placeholders follow the level list, so their indexes move with its size.
        // With three levels they are 4 and 5.
        _argIndex = 1 + _inputSize;
        // The boolean is bound as 1 or 0 to match the literals 1 and 0 it is compared against in
        // the query.
        final int _tmp = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2 + _inputSize;
        final int _tmp_1 = ru ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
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
        // An empty levels list, or filters that exclude every row, leave nothing to step to, and
        // the result is null.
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
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }
}
