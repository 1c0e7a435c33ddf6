package com.example.verbtrainer

import android.content.Context

/**
 * 掲示文の断片を kind=sign のフレーズへ **照合キー** で引き当てる表。
 * キーはルビを剥いて検索正規化し、空白と句読点を除いた文字列。
 */
object SignTable {
    @Volatile private var map: Map<String, Phrase>? = null

    /** 照合キー：ルビ剥き→検索正規化のあと、空白と句読点を除く。 */
    fun key(text: String): String {
        val s = normalizePhrasebookSearch(MorphAnalyzer.stripRuby(text))
        return buildString {
            for (ch in s) {
                if (ch.isWhitespace()) continue
                if (ch in PUNCT) continue
                append(ch)
            }
        }
    }

    /** フレーズ集を歩いて kind=sign のフレーズを照合キーで引く表を作る（初回のみ、以後キャッシュ）。 */
    fun load(context: Context): Map<String, Phrase> {
        // Double-checked: the volatile read skips the lock once built, and the recheck inside
        // ensures only one build.
        map?.let { return it }
        synchronized(this) {
            map?.let { return it }
            // If two sign phrases produce the same key, associateBy keeps the later one.
            val built = Phrasebook.load(context)
                .asSequence()
                .flatMap { it.subtopics }
                .flatMap { it.phrases }
                .filter { it.kind == "sign" }
                .associateBy { key(it.plain) }
            map = built
            return built
        }
    }

    /**
     * 断片の列を照合し、一致した掲示フレーズを重複を畳んで返す。
     * 入力順を保って最大 [limit] 件。
     */
    fun match(context: Context, pieces: List<String>, limit: Int = 6): List<Phrase> {
        val tbl = load(context)
        val seen = LinkedHashMap<String, Phrase>()  // フレーズid → フレーズ（順序を保って重複を畳む）
        for (part in pieces) {
            val k = key(part)
            // Pieces made only of spaces or punctuation give an empty key and are skipped.
            if (k.isEmpty()) continue
            // Dedupe by phrase id, keeping the first occurrence in input order.
            tbl[k]?.let { seen.putIfAbsent(it.id, it) }
            if (seen.size >= limit) break
        }
        return seen.values.toList()
    }

    /** 本文から照合用の断片列を取り出す：各行と改行を除いた全文を trim し、空と重複を除く。 */
    fun piecesOf(text: String): List<String> {
        // Also match the whole text with newlines removed, so a sign split across lines still
        // matches, e.g. "a\nb" gives "a", "b" and "ab".
        val frags = text.lines() + text.replace("\n", "")
        return frags.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    }

    // 照合キーから除く句読点・括弧。
    private const val PUNCT = "。、・！!？?「」『』()（）※.,，．:：;；"
}
