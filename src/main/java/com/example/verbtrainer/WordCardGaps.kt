/*
 * Matrix surfaces of the word cards and their dialogs: the verb matrix table, the adjective card's
 * matrix with its header, the full-matrix dialog and a tabbed theory popup with zoomable content.
 * Each matrix view keeps a remembered MatrixRowData? state that it hands to VerbMatrixContent or
 * AdjConjugationBody. The table and the adjective view forward a stored row through a
 * LaunchedEffect and then clear it, while the dialog shows the row's description instead. Each
 * matrix body runs under LocalFormSpeech, so its forms are spoken from the word's written form and
 * reading. The file also builds row data for the adjective complex-form buttons, kana/romaji form
 * tables and small palette and language helpers.
 */
package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.compose.BackHandler

/** The verb's full conjugation matrix (heads and rows); a tapped row goes to [onRowClick]. */
@Composable
fun FullMatrixTable(conj: VerbConjugation, onRowClick: (MatrixRowData) -> Unit) {
    // Row state shared with VerbMatrixContent. It holds a row only until the effect below forwards
    // it.
    val row = remember { mutableStateOf<MatrixRowData?>(null) }
    Column(Modifier.fillMaxWidth().padding(top = 4.dp)) {
        MatrixHeaderRow()
        // Each form spoken inside the matrix goes to formSpeech together with this verb's
        // infinitive and reading.
        CompositionLocalProvider(LocalFormSpeech provides { formSpeech(it, conj.entity.infinitive, conj.entity.reading) }) {
            VerbMatrixContent(conj, LocalStrings.current, row)
        }
    }
    // The effect is keyed on the row. It calls onRowClick once and then resets the state to null.
    // The reset lets a later tap on an equal row change the state again, because setting an equal
    // value does not count as a change.
    row.value?.let { r -> LaunchedEffect(r) { onRowClick(r); row.value = null } }
}

/**
 * The adjective card's matrix: the type line with the theory button ([onInfoClick]), the heads
 * and the rows; a tapped row goes to [onFormClick].
 */
@Composable
fun AdjectiveMatrixSections(
    conjugation: AdjectiveConjugation,
    strings: Strings,
    onFormClick: (MatrixRowData) -> Unit,
    onInfoClick: () -> Unit,
    rowHeight: Dp,
    modifier: Modifier = Modifier,
) {
    val row = remember { mutableStateOf<MatrixRowData?>(null) }
    val e = conjugation.entity
    Column(modifier) {
        // The header row takes its fixed height from the caller. The kanji column takes whatever
        // width the type label and info icon leave.
        Row(Modifier.fillMaxWidth().height(rowHeight), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(e.kanji, fontSize = 26.sp, fontWeight = FontWeight.Medium,
                    color = dictPalette(LocalAppTheme.current)?.cardText ?: MaterialTheme.colorScheme.onSurface)
            }
            Text(conjugation.typeLabel, fontSize = 13.sp, color = popAccent())
            Icon(Icons.Outlined.Info, strings.adjInfoTitle, tint = popAccent(),
                modifier = Modifier.padding(start = 6.dp).size(22.dp).clickable { onInfoClick() })
        }
        // Same fallback as the verb card: the UI language's translation first, the other one when
        // it is blank.
        val tr = if (strings.lang == AppLanguage.RU) e.translationRu.ifBlank { e.translationEn } else e.translationEn.ifBlank { e.translationRu }
        // The reading appears only when it differs from the kanji, so a kana-only adjective gets
        // no repeated line.
        if (e.reading != e.kanji) Text(e.reading, fontSize = 14.sp, color = popSec())
        if (tr.isNotBlank()) Text(tr, fontSize = BODY_TS.sp, color = popVal())
        Spacer(Modifier.height(8.dp))
        MatrixHeaderRow()
        // Adjective forms are spoken through formSpeech with the kanji and reading, where verbs
        // pass their infinitive.
        CompositionLocalProvider(LocalFormSpeech provides { formSpeech(it, e.kanji, e.reading) }) {
            AdjConjugationBody(conjugation, row)
        }
    }
    // Same hand-off as FullMatrixTable: onFormClick receives the row once, then the state is
    // cleared.
    row.value?.let { r -> LaunchedEffect(r) { onFormClick(r); row.value = null } }
}

/** A button of the adjective card's complex forms; hands its [label] to [onClick]. */
@Composable
fun ComplexFormButton(label: String, modifier: Modifier, onClick: (String) -> Unit) {
    // The button fills the height its parent allows, and the label is kept to one line.
    OutlinedButton(
        onClick = { onClick(label) },
        modifier = modifier.fillMaxHeight(),
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 4.dp)
    ) { Text(label, style = MaterialTheme.typography.labelSmall, maxLines = 1, textAlign = TextAlign.Center) }
}

// The complex-form buttons open the form popup on the general form (its key picks the popup's
// texts in AdjFormPopupContent); the label stays the button's.
fun adjKuData(label: String, s: Strings) = MatrixRowData(label, "adj_adverb", "", "", s.adjInfoKute)
fun adjTeData(label: String, s: Strings) = MatrixRowData(label, "adj_te", "", "", s.adjInfoTe)
fun adjTaData(label: String, s: Strings) = MatrixRowData(label, "adj_past", "", "", s.adjInfoPast)
/**
 * Ba, tara and nara share the adj_cond key, so they open the same popup and differ only in the
 * info text they carry.
 */
fun adjBaData(label: String, s: Strings) = MatrixRowData(label, "adj_cond", "", "", s.adjInfoBa)
fun adjTaraData(label: String, s: Strings) = MatrixRowData(label, "adj_cond", "", "", s.adjInfoTara)
fun adjNaraData(label: String, s: Strings) = MatrixRowData(label, "adj_cond", "", "", s.adjInfoNara)
fun adjYoriData(label: String, s: Strings) = MatrixRowData(label, "adj_yori", "", "", s.adjInfoCompounds)
/**
 * The naru button carries adjInfoAdverbAddedDesc as its info text.
 */
fun adjNaruData(label: String, s: Strings) = MatrixRowData(label, "adj_naru", "", "", s.adjInfoAdverbAddedDesc)

/** One form of an adjective: written, kana and romaji. */
data class AdjForm(val kanji: String, val kana: String, val romaji: String)

/** The N5 table's forms of an adjective. */
data class AdjAllForms(
    val dict: AdjForm,
    val neg: AdjForm,
    val past: AdjForm,
    val pastNeg: AdjForm,
    val conditional: AdjForm,
    val conditionalNeg: AdjForm,
    val adverbial: AdjForm,
)

private fun AdjectiveConjugation.form(text: String): AdjForm {
    // The kana comes from formSpeech (given the form and the entry's kanji and reading), and the
    // romaji is converted from that kana, so the two always agree.
    val kana = formSpeech(text, entity.kanji, entity.reading)
    return AdjForm(text, kana, CsvImporter.hiraganaToRomaji(kana))
}

/**
 * Because this is a getter, each access rebuilds all seven forms from the conjugation.
 */
val AdjectiveConjugation.allForms: AdjAllForms
    get() = AdjAllForms(
        dict = form(presentAffirmative),
        neg = form(presentNegative),
        past = form(pastAffirmative),
        pastNeg = form(pastNegative),
        conditional = form(conditionalBa),
        // 高くない → 高くなければ, 静かではない → 静かではなければ
        conditionalNeg = form(presentNegative.removeSuffix("い") + "ければ"),
        adverbial = form(adverbForm),
    )

/** Examples of the adverbial form before a verb. */
fun AdjectiveConjugation.conjugateAdverbial(s: Strings): List<Pair<String, String>> {
    // Each example appends a verb to adverbForm, so an adverb form 高く gives 高くなる, 高くする and 高く書く.
    // The second value is a fixed English or Russian gloss.
    val adv = adverbForm
    val ru = s.lang == AppLanguage.RU
    return listOf(
        adv + "なる" to if (ru) "стать …" else "to become …",
        adv + "する" to if (ru) "сделать …" else "to make …",
        adv + "書く" to if (ru) "писать …" else "to write …ly",
    )
}

/** Main colours the adjective card reads from the palette. */
val DictPalette.primary: Color get() = cardScheme.primary
/**
 * buttonGreen reads the tertiary slot of cardScheme, and conjLabel reads the palette's bandText.
 */
val DictPalette.buttonGreen: Color get() = cardScheme.tertiary
val DictPalette.conjLabel: Color get() = bandText

@Composable
fun isRussianUI(): Boolean = LocalStrings.current.lang == AppLanguage.RU

/** An HTML theory text in the popup. */
@Composable
fun popupZoomContent(html: String, scope: ColumnScope, isRu: Boolean) {
    // The HTML is parsed into an AnnotatedString on each composition and drawn across the full
    // width.
    Text(AnnotatedString.fromHtml(html), color = popBody(), fontSize = 13.sp, lineHeight = 18.sp,
        modifier = Modifier.fillMaxWidth())
}

/**
 * A theory popup with tabs: [tabTitles] name the tabs, [sections] hold each tab's sections
 * ("Heading:\n\tbody"; a section without a body is a heading).
 */
@Composable
fun SegmentedTheoryPopup(
    title: String,
    onDismiss: () -> Unit,
    tabTitles: List<String>,
    sections: List<List<String>>,
) {
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
        val tab = remember { mutableStateOf(0) }
        // zoomed is set through the callback given to ZoomablePopupContent below.
        val zoomed = remember { mutableStateOf(false) }
        val reset = remember { mutableStateOf(0) }
        // While the content is zoomed, Back increments reset instead of closing the dialog. The
        // handler is disabled otherwise.
        BackHandler(enabled = zoomed.value) { reset.value++ }
        // The card is capped at 95% of the width and 90% of the screen height.
        val screenHeight = LocalConfiguration.current.screenHeightDp.dp
        Card(
            modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = screenHeight * 0.9f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = popBg()),
            elevation = CardDefaults.cardElevation(0.dp),
            border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED)),
        ) {
            Box(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth()) {
                    // The 36 dp end padding leaves room for the close icon drawn over the
                    // top-right corner.
                    Text(title, Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp),
                        color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                    TabRow(selectedTabIndex = tab.value, containerColor = popBg(), contentColor = popAccent()) {
                        tabTitles.forEachIndexed { i, t ->
                            Tab(selected = tab.value == i, onClick = { tab.value = i }, text = { Text(t, fontSize = 13.sp) })
                        }
                    }
                    // The key combines reset and tab, so tab 2 after three Back presses gives
                    // 2003, and both a Back press and a tab switch produce a new key. weight with
                    // fill = false lets the content take the remaining capped height without being
                    // stretched to fill it.
                    ZoomablePopupContent(reset.value + tab.value * 1000, { zoomed.value = it }, Modifier.weight(1f, fill = false)) {
                        // getOrNull means a tab without a section list draws nothing instead of
                        // throwing.
                        sections.getOrNull(tab.value).orEmpty().forEach { sec ->
                            val head = sec.substringBefore(":\n", sec).trim()
                            val body = if (sec.contains(":\n")) sec.substringAfter(":\n").trim() else ""
                            Spacer(Modifier.height(8.dp))
                            Text(head, color = popTitle(), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                            if (body.isNotEmpty()) Text(body, color = popBody(), fontSize = 13.sp, lineHeight = 18.sp)
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                }
                // The close icon sits over the column inside the Box and calls the dialog's
                // dismiss rather than onDismiss directly.
                Icon(Icons.Filled.Clear, tr("Close", "Закрыть"), tint = popIntro(),
                    modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp).clickable { dismiss() })
            }
        }
    }
}

/**
 * The verb's whole conjugation matrix in its own dialog; [speech] turns a form of the verb into
 * the text spoken for it. Nothing is shown without a [conjugation].
 */
@Composable
fun FormDetailDialog(
    conjugation: VerbConjugation?,
    speech: (VerbConjugation, String) -> String,
    onDismiss: () -> Unit,
) {
    // A null conjugation returns before any state or dialog is created.
    val c = conjugation ?: return
    val row = remember { mutableStateOf<MatrixRowData?>(null) }
    AnimatedCardDialog(onDismiss = onDismiss) {
        val screenHeight = LocalConfiguration.current.screenHeightDp.dp
        Card(
            modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = screenHeight * 0.9f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = popBg()),
        ) {
            Column(Modifier.fillMaxWidth().padding(12.dp)) {
                Text(c.entity.infinitive, color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(6.dp))
                MatrixHeaderRow()
                // The caller's speech function receives this conjugation together with each spoken
                // form.
                CompositionLocalProvider(LocalFormSpeech provides { speech(c, it) }) {
                    VerbMatrixContent(c, LocalStrings.current, row)
                }
                // A tapped row is not forwarded here. Its description appears under the matrix and
                // stays until another row replaces it.
                row.value?.let { r -> Text(r.description, color = popBody(), fontSize = 13.sp, lineHeight = 18.sp,
                    modifier = Modifier.padding(top = 8.dp)) }
            }
        }
    }
}
