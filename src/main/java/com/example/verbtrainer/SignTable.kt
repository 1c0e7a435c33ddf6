/*
 * Matches text pieces to sign phrases from the phrasebook and shows their translations in Compose.
 * key normalises phrasebook text and input pieces the same way. load builds the key-to-phrase map
 * once and caches it. piecesOf cuts text into candidates, match looks them up in order, and
 * SignMatchesBlock runs that lookup off the main thread.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 掲示文の断片を kind=sign のフレーズへ **照合キー** で引き当てる表。
 * キーはルビを剥いて検索正規化し、空白と句読点を除いた文字列。
 */
object SignTable {
    /**
     * Null until the first load. It is volatile so that a map written under the lock is seen by
     * readers on the unlocked fast path.
     */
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
        map?.let { return it }
        // This is a double check: a caller that waited on the lock returns the map the first
        // caller built instead of walking the phrasebook again.
        synchronized(this) {
            map?.let { return it }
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
            if (k.isEmpty()) continue
            // putIfAbsent keeps a phrase at its first position when several pieces hit it, such as
            // a line and the joined full text.
            tbl[k]?.let { seen.putIfAbsent(it.id, it) }
            // The check runs after each lookup, so for a positive limit the result never exceeds
            // it; with limit 6, the sixth distinct phrase stops the loop.
            if (seen.size >= limit) break
        }
        return seen.values.toList()
    }

    /** 本文から照合用の断片列を取り出す：各行と改行を除いた全文を trim し、空と重複を除く。 */
    fun piecesOf(text: String): List<String> {
        // Example: "止まれ\n危険" gives 止まれ, 危険 and 止まれ危険. A one-line text yields its line twice, which
        // distinct folds into one.
        val frags = text.lines() + text.replace("\n", "")
        return frags.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    }

    // 照合キーから除く句読点・括弧。
    private const val PUNCT = "。、・！!？?「」『』()（）※.,，．:：;；"
}

/**
 * Renders the checked translations that [SignTable] finds for the given pieces.
 * Shows nothing if no phrase matches or the lookup fails.
 */
@Composable
fun SignMatchesBlock(pieces: List<String>, modifier: Modifier = Modifier) {
    val ctx = LocalContext.current
    val style = LocalMenuStyle.current
    // Keyed on pieces, so a new list restarts the producer. The block renders nothing until the
    // first lookup finishes.
    val phrases = produceState<List<Phrase>>(emptyList(), pieces) {
        value = withContext(Dispatchers.IO) {
            // Runs on IO because the first call may load the phrasebook. Any exception becomes an
            // empty list, which hides the block.
            runCatching { SignTable.match(ctx, pieces) }.getOrElse { emptyList() }
        }
    }.value
    if (phrases.isEmpty()) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, style.accent.copy(alpha = 0.45f), RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            tr("Sign \u2013 checked translation", "\u0422\u0430\u0431\u043b\u0438\u0447\u043a\u0430 \u2013 \u0432\u044b\u0432\u0435\u0440\u0435\u043d\u043d\u044b\u0439 \u043f\u0435\u0440\u0435\u0432\u043e\u0434"),
            color = style.accent,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 14.sp,
        )
        for (p in phrases) {
            Text(
                buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Medium)) { append(p.plain) }
                    append(" \u2013 ")
                    append(tr(p.en, p.ru))
                },
                modifier = Modifier.padding(top = 4.dp),
                color = style.textPrimary, fontSize = 13.sp, lineHeight = 18.sp,
            )
            // The note line is left out when tr returns an empty string for the note pair.
            val note = tr(p.noteEn, p.noteRu)
            if (note.isNotEmpty()) Text(
                note, color = style.textSecondary, fontSize = 11.sp, lineHeight = 14.sp,
            )
        }
    }
}
