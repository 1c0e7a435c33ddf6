package com.example.verbtrainer

import com.atilika.kuromoji.ipadic.Token
import com.atilika.kuromoji.ipadic.Tokenizer
import java.io.ByteArrayInputStream
import java.io.InputStream
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Thin wrapper over the Kuromoji Tokenizer that lazily owns a singleton Tokenizer.
 *
 * Uses kuromoji-ipadic's bundled dictionary, optionally extended with a user dictionary
 * from [userDictProvider]. The tokenizer is built on the first [ensureReady].
 */
object MorphAnalyzer {

    @Volatile private var tokenizer: Tokenizer? = null
    private val initMutex = Mutex()

    /**
     * Wall-clock duration of the last successful [ensureReady] build, in millis. `-1`
     * until the first build completes. Not reset by [release]; a rebuild overwrites it.
     */
    @Volatile var lastInitMillis: Long = -1L
        private set

    /**
     * Optional supplier of a custom user-dictionary CSV [InputStream] for kuromoji. When
     * null, or when it fails, the analyzer is built with kuromoji's bundled dictionary.
     * Read when the tokenizer is built.
     */
    @Volatile var userDictProvider: (() -> InputStream?)? = null

    /** Line count of the last loaded user dictionary (-1 if none loaded or loading failed). */
    @Volatile var userDictEntries: Int = -1
        private set

    val isReady: Boolean
        get() = tokenizer != null

    /**
     * Build the Tokenizer if needed. Safe to call repeatedly; later calls are no-ops.
     * Returns false once a build has failed.
     */
    suspend fun ensureReady(): Boolean {
        // Lock-free fast path. The field is volatile, so a non-null read here is a tokenizer whose
        // build has finished.
        tokenizer?.let { return true }
        if (initFailed) return false
        return initMutex.withLock {
            // Checked again under the mutex, so callers that queued behind the first build return
            // its result instead of building again.
            tokenizer?.let { return@withLock true }
            if (initFailed) return@withLock false
            return@withLock try {
                val t0 = System.currentTimeMillis()
                // The build reads dictionary streams, so it runs on the IO dispatcher. The
                // measured time includes the dispatcher switch.
                withContext(Dispatchers.IO) { tokenizer = buildTokenizer() }
                lastInitMillis = System.currentTimeMillis() - t0
                true
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                // Building the tokenizer failed. Don't retry — furigana just isn't
                // available this run.
                initFailed = true
                false
            }
        }
    }

    @Volatile private var initFailed: Boolean = false

    private fun buildTokenizer(): Tokenizer {
        // A provider that throws is handled like one that returns null: the bundled dictionary is
        // used.
        val userIn = runCatching { userDictProvider?.invoke() }.getOrNull()
        if (userIn != null) {
            try {
                userIn.use { stream ->
                    // Read the CSV bytes so we can (a) count entries and (b) hand kuromoji
                    // an in-memory stream via ByteArrayInputStream. If the user file is
                    // malformed, fall back to the bundled IPADIC tokenizer below.
                    val bytes = stream.readBytes()
                    // Counts newline bytes, so a final line without a trailing newline is not
                    // counted. For example, "a\nb" counts 1.
                    userDictEntries = bytes.count { it == '\n'.code.toByte() }
                    // Returning from inside use still closes the provider's stream before the
                    // tokenizer is returned.
                    return Tokenizer.Builder()
                        .userDictionary(ByteArrayInputStream(bytes))
                        .build()
                }
            } catch (_: Throwable) {
                // Reached when reading the bytes or building with them throws. The count set just
                // before is discarded, and the plain tokenizer below is used.
                userDictEntries = -1
            }
        }
        return Tokenizer()
    }

    /** Drop the cached Tokenizer so the next [ensureReady] rebuilds from a fresh user dict. */
    fun release() {
        // initFailed is not cleared, so after a failed build release does not allow a retry.
        tokenizer = null
    }

    /** Tokenize [text] into a List<MorphToken> in document order. Returns null if not ready. */
    suspend fun tokenize(text: String): List<MorphToken>? {
        if (!ensureReady()) return null
        return withContext(Dispatchers.Default) { tokenizeSync(text) }
    }

    /**
     * Synchronous variant. Caller must have called [ensureReady] (and observed `true`) before
     * invoking. Intended for callers that already run on a background dispatcher and want to
     * avoid a second `ensureReady` round-trip. Returns null if the Tokenizer is not yet built.
     */
    fun tokenizeSync(text: String): List<MorphToken>? {
        // Copied to a local so a concurrent release cannot null it between the check and the use.
        val t = tokenizer ?: return null
        return t.tokenize(text).map { it.toMorphToken() }
    }

    /**
     * Kuromoji reports missing features as "*". These are mapped to the surface (dictForm), null
     * (reading) or "" so callers never see "*".
     */
    private fun Token.toMorphToken(): MorphToken = MorphToken(
        surface = surface,
        baseForm = baseForm?.takeIf { it != "*" } ?: surface,
        reading = reading?.takeIf { it != "*" }?.let { toHiragana(it) },
        pos = partOfSpeechLevel1 ?: "",
        pos2 = partOfSpeechLevel2?.takeIf { it != "*" } ?: "",
        start = position,
        conjForm = conjugationForm?.takeIf { it != "*" } ?: "",
    )

    /** Return the first token that contains [index], or null. */
    fun tokenAt(tokens: List<MorphToken>, index: Int): MorphToken? =
        tokens.firstOrNull { it.contains(index) }

    /** True for kanji-like characters (see [isKanjiLike]). */
    fun isKanji(c: Char): Boolean = isKanjiLike(c)

    fun toHiragana(s: String): String = KanaRomaji.toHiragana(s)

    /**
     * Build a furigana string like "本（ほん）を" for a single token. Returns null if no
     * reading is known, the surface unchanged if it has no kanji, and otherwise inserts
     * ruby only over kanji runs. Returns null when the reading can't be aligned with the
     * surface's kana runs.
     */
    fun furiganaForToken(surface: String, readingHira: String?): String? {
        if (readingHira.isNullOrEmpty()) return null
        val hasKanji = surface.any { isKanji(it) }
        if (!hasKanji) return surface
        // Reading identical to the surface: nothing to annotate.
        if (surface == readingHira) return surface

        /** A run of the surface that is either all-kanji or all non-kanji. */
        data class Run(val text: String, val kanji: Boolean)

        // Walk runs of kanji and non-kanji to align surface ↔ reading.
        val runs = mutableListOf<Run>()
        // Split the surface into maximal kanji and non-kanji runs. For example, 食べ物 gives
        // [食][べ][物].
        var i = 0
        while (i < surface.length) {
            val k = isKanji(surface[i])
            var j = i
            while (j < surface.length && isKanji(surface[j]) == k) j++
            runs += Run(surface.substring(i, j), k)
            i = j
        }
        val out = StringBuilder()
        var readIdx = 0
        for ((ri, run) in runs.withIndex()) {
            if (run.kanji) {
                // The next kana run after this kanji run marks where its reading ends.
                val end = runs.drop(ri + 1).firstOrNull { !it.kanji }?.text?.let { toHiragana(it) }
                // The search starts at readIdx + 1 so each kanji run gets at least one reading
                // character. For 食べる with reading たべる, "べる" is found at 1, so 食 reads "た".
                val endIdx = end?.let { readingHira.indexOf(it, readIdx + 1) } ?: readingHira.length
                // A negative index means the following kana were not found in the reading, so no
                // alignment is possible.
                if (endIdx < 0 || endIdx <= readIdx) return null
                val reading = readingHira.substring(readIdx, endIdx)
                out.append(run.text)
                out.append('（').append(reading).append('）')
                readIdx = endIdx
            } else {
                // Non-kanji text must appear in the reading at or after readIdx. Any reading
                // characters before that match are skipped.
                val kanaStart = readingHira.indexOf(toHiragana(run.text), readIdx)
                if (kanaStart < 0) return null
                readIdx = kanaStart + toHiragana(run.text).length
                out.append(run.text)
            }
        }
        // Defensive: ensure we consumed the whole reading.
        if (readIdx != readingHira.length) return null
        return out.toString()
    }

    /** Like [furiganaForToken] but joins all tokens of [tokens] into a single string with
     *  ruby rendered in full-width parentheses. */
    fun furiganaFor(tokens: List<MorphToken>): String = buildString {
        tokens.forEach { tok ->
            append(furiganaForToken(tok.surface, tok.reading) ?: tok.surface)
        }
    }

    /**
     * Furigana string with explicit positions: text between token spans is kept verbatim and
     * only kanji-containing tokens gain inline ruby. Overlapping tokens are skipped.
     *
     * Returns [text] unchanged when [tokens] is empty.
     */
    fun furiganaFor(text: String, tokens: List<MorphToken>): String {
        val out = StringBuilder()
        var cursor = 0
        for (tok in tokens) {
            // Tokens are expected in start order. A token that starts before the cursor overlaps
            // one already emitted and is skipped.
            if (tok.start < cursor) continue
            if (tok.start > cursor) out.append(text, cursor, tok.start)
            out.append(furiganaForToken(tok.surface, tok.reading) ?: tok.surface)
            cursor = tok.end
        }
        // Text after the last token is kept verbatim.
        if (cursor < text.length) out.append(text, cursor, text.length)
        return out.toString()
    }

    /**
     * Inverse of [furiganaFor]: extract the plain hiragana reading the furigana encodes.
     * Reading sequences inside full-width parens replace the kanji before them; the
     * rest is passed through. The result is converted to hiragana.
     */
    fun readingOf(furigana: String): String {
        val out = StringBuilder()
        var i = 0
        while (i < furigana.length) {
            val ch = furigana[i]
            if (ch == '（') {
                val close = furigana.indexOf('）', i)
                if (close < 0) {
                    out.append(ch)
                    i++
                    continue
                }
                // Drop the base kanji that the ruby text was applied to: every trailing
                // kanji before the '（' belongs to this ruby's anchor run.
                while (out.isNotEmpty() && isKanji(out.last())) out.deleteCharAt(out.length - 1)
                out.append(toHiragana(furigana.substring(i + 1, close)))
                i = close + 1
            } else {
                out.append(ch)
                i++
            }
        }
        // Also converts any katakana that was passed through outside the parentheses.
        return toHiragana(out.toString())
    }

    /** Drop all `（…）` ruby blocks from [furigana], returning the bare kanji/text. */
    fun stripFurigana(furigana: String): String =
        furigana.replace(Regex("""（[^）]*）"""), "")

    /**
     * Strip pre-baked ruby markers written by ANY convention:
     *   - western-paren:        `漢字(かんじ)`
     *   - fullwidth-paren:      `漢字（かんじ）`
     *
     * But carefully: this strips the ruby markers only, NOT arbitrary paren pairs. Two
     * guards keep us safe from wiping legitimate text:
     *   1. The last non-space char before `(` / `（` must be a kanji.
     *      `This is (a test)` is preserved.
     *   2. The parenthesized block must be all kana (ruby payload is always kana).
     *      `私(わたし)は` strips; `私(abc)` does not.
     * Spaces between the kanji and the ruby are dropped along with it.
     */
    fun stripRuby(furigana: String): String {
        val out = StringBuilder(furigana.length)
        var i = 0
        while (i < furigana.length) {
            val c = furigana[i]
            if (c == '(' || c == '（') {
                // 1) Trailing-kanji guard: look BACK through [out] (already-rendered),
                // skipping any spaces between the kanji and its ruby.
                var prev = out.length
                // Only ASCII spaces are skipped here. A full-width space before the bracket breaks
                // the kanji guard.
                while (prev > 0 && out[prev - 1] == ' ') prev--
                if (prev == 0) { out.append(c); i++; continue }
                if (!isKanji(out[prev - 1])) { out.append(c); i++; continue }
                // 2) Kana-only guard: the matching close bracket must contain only kana
                // (plus ー or ・).
                val close = if (c == '(') ')' else '）'
                val end = furigana.indexOf(close, i)
                // Covers both a missing close bracket (-1) and an empty pair like "()", which are
                // kept as literal text.
                if (end <= i + 1) { out.append(c); i++; continue }
                // The spaces in [out] from prev on are dropped; the kanji at out[prev-1]
                // stays put.
                val content = furigana.substring(i + 1, end)
                // The ranges cover the hiragana and katakana letters, plus the long-vowel mark and
                // middle dot.
                if (!content.all { (it in 'ぁ'..'ゖ') || (it in 'ァ'..'ヺ') || it == 'ー' || it == '・' }) {
                    out.append(c); i++; continue
                }
                // Truncating to prev removes the spaces between the kanji and the bracket. The
                // bracketed block itself is skipped by moving i past end.
                out.setLength(prev)
                i = end + 1
            } else {
                out.append(c)
                i++
            }
        }
        return out.toString()
    }
}
