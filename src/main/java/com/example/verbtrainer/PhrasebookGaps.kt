package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Parts of the phrasebook pane that its item files call and no file declares, written from their callers.

/** A topic as the pane shows it: the topic with its subtopics (and their phrases) that hold the query. */
data class Shown(val topic: PhraseTopic, val subtopics: List<ShownSub>)

/** The topics and phrases holding [query] (all of them for a blank one); a matching topic or subtopic keeps all its phrases. */
fun phrasebookShown(topics: List<PhraseTopic>, query: String): List<Shown> {
    val q = normalizePhrasebookSearch(query)
    return topics.mapNotNull { t ->
        val all = t.matchesNormalized(q)
        val subs = t.subtopics.mapNotNull { s ->
            val phrases = if (all || s.matchesNormalized(q)) s.phrases else s.phrases.filter { it.matchesNormalized(q) }
            if (phrases.isEmpty()) null else ShownSub(s, phrases)
        }
        if (subs.isEmpty()) null else Shown(t, subs)
    }
}

/** The tap on a topic found by a search: the search ends and the topic stands open. */
internal fun phraseTopicSelect(nav: RefNavState, topicKey: String): () -> Unit = {
    nav.phraseQuery = ""
    nav.phraseSub = null
    nav.phraseTopic = topicKey
}

internal fun phraseTopicToggle(nav: RefNavState, topicKey: String): () -> Unit = PhrasebookTopicToggle(nav, topicKey)

internal fun phraseSubSelect(topicKey: String, nav: RefNavState): (String) -> Unit = PhrasebookSubToggle(topicKey, nav)

internal fun cardBorderDraw(border: Color) = PhrasebookBorderDraw(border)

/**
 * A phrasebook topic: its title band (a tap opens or closes it, or, while searching, opens it
 * alone) and, while [open], a row per subtopic with its phrase count; a tap on one opens its
 * phrases below the card.
 */
@Composable
fun PhraseTopicCard(
    vm: QuizViewModel,
    topic: PhraseTopic,
    subs: List<Pair<PhraseSubtopic, List<Phrase>>>,
    ru: Boolean,
    pal: DictPalette?,
    open: Boolean,
    searching: Boolean,
    onSelect: () -> Unit,
    onToggle: () -> Unit,
    onSubSelect: (String) -> Unit,
) {
    val border = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val bg = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    val text = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val accent = LocalMenuStyle.current.accent
    val subOpen = remember(vm.refNav, topic.id) { PhrasebookSubMatch(vm.refNav, topic.id) }
    val shape = RoundedCornerShape(8.dp)
    Column(Modifier.fillMaxWidth().padding(top = 8.dp).border(1.dp, border, shape).clip(shape).background(bg)) {
        Row(
            Modifier.fillMaxWidth().background(lerp(bg, border, 0.35f))
                .clickable(role = Role.Button, onClick = if (searching) onSelect else onToggle)
                .padding(horizontal = 11.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(if (ru) topic.ru else topic.en, Modifier.weight(1f), color = accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("${subs.sumOf { it.second.size }}", color = muted, fontSize = 12.sp)
            Text(if (open) "\u2212" else "+", color = muted, fontSize = 14.sp)
        }
        if (open) subs.forEach { (s, phrases) ->
            val selected = searching || subOpen(s.id)
            Row(
                Modifier.fillMaxWidth().clickable(role = Role.Button) { onSubSelect(s.id) }
                    .padding(horizontal = 11.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(if (ru) s.ru else s.en, Modifier.weight(1f), color = if (selected) accent else text, fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
                Text("${phrases.size}", color = muted, fontSize = 12.sp)
            }
        }
    }
}

/** A phrase: the Japanese with its readings, the romaji, the translation and its note; [alt] stripes the row. */
@Composable
fun PhraseRow(vm: QuizViewModel, p: Phrase, ru: Boolean, pal: DictPalette?, alt: Boolean) {
    val bg = pal?.cardBg ?: MaterialTheme.colorScheme.surface
    val border = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val text = pal?.cardText ?: MaterialTheme.colorScheme.onSurface
    val muted = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Column(
        Modifier.fillMaxWidth().background(if (alt) lerp(bg, border, 0.08f) else bg).padding(horizontal = 11.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TappableJapaneseText(p.ruby, 16.sp, text, modifier = Modifier.weight(1f))
            SpeakButton(p.plain, muted)
        }
        if (p.romaji.isNotBlank()) Text(p.romaji, color = muted, fontSize = 12.sp)
        Text(if (ru) p.ru else p.en, color = text, fontSize = 13.sp)
        val note = if (ru) p.noteRu else p.noteEn
        if (note.isNotBlank()) Text(note, color = muted, fontSize = 11.sp)
    }
}
