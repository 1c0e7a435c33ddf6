package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Full conjugation card for one adjective. It has a form matrix, buttons for complex forms, a
 * collapsible N5 table and an adverb panel. Theory, form and suggestion popups layer over the
 * card.
 */
@Composable
fun AdjectiveCardDialog(conj: AdjectiveConjugation, vm: QuizViewModel, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    val entity = conj.entity
    val cs = MaterialTheme.colorScheme
    val dvKanaColor = cs.outline.copy(alpha = 0.3f)
    val dvRomajiColor = cs.surfaceVariant
    val copyAdjToClipboard = rememberCopy()

    var showTheory    by remember { mutableStateOf(false) }
    // A non-null value opens AdjFormPopup, and setting it back to null closes it. Every form
    // button and matrix cell writes here.
    var formData      by remember { mutableStateOf<MatrixRowData?>(null) }
    var showSuggest   by remember { mutableStateOf(false) }

    // Composed before the card so it can open on top of it. showSuggest is cleared on dismiss.
    if (showSuggest) {
        // The Russian translation is passed only when the UI language is Russian; otherwise an
        // empty string goes in. The English translation is always passed.
        SuggestWordDialog(
            vm = vm,
            kanji = entity.kanji,
            reading = entity.reading,
            translation = if (strings.lang == AppLanguage.RU) entity.translationRu else "",
            translationEn = entity.translationEn,
            onDismiss = { showSuggest = false }
        )
    }

    val isIAdj = isInflectingAdjType(entity.type)

    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    // Card height depends on type. Inflecting adjectives always take 90% of the screen height,
    // which fits their fixed button set. Other types shrink to their content but stop at 90% of
    // screenHeight.
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
        Card(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .then(if (isIAdj) Modifier.fillMaxHeight(0.9f) else Modifier.heightIn(max = 0.9f * screenHeight)),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = dictPalette(LocalAppTheme.current)?.cardBg ?: Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.cardBorder ?: Color(0xFFF5F4ED))
        ) {
        // Suggest word — открывается поверх этого диалога
            SuggestScaffold({ showSuggest = true }) {
                val strings = LocalStrings.current
                val copyAdjToClipboard = rememberCopy()
                val scrollState = rememberScrollState()
                // N5 cheat-sheet (collapsible)
                var showN5 by remember { mutableStateOf(false) }
                val data = conj.allForms
                // Index positions in this list drive the divider and separator logic below, so
                // order matters. There are seven entries, indices 0 to 6, with the adverb last.
                val formList = listOf(
                    strings.adjDictForm to data.dict,
                    strings.adjNegative to data.neg,
                    strings.adjPastAffirm to data.past,
                    strings.adjPastNeg to data.pastNeg,
                    strings.adjConditional to data.conditional,
                    strings.adjConditionalNeg to data.conditionalNeg,
                    strings.adjAdverb to data.adverbial
                )

                // Фиксированная высота строки
                val rowHeight = 46.dp

                // The outer column fills the card height only for inflecting types. The inner
                // weight(1f) column then scrolls and keeps the bottom divider pinned below it.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .then(if (isIAdj) Modifier.fillMaxHeight() else Modifier)
                ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(scrollState)
                        .padding(horizontal = 20.dp, vertical = 8.dp)
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        AdjectiveMatrixSections(
                            conjugation = conj,
                            strings = strings,
                            onFormClick = { formData = it },
                            onInfoClick = { showTheory = true },
                            rowHeight = rowHeight,
                            modifier = Modifier.fillMaxWidth()
                        )

                        Spacer(Modifier.height(8.dp))

                        // Кнопки — одинаковая ширина
                        // Row 1: сложные формы
                        val btnM = Modifier.weight(1f).fillMaxHeight()
                        Row(
                            modifier = Modifier.fillMaxWidth().height(rowHeight),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            OutlinedButton(
                                onClick = { showN5 = !showN5 },
                                modifier = btnM,
                                shape = RoundedCornerShape(12.dp),
                                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 4.dp)
                            ) { Text(strings.adjN5Table, style = MaterialTheme.typography.labelSmall, maxLines = 1, textAlign = TextAlign.Center) }
                            // The く button exists only for inflecting adjectives.
                            if (isIAdj) ComplexFormButton("く (±)", btnM) { formData = adjKuData(it, strings) }
                            ComplexFormButton("て", btnM) { formData = adjTeData(it, strings) }
                            ComplexFormButton("た", btnM) { formData = adjTaData(it, strings) }
                        }
                        // Row 2 (i-adj) или Row 2+3 (na/noun)
                        if (isIAdj) {
                            Row(
                                modifier = Modifier.fillMaxWidth().height(rowHeight),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                ComplexFormButton("ば", btnM) { formData = adjBaData(it, strings) }
                                ComplexFormButton("たら", btnM) { formData = adjTaraData(it, strings) }
                                ComplexFormButton("なら", btnM) { formData = adjNaraData(it, strings) }
                            }
                        } else {
                            // Non-inflecting types get the same ば/たら/なら row as the inflecting
                            // branch, plus an extra より/なる row.
                            Row(
                                modifier = Modifier.fillMaxWidth().height(rowHeight),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                ComplexFormButton("ば", btnM) { formData = adjBaData(it, strings) }
                                ComplexFormButton("たら", btnM) { formData = adjTaraData(it, strings) }
                                ComplexFormButton("なら", btnM) { formData = adjNaraData(it, strings) }
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth().height(rowHeight),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                ComplexFormButton("より", btnM) { formData = adjYoriData(it, strings) }
                                ComplexFormButton("なる", btnM) { formData = adjNaruData(it, strings) }
                            }
                        }
                        // Кнопка adv — отдельная строка
                        Row(
                            modifier = Modifier.fillMaxWidth().height(rowHeight),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // As the only weighted child in its row, this button fills the full
                            // width whatever the weight value.
                            val btnAdv = Modifier.weight(3f)
                            // The adverb panel reuses the form popup, filled from the adverbial
                            // form with examples from conjugateAdverbial.
                            OutlinedButton(
                                onClick = {
                                    formData = MatrixRowData(
                                        label = strings.adjAdvPanelTitle,
                                        kanji = conj.allForms.adverbial.kanji,
                                        kana = conj.allForms.adverbial.kana,
                                        romaji = conj.allForms.adverbial.romaji,
                                        translation = strings.adjAdvPanelHint,
                                        examples = conj.conjugateAdverbial(strings)
                                    )
                                },
                                modifier = btnAdv.fillMaxHeight(),
                                shape = RoundedCornerShape(12.dp),
                                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp)
                            ) { Text(strings.adjAdvPanelTitle, style = MaterialTheme.typography.labelSmall, maxLines = 1) }
                        }

                        // The N5 table is collapsed by default and toggled by the first button in
                        // the top row.
                        if (showN5) {
                            Spacer(Modifier.height(6.dp))
                            val hColor = dictPalette()?.primary ?: MaterialTheme.colorScheme.primary
                            val sep = hColor.copy(alpha = 0.4f)
                            val dashe = hColor.copy(alpha = 0.3f)
                            Column(Modifier.fillMaxWidth()) {
                                formList.forEachIndexed { i, (label, forms) ->
                                    Row(Modifier.fillMaxWidth().height(rowHeight).then(if (i < formList.size - 1) Modifier.padding(bottom = 1.dp) else Modifier), verticalAlignment = Alignment.CenterVertically) {
                                        Text(label, style = MaterialTheme.typography.labelSmall, color = dictPalette()?.conjLabel ?: Color(0xFFFF9500), fontWeight = FontWeight.Bold, maxLines=1, modifier = Modifier.weight(1f))
                                        // The separator is solid only when a next row exists and
                                        // its label is neither the adverb nor the
                                        // adjective-position label. In this list that makes rows 5
                                        // and 6 faint, because row 5 is followed by the adverb row
                                        // and row 6 has no next row. Labels are compared by
                                        // displayed text, so two forms sharing a label string
                                        // would share a style.
                                        Box(Modifier.fillMaxHeight().width(1.dp).background(if (formList.getOrNull(i+1)?.let{it.first != strings.adjAdjectivePosition && it.first != strings.adjAdverb} == true) hColor else dashe))
                                        // The empty onClick exists only so combinedClickable
                                        // accepts a long press, which copies the cell text.
                                        // minLines and maxLines of 2 keep all cells the same
                                        // height inside the fixed 46dp row, and longer text is cut
                                        // with an ellipsis.
                                        Text(forms.kanji, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, minLines=2, maxLines=2, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).combinedClickable(onClick = {}, onLongClick = { copyAdjToClipboard(forms.kanji) }).padding(horizontal=2.dp))
                                        Box(Modifier.fillMaxHeight().width(1.dp).background(if (formList.getOrNull(i+1)?.let{it.first != strings.adjAdjectivePosition && it.first != strings.adjAdverb} == true) hColor else dashe))
                                        Text(forms.kana, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Light, textAlign = TextAlign.Center, minLines=2, maxLines=2, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).combinedClickable(onClick = {}, onLongClick = { copyAdjToClipboard(forms.kana) }).padding(horizontal=2.dp))
                                        Box(Modifier.fillMaxHeight().width(1.dp).background(if (formList.getOrNull(i+1)?.let{it.first != strings.adjAdjectivePosition && it.first != strings.adjAdverb} == true) hColor else dashe))
                                        Text(forms.romaji, style = MaterialTheme.typography.bodySmall, color = dictPalette()?.buttonGreen ?: Color(0xFF30D158), fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center, minLines=2, maxLines=2, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).combinedClickable(onClick = {}, onLongClick = { copyAdjToClipboard(forms.romaji) }).padding(horizontal=2.dp))
                                    }
                                    // Solid dividers after indices 1, 3 and 5 group the list into
                                    // dict/negative, past/past-negative and
                                    // conditional/conditional-negative pairs, with the adverb row
                                    // alone at the end. Any reorder of formList has to move these
                                    // indices too. The last row gets no line at all.
                                    if (i == 1 || i == 3 || i == 5) HorizontalDivider(color = sep, thickness = 0.5.dp)
                                    else if (i < formList.size - 1) Box(Modifier.fillMaxWidth().height(1.dp).padding(vertical=0.dp).background(dashe))
                                }
                            }
                        }
                    }
                }

                    // Divider
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f), thickness = 0.5.dp)
                }
            }
        }
    }

        // Theory popup — поверх диалога
        if (showTheory) {
            // Composed after the card dialog so it is drawn over it. The form popup below follows
            // the same rule.
            AdjConjTheoryDialog(
                type = entity.type,
                onDismiss = { showTheory = false }
            )
        }

        // Popup с конкретной формой
        formData?.let { data ->
            AdjFormPopup(
                data = data,
                type = entity.type,
                onDismiss = { formData = null }
            )
        }

}

/**
 * Shows one conjugated form with copy support and optional example sentences, titled by adjective
 * type.
 */
@Composable
private fun AdjFormPopup(
    data: MatrixRowData,
    type: String,
    onDismiss: () -> Unit
) {
    val strings = LocalStrings.current
    val copyToClipboard = rememberCopy()

    // Any type code not listed here, including "adv", gets the noun label.
    val verbLabel = when (type) {
        "i" -> "i-adj"
        "na" -> "na-adj"
        "pn" -> strings.posPronoun
        "d" -> strings.posDemonstrative
        else -> strings.adjNoun
    }
    // Adverb popups show the type label followed by the adverb word. Every other popup puts the
    // row label in parentheses after the type label.
    val titleText = if (type == "adv") {
        "$verbLabel ${strings.adjAdverb}"
    } else {
        "$verbLabel (${data.label.replace("く", "く").replace("て", "て")})"
    }

    // confirmButton is left empty, so the dialog closes only through the close button or an
    // outside dismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        title = {
            Text(
                titleText,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // Общий FormPopupDictionary
                FormPopupDictionary(
                    form = KanaForm(data.kanji, data.kana, data.romaji),
                    kanjiTranslation = null,
                    copyToClipboard = copyToClipboard
                )
                Spacer(Modifier.height(8.dp))
                // Примеры
                if (data.examples.isNotEmpty()) {
                    HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                    Spacer(Modifier.height(6.dp))
                    data.examples.forEach { example ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Text(
                                "•",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.outline
                            )
                            Text(
                                example,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurface,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(strings.closeLabel) }
        }
    )
}

/**
 * Two-tab theory popup. The first tab's sections depend on whether the type inflects, and the
 * second tab covers adverbs.
 */
@Composable
fun AdjConjTheoryDialog(
    type: String,
    onDismiss: () -> Unit
) {
    val strings = LocalStrings.current

    // The second tab is joined into one string and then split on blank lines, so each heading and
    // its description become one section. The first piece is the title with an empty body. A
    // localized string that itself contains a blank line would split into extra sections.
    // tabTitles and sections must stay the same length, two here.
    SegmentedTheoryPopup(
        title = strings.adjInfoTitle,
        onDismiss = onDismiss,
        tabTitles = listOf(strings.adjInfoTabAdj, strings.adjInfoTabAdv),
        sections = listOf(
            if (isInflectingAdjType(type))
                listOf(
                    strings.adjInfoIFormsTitle,
                    strings.adjInfoAdverb,
                    strings.adjInfoCopula,
                    strings.adjInfoNegative,
                    strings.adjInfoRentai,
                    strings.adjInfoNoun,
                    strings.adjInfoPast,
                    strings.adjInfoPastNeg,
                    strings.adjInfoTe,
                    strings.adjInfoKute,
                    strings.adjInfoBa,
                    strings.adjInfoTara,
                    strings.adjInfoNara,
                    strings.adjInfoConjunctive
                )
            else
                listOf(
                    strings.adjInfoIForms,
                    strings.adjInfoAdverb,
                    strings.adjInfoCopula,
                    strings.adjInfoNegative,
                    strings.adjInfoRentai,
                    strings.adjInfoName,
                    strings.adjInfoNaManner,
                    strings.adjInfoNaNagara,
                    strings.adjInfoSuu,
                    strings.adjInfoTeSoukan,
                    strings.adjInfoTeNode,
                    strings.adjInfoCompounds
                ),
            (strings.adjInfoAdverbTitle + ":\n\t\n\n" +
                strings.adjInfoAdverbAdded + ":\n\t" + strings.adjInfoAdverbAddedDesc + "\n\n" +
                strings.adjInfoLots + ":\n\t" + strings.adjInfoLotsDesc + "\n\n" +
                strings.adjInfoWithLikeWords + ":\n\t" + strings.adjInfoWithLikeWordsDesc + "\n\n" +
                strings.adjInfoWithAtto + ":\n\t" + strings.adjInfoWithAttoDesc + "\n\n" +
                strings.adjInfoWithUsually + ":\n\t" + strings.adjInfoWithUsuallyDesc + "\n\n" +
                strings.adjInfoSpecial + ":\n\t" + strings.adjInfoSpecialDesc).split("\n\n")
        )
    )
}
