/*
 * Composable blocks of the verb card: the lines under the verb header (grammar tags and
 * translation), the plain/polite couplet, one matrix row's affirmative/negative panel with its
 * AI-question button and feature chips, and a theory transcript with example pairs. Blocks that
 * read dictPalette for the current theme fall back to MaterialTheme or fixed colours when it
 * returns null. The form panels use the fixed DkText colours instead. Tappable Japanese text goes
 * to JapaneseTts.speak with the text to say and the written form. The file ends with the
 * transitive/intransitive theory data, whose two example lists the links and examples extensions
 * expose.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The verb's lines under the card header: the [headerAction] (the transitivity pair line), the
 * group badge when [showGrammarBadge], and the translation ([promptRuOnly] replaces the Russian
 * one when not blank). [joinGrammarTags] puts the group and transitivity in one line.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VerbWordRows(
    verb: VerbEntity,
    showGrammarBadge: Boolean,
    headerAction: @Composable () -> Unit,
    promptRuOnly: String,
    joinGrammarTags: Boolean,
) {
    // When dictPalette returns null, each colour below falls back to the MaterialTheme colour
    // scheme.
    val p = dictPalette(LocalAppTheme.current)
    val lang = LocalStrings.current.lang
    Column(Modifier.fillMaxWidth().padding(top = 6.dp)) {
        headerAction()
        if (showGrammarBadge) {
            // Only groups 1 to 3 get a Roman numeral. Any other value leaves group empty, and the
            // takeIf below then drops the group tag.
            val group = when (verb.group) { 1 -> "I"; 2 -> "II"; 3 -> "III"; else -> "" }
            // Short and long spellings of a transitivity mark map to one long label, so "他" and
            // "他動詞" show the same. "自他" and "他自" both become 自他動詞, and any other value gives no
            // tag.
            val trans = when (verb.transitivity) {
                "他", "他動詞" -> "他動詞"
                "自", "自動詞" -> "自動詞"
                "他自", "自他", "自他動詞" -> "自他動詞"
                else -> ""
            }
            // listOfNotNull keeps zero, one or two tags, group before transitivity. For example,
            // group 2 with "他" gives the group-II tag followed by 他動詞.
            val tags = listOfNotNull(
                group.takeIf { it.isNotEmpty() }?.let { tr("Group $it", "Группа $it") },
                trans.takeIf { it.isNotEmpty() }
            )
            // With no tags the spacer is skipped as well, so the translation sits right under the
            // header action.
            if (tags.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                // Joined tags share one Text, separated by " · ". Otherwise each tag is its own
                // Text in a FlowRow that wraps on narrow cards.
                if (joinGrammarTags) {
                    Text(tags.joinToString(" · "), color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                } else {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        tags.forEach { Text(it, color = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }
                    }
                }
            }
        }
        // A non-blank promptRuOnly replaces the stored Russian translation but never the English
        // one.
        val ru = promptRuOnly.ifBlank { verb.translationRu }
        // Each UI language prefers its own translation and falls back to the other. With an
        // English UI, a blank translationEn and promptRuOnly "дверь", the line shows "дверь".
        val shown = if (lang == AppLanguage.RU) ru.ifBlank { verb.translationEn } else verb.translationEn.ifBlank { ru }
        // When both translations are blank, neither the text nor its spacer is drawn.
        if (shown.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(shown, color = p?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = BODY_TS.sp)
        }
    }
}

/**
 * The verb in its two written styles side by side: the plain dictionary form and the polite ます
 * form, each with its reading line.
 */
@Composable
fun WrittenCoupletCard(entity: VerbEntity, conj: VerbConjugation) {
    val p = dictPalette(LocalAppTheme.current)
    // The plain half uses the entry's reading directly. The polite form's reading comes from
    // formSpeech, which is given the polite form together with the dictionary form and reading.
    val politeReading = formSpeech(conj.politePresent, entity.infinitive, entity.reading)
    Row(
        Modifier.fillMaxWidth().padding(vertical = 10.dp).clip(RoundedCornerShape(10.dp))
            .background(p?.exampleBg ?: Color(0xFFF6EEFA)).padding(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Equal weights split the row width in half on either side of the 8 dp spacer.
        CoupletHalf(tr("plain", "простая"), conj.plainPresent, entity.reading, Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        CoupletHalf(tr("polite", "вежливая"), conj.politePresent, politeReading, Modifier.weight(1f))
    }
}

@Composable
private fun CoupletHalf(label: String, form: String, reading: String, modifier: Modifier) {
    val p = dictPalette(LocalAppTheme.current)
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = p?.cardText2 ?: Color(0xFF6E5C76), fontSize = 11.sp)
        // A tap passes the reading and the written form to JapaneseTts.speak.
        Text(form, color = p?.cardText ?: Color(0xFF241026), fontSize = 20.sp, fontWeight = FontWeight.Medium,
            modifier = Modifier.clickable { JapaneseTts.speak(reading, form) })
        // The reading line is left out when it equals the form, as for a verb written only in
        // kana.
        if (reading != form) Text(reading, color = p?.cardText2 ?: Color(0xFF6E5C76), fontSize = 12.sp)
    }
}

/** The affirmative and negative of one matrix row with the rule that forms them. */
@Composable
fun VerbFormCardPanel(form: MatrixRowData, jpFont: FontFamily, showProgress: Boolean) {
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        FormPair(tr("affirmative", "утвердительная"), form.affirmative, jpFont, false)
        // A blank negative drops the whole negative line rather than showing an empty one.
        if (form.negative.isNotBlank()) FormPair(tr("negative", "отрицательная"), form.negative, jpFont, true)
        // A non-null gap adds its FormGapNote under the pair, after a 6 dp spacer.
        form.gap?.let { Spacer(Modifier.height(6.dp)); FormGapNote(it) }
        if (form.description.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(form.description, color = DkTextSub, fontSize = 13.sp, lineHeight = 18.sp)
        }
    }
}

/** The te-form panel: the form, its negative and the verb's te/ta rule. */
@Composable
fun VerbTeFormCardPanel(form: MatrixRowData) {
    // Te-form panels always use the JpSerif font.
    VerbFormCardPanel(form, JpSerif, showProgress = false)
}

@Composable
private fun FormPair(label: String, form: String, jpFont: FontFamily, negative: Boolean) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        // The 0.4/0.6 weights keep labels and forms in aligned columns from one pair to the next.
        Text(label, color = DkTextSub, fontSize = 12.sp, modifier = Modifier.weight(0.4f))
        // Negatives get a fixed dark-red colour. A tap passes the written form as both arguments
        // to speak.
        Text(form, fontFamily = jpFont, fontSize = 22.sp, color = if (negative) Color(0xFF8B1A3A) else DkText,
            modifier = Modifier.weight(0.6f).clickable { JapaneseTts.speak(form, form) })
    }
}

/** Copies a ready question about the form (for an AI chat) to the clipboard. */
@Composable
fun GptPromptButton(row: MatrixRowData) {
    val clipboard = LocalClipboardManager.current
    val toast = LocalToaster.current
    // The prompt is built during composition from the row's affirmative and formJp, so the copied
    // question always names the row on screen.
    val prompt = tr(
        "Explain the Japanese form ${row.affirmative} (${row.formJp}): when it is used, with three example sentences.",
        "Объясни японскую форму ${row.affirmative} (${row.formJp}): когда она используется, с тремя примерами."
    )
    val copied = tr("Question copied", "Вопрос скопирован")
    // A tap puts the prompt on the clipboard, then passes the copied message to the LocalToaster
    // function.
    Text(
        tr("Ask an AI about this form", "Спросить ИИ об этой форме"),
        Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(10.dp))
            .border(1.dp, DkTextSub.copy(alpha = 0.4f), RoundedCornerShape(10.dp))
            .clickable { clipboard.setText(AnnotatedString(prompt)); toast(copied) }
            .padding(10.dp),
        color = DkTextSub, fontSize = 13.sp, textAlign = TextAlign.Center
    )
}

/** What the row's form is: plain or polite, with or without a negative, a gap. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MatrixFeatureChips(row: MatrixRowData) {
    // The chips always start with formJp and always hold exactly one of the has/no-negative chips,
    // so there are two to four. The core-form chip appears only when highlight is set, and the gap
    // chip only when gap is non-null.
    val chips = buildList {
        add(row.formJp)
        if (row.highlight) add(tr("core form", "основная форма"))
        add(if (row.negative.isNotBlank()) tr("has negative", "есть отрицание") else tr("no negative", "без отрицания"))
        if (row.gap != null) add(tr("not used with this verb", "у этого глагола не бывает"))
    }
    // Equal 6 dp gaps in both directions space wrapped chip lines the same as chips within a line.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        chips.forEach {
            Text(it, Modifier.clip(RoundedCornerShape(8.dp)).background(DkTextSub.copy(alpha = 0.12f))
                .padding(horizontal = 8.dp, vertical = 3.dp), color = DkTextSub, fontSize = 11.sp)
        }
    }
}

/** A theory text with example pairs (Japanese, translation). */
@Composable
fun VerbTranscript(
    title: String,
    subtitle: String?,
    description: String,
    linkTitle: String,
    links: List<Pair<String, String>>,
    examples: List<Pair<String, String>>,
    footnote: String,
) {
    val p = dictPalette(LocalAppTheme.current)
    // ink and sub are resolved once, so every Text below shares either the palette colours or the
    // MaterialTheme fallback.
    val ink = p?.cardText ?: MaterialTheme.colorScheme.onSurface
    val sub = p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(title, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Medium)
        subtitle?.let { Text(it, color = sub, fontSize = 13.sp) }
        Spacer(Modifier.height(8.dp))
        Text(description, color = ink, fontSize = 13.sp, lineHeight = 18.sp)
        Spacer(Modifier.height(10.dp))
        // The link heading is drawn even when links is empty.
        Text(linkTitle, color = sub, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        links.forEach { (jp, t) -> ExamplePairLine(jp, t) }
        // This spacer only separates a non-empty examples list from the links above it.
        if (examples.isNotEmpty()) Spacer(Modifier.height(8.dp))
        examples.forEach { (jp, t) -> ExamplePairLine(jp, t) }
        Spacer(Modifier.height(10.dp))
        Text(footnote, color = sub, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

@Composable
private fun ExamplePairLine(jp: String, translation: String) {
    val p = dictPalette(LocalAppTheme.current)
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
        // Each half takes half the width. Only the Japanese half is tappable, and it passes its
        // own text as both arguments to speak.
        Text(jp, Modifier.weight(0.5f).clickable { JapaneseTts.speak(jp, jp) },
            color = p?.cardText ?: Color(0xFF241026), fontSize = 14.sp)
        Text(translation, Modifier.weight(0.5f), color = p?.cardText2 ?: Color(0xFF6E5C76), fontSize = 13.sp)
    }
}

/** Pairs of the transitivity dialog: the transitive block's pairs are its links. */
internal val TrTheory.links: List<Pair<String, String>> get() = vt.examples

/** Examples of the transitivity dialog: the intransitive block's pairs. */
internal val TrTheory.examples: List<Pair<String, String>> get() = vi.examples

/** The transitive/intransitive theory of the verb card, in the UI language. */
@Composable
internal fun transitivityTheory(): TrTheory = TrTheory(
    intro = tr(
        "Japanese verbs often come in pairs: one takes an object with を (transitive), the other describes what happens by itself with が (intransitive).",
        "Японские глаголы часто образуют пары: один принимает объект с を (переходный), другой описывает то, что происходит само, с が (непереходный)."
    ),
    vt = TrTheoryBlock(
        title = tr("Transitive (他動詞)", "Переходный (他動詞)"),
        what = tr("Someone acts on an object.", "Кто-то действует на объект."),
        particle = tr("The object takes を.", "Объект отмечается を."),
        remember = tr("Many end in -す or -える.", "Многие оканчиваются на -す или -える."),
        examples = listOf(
            "ドアを開ける" to tr("to open the door", "открыть дверь"),
            "水を流す" to tr("to let the water flow", "пустить воду"),
            "電気を消す" to tr("to turn off the light", "выключить свет"),
        ),
        sample = "私はドアを開けた。",
    ),
    vi = TrTheoryBlock(
        title = tr("Intransitive (自動詞)", "Непереходный (自動詞)"),
        what = tr("The action happens by itself.", "Действие происходит само."),
        particle = tr("The subject takes が.", "Субъект отмечается が."),
        remember = tr("Many end in -る after あ-row (-まる, -がる) or in -う.", "Многие оканчиваются на -まる, -がる или -う."),
        examples = listOf(
            "ドアが開く" to tr("the door opens", "дверь открывается"),
            "水が流れる" to tr("water flows", "вода течёт"),
            "電気が消える" to tr("the light goes out", "свет гаснет"),
        ),
        sample = "ドアが開いた。",
    ),
)
