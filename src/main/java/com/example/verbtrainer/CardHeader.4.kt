package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks up the onomatopoeia entry and the keigo, iji, wasei and yoji-kotowaza matches
// for a word, and shows each one found as a card block, separated by a divider and spacer.
@Composable
fun OnoCardSection(
    vm:       QuizViewModel,
    word:     String,
    modifier: Modifier = Modifier,
) {
    val ctx = LocalContext.current
    // Starts as null and is re-run whenever word changes, cancelling any lookup still running for
    // the previous word; the lookup runs on the IO dispatcher to keep it off the main thread.
    val onoCard by produceState<Pair<OnoEntry, OnomatopoeiaData>?>(null, word) {
        value = withContext(Dispatchers.IO) { findOnoEntry(ctx, word) }
    }
    // The other lookups run synchronously on the composition thread and are recomputed only when
    // word changes.
    val keigoHits = remember(word) { Keigo.matches(word) }
    val ijiHits   = remember(word) { IjiDoukun.matches(word) }
    val waseiCard = remember(word) { WaseiEigo.matches(word) }
    val yojiHit   = remember(word) { YojiKotowaza.matches(word) }

    // While the lookup is pending onoCard is still null, so if no other match exists nothing is
    // drawn until it completes.
    if (onoCard == null && keigoHits.isEmpty() && ijiHits.isEmpty() && waseiCard == null && yojiHit == null) return

    Column(modifier = modifier) {
        onoCard?.let { (entry, data) ->
            CardInsertDivider()
            OnoCardBlock(vm, entry, data)
        }
        if (keigoHits.isNotEmpty()) {
            // A gap is added only when an earlier block was drawn, so the first visible block
            // never starts with a spacer.
            if (onoCard != null) Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            KeigoCardBlock(vm, keigoHits)
        }
        if (ijiHits.isNotEmpty()) {
            // Each condition lists every block above it; a new block inserted earlier must be
            // added to all the later conditions.
            if (onoCard != null || keigoHits.isNotEmpty()) Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            IjiCardBlock(vm, ijiHits)
        }
        waseiCard?.let {
            if (onoCard != null || keigoHits.isNotEmpty() || ijiHits.isNotEmpty())
                Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            WaseiCardBlock(vm, it)
        }
        yojiHit?.let {
            if (onoCard != null || keigoHits.isNotEmpty() || ijiHits.isNotEmpty() || waseiCard != null)
                Spacer(Modifier.height(7.dp))
            CardInsertDivider()
            YojiCardBlock(vm, it)
        }
    }
}

@Composable
private fun CardInsertDivider() {
    // The palette may be null, in which case the Material outline colour is used.
    val p = dictPalette(LocalAppTheme.current)
    HorizontalDivider(
        modifier = Modifier.padding(bottom = 4.dp),
        thickness = 1.dp,
        color     = p?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant,
    )
}

@Composable
private fun DictionaryBrowseEntryCardView(
    entry: DictionaryEntry,
    onEntryClick: (DictionaryEntry) -> Unit,
) {
    val p = dictPalette(LocalAppTheme.current)
    val cardBg = if (p != null) p.cardBg else MaterialTheme.colorScheme.surface
    val borderColor = if (p != null) p.cardBorder else MaterialTheme.colorScheme.outlineVariant
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        border = BorderStroke(1.dp, borderColor),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Single row: "word | short meaning"
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally),
            ) {
                // A blank lemma falls back to the kanji form, and a blank gloss falls back to the
                // entry-type label.
                val headword = entry.lemma.ifBlank { entry.kanji }
                val short = entry.gloss.trim().ifBlank { entryTypeLabel(entry) }
                // Collapses runs of whitespace, including newlines, so "to  eat\n(food)" becomes
                // "to eat (food)" and fits the single-line header.
                val compactGloss = short.replace("\\s+".toRegex(), " ").trim()
                Text(
                    text = "$headword | $compactGloss",
                    fontSize = 18.sp,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    maxLines = 3,
                    softWrap = true,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // Word relations directly under the headword block
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Word relations",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = BODY_TS.sp,
                )
                IconButton(
                    onClick = { onEntryClick(entry) },
                    modifier = Modifier.size(24.dp),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                        contentDescription = "Open word relations",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}

@Composable
private fun ExpandableCardSection(
    title: String,
    content: @Composable () -> Unit,
) {
    // Defaults to expanded; the flag survives configuration changes and is kept per title, so a
    // new title starts expanded again.
    var expanded by rememberSaveable(title) { mutableStateOf(true) }
    Column(Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description because the title text beside it labels the clickable
            // row.
            Icon(
                imageVector = if (expanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                contentDescription = null,
                tint               = MaterialTheme.colorScheme.primary,
                modifier           = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(6.dp))
            Text(title, fontSize = BODY_TS.sp, fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Collapsing removes the content from composition rather than hiding it.
        if (expanded) content()
    }
}

/**
 * Maps a grammar question to a verb-forms key, or null when it has none.
 */
private fun appVerbFormsKeyForGrammarQuestion(q: GrammarQuestion): String? = when {
    // The stem-key check comes first, so it wins even when sourceWord also matches.
    q.stemKey == "ungodan_rol_rou_polite_adverbptc" ->
        GOLDEN_WORD
    q.sourceWord == KOBUN_GOD_WORD ->
        KOBUN_GOD_WORD
    else -> null
}
