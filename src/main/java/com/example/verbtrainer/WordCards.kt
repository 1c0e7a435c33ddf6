/*
 * Builds the Compose dialogs that a word card opens for nouns, adjectives and verbs, and the
 * popups stacked over them for a single conjugation form, transitivity theory and verb group
 * theory. Each card dialog holds its own remembered state, chiefly a nullable selected
 * MatrixRowData and a few boolean flags. A tap on a matrix row, badge or button writes that state,
 * which makes the dialog composable also emit a popup, and dismissing the popup writes the state
 * back to null or false. Most popups pair a BackHandler, enabled only while ZoomablePopupContent
 * reports zoom, with a counter passed back into ZoomablePopupContent, so Back acts on the zoomed
 * content before it closes anything. Shared colour helpers read the current theme's dictPalette
 * with fixed fallbacks, and splitGroupTheory cuts the localized group text into an intro and
 * per-group sections.
 */
package com.example.verbtrainer

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.times
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import kotlin.Pair
import kotlin.text.Regex
import kotlinx.coroutines.launch

/**
 * Dialog properties for a dialog that sizes itself and draws edge to edge. usePlatformDefaultWidth
 * = false drops the platform's default dialog width so the content's own fillMaxWidth fractions
 * decide the width, and decorFitsSystemWindows = false lets the dialog window extend under the
 * system bars, so its content must handle insets itself.
 */
val FullScreenDialogProps = DialogProperties(
    usePlatformDefaultWidth = false,
    decorFitsSystemWindows = false
)

/**
 * Sets the dialog window's status and navigation bar icon style to suit the given background. A
 * light background asks for light-appearance bars, so the system draws dark icons on them, and a
 * dark background asks for the reverse.
 */
@Composable
internal fun DialogSystemBarIcons(
    bg: Color,
) {
    // The current view is needed twice: its parent gives the dialog window, and the insets
    // controller is looked up for that window and view.
    val view = LocalView.current
    // Родитель view реализует DialogWindowProvider только внутри диалога
    val dialogWindow = (view.parent as? DialogWindowProvider)?.window
    // Luminance runs from 0 for black to 1 for white, so Color.White gives 1.0 and counts as
    // light, while any colour at 0.5 or below counts as dark.
    val isLight = bg.luminance() > 0.5f
    // Keyed on the window and the light flag, so the effect runs again when the dialog gets a
    // window or the background moves across the 0.5 threshold, and not on every recomposition.
    DisposableEffect(dialogWindow, isLight) {
        // Outside a dialog dialogWindow is null, so the whole block is skipped and the call
        // changes nothing.
        dialogWindow?.let {
            val controller = WindowCompat.getInsetsController(it, view)
            controller?.isAppearanceLightStatusBars = isLight
            controller?.isAppearanceLightNavigationBars = isLight
        }
        // Nothing is undone on dispose, so the icon style that was last set stays on the window
        // after this composable leaves.
        onDispose {}
    }
}

/**
 * Noun word card. A noun whose subtype is "na" is also conjugated as a な-adjective, and its card
 * shows the adjective matrix. The suggest, form and theory popups are driven by three local states
 * that the card body and header row write.
 */
@Composable
fun NounCardDialog(
    noun: NounEntity,
    vm: QuizViewModel,
    onDismiss: () -> Unit
) {
    val L = LocalStrings.current
    // Set by the suggest envelope in SuggestScaffold and cleared by the suggest dialog's own
    // dismiss.
    val showSuggest = remember { mutableStateOf(false) }

    if (showSuggest.value) {
        SuggestWordDialog(
            vm        = vm,
            word      = noun.kanji,
            reading   = noun.reading,
            ru        = if (L.lang == AppLanguage.RU) noun.translationRu else "",
            en        = noun.translationEn,
            onDismiss    = { showSuggest.value = false }
        )
    }

    // An exact, case-sensitive match on "na". Any other subtype, including blank, gives no
    // conjugation matrix and no adjective capsule.
    val isNa = noun.subtype == "na"
    // Спряжение na-прилагательного — только для существительных с subtype "na".
    val adjComp = remember(noun.kanji, noun.reading, isNa) {
        // The remember keys are kanji, reading and isNa, so the conjugation is rebuilt only when
        // one of these changes. A noun that differs only in its translations or level reuses the
        // earlier result.
        if (isNa)
            // The noun's fields are copied into an AdjectiveEntity with type "na", so
            // AdjectiveGenerator treats the noun like any other な-adjective.
            AdjectiveGenerator.conjugate(AdjectiveEntity(
                kanji = noun.kanji, reading = noun.reading,
                type = "na", jlptLevel = noun.jlptLevel,
                translationRu = noun.translationRu, translationEn = noun.translationEn
            ))
        else null
    }
    // The matrix row picked in the card body. Null means no form popup is open.
    val conurationState = remember { mutableStateOf<MatrixRowData?>(null) }
    // Opened by the adjective capsule in the header row, which receives this state as isOpen.
    val showTheory = remember { mutableStateOf(false) }

    val config = LocalConfiguration.current
    // Screen height in dp. The card is capped at 90% of it, so an 800dp screen gives at most 720dp
    // and the body scrolls beyond that.
    val dialogHeight = config.screenHeightDp.dp

    // AnimatedCardDialog passes in a dismiss lambda. The body's close control gets that lambda
    // rather than onDismiss, so closing goes through the dialog wrapper.
    AnimatedCardDialog(onDismiss) { dismiss ->
        Card(
            modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = dialogHeight * 0.9f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = dictPalette(LocalAppTheme.current)?.cardBg ?: Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.cardBorder ?: Color(0xFFF5F4ED))
        ) {
            // SuggestScaffold's callback only raises the flag. SuggestWordDialog is composed by
            // the check at the top of this function.
            SuggestScaffold(
                onOpenForm = { showSuggest.value = true }
            ) {
                // The body's parameters are named differently from these locals: isNa arrives as
                // dark, showTheory as showPopup, and the form-row state as showConjugationPopup.
                nounCardDialogBody(noun, vm, dismiss, adjComp, isNa, showTheory, conurationState)
            }
        }
    }

    // The form popup is emitted after the card dialog. Its adjective type is fixed to "na", since
    // only na-subtype nouns reach the matrix, and dismissing it clears the selected row.
    conurationState.value?.let { data -> AdjFormPopup(data, "na") { conurationState.value = null } }
    // The theory popup is fixed to the な type and closes by clearing its flag.
    if (showTheory.value) AdjConjTheoryDialog("na") { showTheory.value = false }
}

// Scrollable body of the noun card dialog: header, optional na-adjective
// conjugation matrix, example sentence, particle reference line and the
// onomatopoeia section.
@Composable
private fun nounCardDialogBody(
    entity: NounEntity,
    model: QuizViewModel,
    onClose: () -> Unit,
    conjugation: AdjectiveConjugation?,
    dark: Boolean,
    showPopup: MutableState<Boolean>,
    showConjugationPopup: MutableState<MatrixRowData?>,
) {
    // The 16dp horizontal padding here is matched by the bleedHorizontal(16.dp) on the adjective
    // matrix below. If this padding changes, the matrix no longer spans the card's full width.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp)
    ) {
        // A blank stored romaji is replaced by converting the reading with CsvImporter. A kanji
        // tap in the header opens that kanji's card through the view model.
        CardHeader(
            entity.kanji,
            entity.reading,
            entity.romaji.ifBlank { CsvImporter.hiraganaToRomaji(entity.reading) },
            entity.translationRu,
            entity.translationEn,
            onClose,
            { model.openKanjiCard(it) },
            entity.jlptLevel,
            entity.pitchAccent,
            model.showPitchAccent,
            entity.freqRank,
            vm = model,
        ) {
            // The header's trailing content: badges, speaker and favourite star.
            NounCardRow(entity, model, dark, showPopup)
        }

        // Nouns that also work as な-adjectives get their conjugation matrix.
        conjugation?.let { conj ->
            Spacer(Modifier.height(12.dp))
            // A bilingual label chosen by tr, shown only when the noun has a conjugation.
            Text(
                tr("Also a \u306a-adjective", "\u0422\u0430\u043a\u0436\u0435 \u306a-\u043f\u0440\u0438\u043b\u0430\u0433\u0430\u0442\u0435\u043b\u044c\u043d\u043e\u0435"),
                color = LocalMenuStyle.current.accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(4.dp))
            // The bleed cancels the column's 16dp side padding, so the header row and matrix rows
            // run from edge to edge of the card while the rest of the body stays inset.
            Column(Modifier.bleedHorizontal(16.dp)) {
                MatrixHeaderRow()
                // Rows in the matrix read LocalFormSpeech to voice a form. The lambda adds the
                // noun's kanji and reading to each form text through formSpeechFor.
                CompositionLocalProvider(LocalFormSpeech provides { formSpeechFor(entity, it) }) {
                    AdjConjugationBody(conj, showConjugationPopup)
                }
            }
        }

        // A null, empty or whitespace-only example sentence shows no block and no spacer.
        entity.exampleSentence?.takeIf { it.isNotBlank() }?.let { sentence ->
            Spacer(Modifier.height(12.dp))
            Column {
                ExampleBlock(
                    sentence,
                    entity.exampleTranslationRu,
                    entity.exampleTranslationEn,
                    entity.exampleFuri,
                    model,
                )
            }
        }

        // The particle line and its spacer appear only when particleArticleFor finds an article
        // for the noun's kanji. A tap asks the view model to open that article.
        particleArticleFor(entity.kanji)?.let { particle ->
            Spacer(Modifier.height(10.dp))
            ParticleRefLine(particle) { model.openParticleArticle(it) }
        }

        // OnoCardSection is always called with the noun's kanji, and any content it shows comes
        // after the particle line.
        OnoCardSection(model, entity.kanji, Modifier.padding(top = 12.dp))
        Spacer(Modifier.height(14.dp))
    }
}

/**
 * Header row for a noun card. The badges wrap on the left, and the speaker, suggest envelope and
 * favourite star sit at fixed width on the right. isEichigoOn swaps the plain "Adjective" badge
 * for a clickable adjective capsule that opens the theory popup through isOpen.
 */
@Composable
fun NounCardRow(entity: NounEntity, model: QuizViewModel, isEichigoOn: Boolean, isOpen: MutableState<Boolean>) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // weight(1f) gives the FlowRow all width left after the fixed icons, so the badges wrap
        // instead of pushing the icons off the row.
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Up to two distinct part-of-speech badges; the plain "Adjective"
            // badge is left out when the adjective capsule is shown instead.
            entity.pos
                .split(" ")
                .filter { it.isNotBlank() }
                .map { posDisplay(it) }
                .filter { it.isNotBlank() && !(isEichigoOn && it == "Adjective") }
                .distinct()
                .take(2)
                .forEach { PosBadge(it, false, true) }

            // Shown only for nouns that conjugate as な-adjectives. A tap sets isOpen, which
            // NounCardDialog backs with its showTheory flag.
            if (isEichigoOn) {
                CardPosCapsule("Adjective", "\u306a", onClick = { isOpen.value = true })
            }
            // The level badge always follows the part-of-speech badges and capsule, before any
            // word tag badges.
            LevelBadge(entity.jlptLevel)
            // Keigo and abbreviation taps don't open anything here. They store the noun's kanji in
            // view-model request fields, and whatever observes those fields shows the article.
            WordTagBadges(
                word = entity.kanji,
                reading = entity.reading,
                onKeigo = { model.keigoArticleRequest = entity.kanji },
                onAbbr = { model.abbrArticleRequest = entity.kanji }
            )
        }
        // Speaks the reading, not the kanji.
        CardSpeaker(entity.reading)
        SuggestEnvelope()
        Spacer(Modifier.width(5.dp))
        // Looked up by the key pair "noun" plus kanji. The toggle builds the favourite through
        // nounFavorite.
        val favorite = model.isFavorite("noun", entity.kanji)
        // The same toggle is passed for both callbacks, so both of them flip the favourite. The
        // 2dp downward offset is purely visual.
        FavStar(
            favorite,
            24.dp,
            { model.toggleFavorite(model.nounFavorite(entity)) },
            { model.toggleFavorite(model.nounFavorite(entity)) },
            modifier = Modifier.offset(y = 2.dp),
        )
    }
}

/**
 * Binds a form's text to the noun's kanji and reading for formSpeech. The card body supplies it
 * through LocalFormSpeech.
 */
fun formSpeechFor(entity: NounEntity, text: String) = formSpeech(text, entity.kanji, entity.reading)

// Body of the Adjective popup: the conjugation matrix; tapping a row selects it.
@Composable
fun AdjConjugationBody(conjugation: AdjectiveConjugation, matrixRow: MutableState<MatrixRowData?>) {
    // Rows come from adjMatrixRows. Clicking a row stores that row's MatrixRowData in the given
    // state, and the owner of the state then shows AdjFormPopup.
    ConjMatrixBody(
        rows = adjMatrixRows(conjugation),
        onRowClick = { matrixRow.value = it },
    )
}

/**
 * Sets the request field the particle article screen reacts to. The nounCardDialogBody particle
 * line calls it.
 */
fun QuizViewModel.openParticleArticle(particle: String) { particleArticleRequest = particle }

/**
 * Small setters for popup state: clear empties a selected row, and close drops a flag to false.
 */
fun MutableState<MatrixRowData?>.clear() { this.value = null }
fun MutableState<Boolean>.close() { this.value = false }

/**
 * Full adjective card. It shows the adjective matrix, buttons for compound forms and a collapsible
 * N5 table. Any button or matrix cell sets formData, which opens AdjFormPopup over the card, and
 * the info action opens the theory popup. The card layout differs between い-adjectives and other
 * types.
 */
@Composable
fun AdjectiveCardDialog(conj: AdjectiveConjugation, vm: QuizViewModel, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    val entity = conj.entity
    val cs = MaterialTheme.colorScheme
    val dvKanaColor = cs.outline.copy(alpha = 0.3f)
    val dvRomajiColor = cs.surfaceVariant
    // A trimming clipboard copier. The content lambda below creates its own instance again.
    val copyAdjToClipboard = rememberCopy()

    // Three overlay flags local to this card: theory popup, selected form popup and suggest
    // dialog.
    var showTheory    by remember { mutableStateOf(false) }
    var formData      by remember { mutableStateOf<MatrixRowData?>(null) }
    var showSuggest   by remember { mutableStateOf(false) }

    if (showSuggest) {
        SuggestWordDialog(
            vm = vm,
            word = entity.kanji,
            reading = entity.reading,
            ru = if (strings.lang == AppLanguage.RU) entity.translationRu else "",
            en = entity.translationEn,
            onDismiss = { showSuggest = false }
        )
    }

    // Decides both the card height and the button layout. い-adjectives get a card that always
    // fills 90% of the screen height and a く button. Other types get a card capped at 90% that can
    // be shorter, plus a より/なる row.
    val isIAdj = isIAdjType(entity.type)

    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    // The dismiss lambda passed in here is not used inside this card. Closing goes through the
    // dialog's own dismissal, which calls onDismiss.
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
                // strings and copyAdjToClipboard are read again inside the scaffold's content
                // lambda, and these shadow the outer values.
                val strings = LocalStrings.current
                val copyAdjToClipboard = rememberCopy()
                val scrollState = rememberScrollState()
                // N5 cheat-sheet (collapsible)
                var showN5 by remember { mutableStateOf(false) }
                val data = conj.allForms
                // Seven label-and-forms pairs in a fixed order. The N5 table's dividers depend on
                // these indices: 1, 3 and 5 end a group, and 6 is the last row.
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

                // Only い-adjective cards stretch this column to the full card height. For other
                // types it wraps its content up to the card's height cap.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .then(if (isIAdj) Modifier.fillMaxHeight() else Modifier)
                ) {
                // weight(1f) gives the scrolling column the height that remains above the closing
                // divider, so the divider stays at the bottom while the forms scroll.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(scrollState)
                        .padding(horizontal = 20.dp, vertical = 8.dp)
                ) {
                    // Matrix sections first, then the compound-form buttons, then the adverb
                    // button and the optional N5 table, all inside the one scroll.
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
                            // Toggles the N5 table. It doesn't open a popup.
                            OutlinedButton(
                                onClick = { showN5 = !showN5 },
                                modifier = btnM,
                                shape = RoundedCornerShape(12.dp),
                                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 4.dp)
                            ) { Text(strings.adjN5Table, style = MaterialTheme.typography.labelSmall, maxLines = 1, textAlign = TextAlign.Center) }
                            // Only い-adjectives get the く button, so their first row holds four
                            // buttons and other types hold three.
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
                            // Weight 3f on the only child in the row gives it the full width. The
                            // number matters only if another weighted child is added.
                            val btnAdv = Modifier.weight(3f)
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

                        if (showN5) {
                            Spacer(Modifier.height(6.dp))
                            // The table's separators come from the palette's primary colour, or
                            // the Material primary when the theme has no palette. The two alpha
                            // levels give a solid-looking separator and a fainter dashed one.
                            val hColor = dictPalette(LocalAppTheme.current)?.primary ?: MaterialTheme.colorScheme.primary
                            val sep = hColor.copy(alpha = 0.4f)
                            val dashe = hColor.copy(alpha = 0.3f)
                            Column(Modifier.fillMaxWidth()) {
                                // Each row shows the label, then kanji, kana and romaji in equal
                                // columns with a 1dp vertical separator between them.
                                formList.forEachIndexed { i, (label, forms) ->
                                    Row(Modifier.fillMaxWidth().height(rowHeight).then(if (i < formList.size - 1) Modifier.padding(bottom = 1.dp) else Modifier), verticalAlignment = Alignment.CenterVertically) {
                                        // The label uses the palette's conjugation label colour,
                                        // with a fixed fallback when the theme has no palette.
                                        Text(label, style = MaterialTheme.typography.labelSmall, color = dictPalette(LocalAppTheme.current)?.conjLabel ?: Color(0xFFFF9500), fontWeight = FontWeight.Bold, maxLines=1, modifier = Modifier.weight(1f))
                                        // A separator is solid only when a next row exists and its
                                        // label is neither adjAdjectivePosition nor adjAdverb.
                                        // With the list above, rows 0 to 4 get solid separators,
                                        // row 5 (next label adjAdverb) gets the faint one, and row
                                        // 6, the last, gets the faint one because getOrNull
                                        // returns null.
                                        Box(Modifier.fillMaxHeight().width(1.dp).background(if (formList.getOrNull(i+1)?.let{it.first != strings.adjAdjectivePosition && it.first != strings.adjAdverb} == true) hColor else dashe))
                                        // onClick is empty, so a tap does nothing and a long press
                                        // copies the cell's text. minLines and maxLines of 2 keep
                                        // every row the same height, and longer forms are cut with
                                        // an ellipsis.
                                        Text(forms.kanji, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, minLines=2, maxLines=2, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).combinedClickable(onClick = {}, onLongClick = { copyAdjToClipboard(forms.kanji) }).padding(horizontal=2.dp))
                                        Box(Modifier.fillMaxHeight().width(1.dp).background(if (formList.getOrNull(i+1)?.let{it.first != strings.adjAdjectivePosition && it.first != strings.adjAdverb} == true) hColor else dashe))
                                        Text(forms.kana, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Light, textAlign = TextAlign.Center, minLines=2, maxLines=2, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).combinedClickable(onClick = {}, onLongClick = { copyAdjToClipboard(forms.kana) }).padding(horizontal=2.dp))
                                        Box(Modifier.fillMaxHeight().width(1.dp).background(if (formList.getOrNull(i+1)?.let{it.first != strings.adjAdjectivePosition && it.first != strings.adjAdverb} == true) hColor else dashe))
                                        // Romaji is set in a monospace font and uses the palette's
                                        // green button colour, with a fixed fallback.
                                        Text(forms.romaji, style = MaterialTheme.typography.bodySmall, color = dictPalette(LocalAppTheme.current)?.buttonGreen ?: Color(0xFF30D158), fontFamily = FontFamily.Monospace, textAlign = TextAlign.Center, minLines=2, maxLines=2, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f).combinedClickable(onClick = {}, onLongClick = { copyAdjToClipboard(forms.romaji) }).padding(horizontal=2.dp))
                                    }
                                    // After rows 1, 3 and 5 a Material divider closes a pair:
                                    // dictionary and negative, past and past negative, conditional
                                    // and conditional negative. Other rows except the last get a
                                    // faint 1dp line, and the adverb row at index 6 gets neither.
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
            // Composed after the card, with the adjective's own type, so the theory popup picks
            // the matching set of sections.
            AdjConjTheoryDialog(
                type = entity.type,
                onDismiss = { showTheory = false }
            )
        }

        // Popup с конкретной формой
        formData?.let { data ->
            AdjFormPopup(
                data = data,
                adjType = entity.type,
                onDismiss = { formData = null }
            )
        }

}

/**
 * Two-tab theory popup for adjective conjugation. The first tab's sections are chosen by adjective
 * type, and the second tab is one long adverb text built from label and description pairs.
 */
@Composable
fun AdjConjTheoryDialog(
    type: String,
    onDismiss: () -> Unit
) {
    val strings = LocalStrings.current

    // The first list element fills the adjective tab and the second fills the adverb tab, in the
    // same order as tabTitles.
    SegmentedTheoryPopup(
        title = strings.adjInfoTitle,
        onDismiss = onDismiss,
        tabTitles = listOf(strings.adjInfoTabAdj, strings.adjInfoTabAdv),
        sections = listOf(
            if (isIAdjType(type))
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

// ── Adjective matrix ──────────────────────────────────────────────────────────

@Composable
private fun adjMatrixRows(conjugation: AdjectiveConjugation): List<MatrixRowData> {
    // Both branches build the same nine rows in the same order. They differ only in the label of
    // the last row, and both take that row's form from conditionalBa.
    val adjType = conjugation.entity.type
    // The two formal rows reuse the plain polite affirmative forms and differ from the polite rows
    // only in their negatives. Te-form, adverb and conditional pass an en dash as the negative,
    // which matrixRow turns into an empty cell.
    return if (isIAdjType(adjType)) listOf(
        matrixRow("adj_dict",  tr("Plain", "Простая"),
            conjugation.presentAffirmative, conjugation.presentNegative),
        matrixRow("adj_past",  tr("Plain past", "Простая прошедшая"),
            conjugation.pastAffirmative, conjugation.pastNegative),
        matrixRow("adj_polite",  tr("Polite", "Вежливая"),
            conjugation.presentAffirmativePolite, conjugation.presentNegativePolite),
        matrixRow("adj_polite_past",  tr("Polite past", "Вежливая прошедшая"),
            conjugation.pastAffirmativePolite, conjugation.pastNegativePolite),
        matrixRow("adj_polite_formal", tr("Formal polite", "Строгая вежливая"),
            conjugation.presentAffirmativePolite, conjugation.presentNegativeFormal),
        matrixRow("adj_polite_past_formal", tr("Formal polite past", "Строгая вежливая прошедшая"),
            conjugation.pastAffirmativePolite, conjugation.pastNegativeFormal),
        matrixRow("adj_te",  tr("Te-form", "Срединная -て"),
            conjugation.teForm, "\u2013"),
        matrixRow("adj_adverb",  tr("Adverb", "Наречие"),
            conjugation.adverbForm, "\u2013"),
        matrixRow("adj_cond",  tr("Conditional -ば", "Условная -ば"),
            conjugation.conditionalBa, "\u2013")
    ) else listOf(
        matrixRow("adj_dict",  tr("Plain", "Простая"),
            conjugation.presentAffirmative, conjugation.presentNegative),
        matrixRow("adj_past",  tr("Plain past", "Простая прошедшая"),
            conjugation.pastAffirmative, conjugation.pastNegative),
        matrixRow("adj_polite",  tr("Polite", "Вежливая"),
            conjugation.presentAffirmativePolite, conjugation.presentNegativePolite),
        matrixRow("adj_polite_past",  tr("Polite past", "Вежливая прошедшая"),
            conjugation.pastAffirmativePolite, conjugation.pastNegativePolite),
        matrixRow("adj_polite_formal", tr("Formal polite", "Строгая вежливая"),
            conjugation.presentAffirmativePolite, conjugation.presentNegativeFormal),
        matrixRow("adj_polite_past_formal", tr("Formal polite past", "Строгая вежливая прошедшая"),
            conjugation.pastAffirmativePolite, conjugation.pastNegativeFormal),
        matrixRow("adj_te",  tr("Te-form", "Срединная -て"),
            conjugation.teForm, "\u2013"),
        matrixRow("adj_adverb",  tr("Adverb", "Наречие"),
            conjugation.adverbForm, "\u2013"),
        matrixRow("adj_cond", tr("Conditional -なら", "Условная -なら"),
            conjugation.conditionalBa, "\u2013")
    )
}

// A dash in the negative column means "no negative form" and is shown as empty.
private fun matrixRow(key: String, label: String, affirmative: String, negative: String) =
    MatrixRowData(label, key, affirmative,
        if (negative == "\u2013") "" else negative, "")

/**
 * Popup for one adjective matrix row. Its subtitle comes from the row's form key, and its zoomable
 * body comes from AdjFormPopupContent for that key and the adjective type.
 */
@Composable
private fun AdjFormPopup(data: MatrixRowData, adjType: String, onDismiss: () -> Unit) {
    // Keyed on the "adj_" keys that matrixRow stores as the second field. Any other key, including
    // rows built elsewhere with a different key, gives an empty subtitle.
    val subtitle = when (data.formJp) {
        "adj_dict"           -> "現在形 · present"
        "adj_past"           -> "過去形 · past"
        "adj_polite"         -> "丁寧形 · polite"
        "adj_polite_past"    -> "丁寧過去 · polite past"
        "adj_polite_formal"  -> "丁寧（強）· formal polite"
        "adj_polite_past_formal" -> "丁寧過去（強）· formal polite past"
        "adj_te"             -> "て形 · te-form"
        "adj_adverb"         -> "副詞 · adverbial"
        "adj_cond"           -> "条件形 · conditional"
        else                 -> ""
    }
    val screenH = LocalConfiguration.current.screenHeightDp.dp
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
        val backArmed = remember(data) { mutableStateOf(false) }
        val tapCount  = remember(data) { mutableStateOf(0)  }
        // Back is intercepted only while the content is zoomed. Each press bumps the counter,
        // which reaches ZoomablePopupContent as resetCount, and Back while unzoomed falls through
        // to the dialog.
        BackHandler(enabled = backArmed.value) { tapCount.value++ }
        // The trailing 2dp spacer keeps the last line of content off the card's bottom edge.
        val formContent: @Composable ColumnScope.() -> Unit = {
            AdjFormPopupContent(data.formJp, adjType)
            Spacer(Modifier.height(2.dp))
        }
        val palette = dictPalette(LocalAppTheme.current)
        Card(
            modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = screenH * 0.9f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = popBg()),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, palette?.popupBorder ?: Color(0xFFF5F4ED))
        ) {
            // The parameter names don't match their use: showFuri receives the zoom flag and
            // popupPage the back-press counter.
            adjFormCard(
                onClose = dismiss, showFuri = backArmed, popupPage = tapCount,
                item = data, cleanBase = subtitle,
                popupContent = formContent
            )
        }
    }
}

/**
 * Card body of the form popup: form name and base in the top-left, the zoomable content
 * below, and a close button in the top-right corner.
 */
@Composable
private fun	ColumnScope.adjFormCard(onClose: () -> Unit, showFuri: MutableState<Boolean>, popupContent: @Composable ColumnScope.() -> Unit, item: MatrixRowData, cleanBase: String, popupPage: MutableState<Int>) {
    // The Box stacks the close icon over the top-right corner of the content column.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Form annotation top-left. Padded end so a long name/gloss can't run under
            // the close button.
            Column(modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(text = item.formName, color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Text(text = cleanBase, modifier = Modifier.padding(top = 2.dp), color = popIntro(), fontSize = 13.sp)
            }

            Spacer(Modifier.height(6.dp))

            // weight(1f, fill = false) lets the zoomable content be as short as it needs, while
            // never growing past the space the card's height cap leaves under the header. The zoom
            // callback writes showFuri, which enables the owner's BackHandler.
            ZoomablePopupContent(popupPage.value, { showFuri.value = it }, Modifier.weight(1f, fill = false), content = popupContent)
        }
        // Close button at top-right corner
        Icon(Icons.Filled.Clear, contentDescription = tr("Close", "Закрыть"), tint = popIntro(), modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp).clickable { onClose() })
    }
}

// Rows of the conjugation matrix. A form with a gap shows empty text and carries the gap instead.
private fun buildMatrixRows(c: VerbConjugation, s: Strings): List<MatrixRowData> {
    // Sixteen rows in display order. Only the first five pass the trailing true flag.
    val potentialGap = c.potentialGap
    val imperativeGap = c.imperativeGap
    // The first five rows repeat their Japanese tag in the second field and take their description
    // text from the strings or from the te-form description.
    return listOf(
        MatrixRowData(s.matDictionary, "辞書形", c.plainPresent, c.plainNegative, s.descDictionary, true),
        MatrixRowData(s.matPastPlain, "た-форма", c.plainPast, c.plainPastNegative, c.teFormFullDescription, true),
        MatrixRowData(s.matPolite, "ます-форма", c.politePresent, c.politeNegative, s.descPolite, true),
        MatrixRowData(s.matPolitePast, "ました-форма", c.politePast, c.politePastNegative, s.descPolitePast, true),
        MatrixRowData(s.matTe, "て-形", c.teForm, c.teNegative, c.teFormFullDescription, true),
        MatrixRowData(s.matDesire, "たい-форма", c.desiderative, c.desiderativeNegative, s.descDesire),
        MatrixRowData(
            s.matPotential, "可能形",
            if (potentialGap != null) "" else c.potential,
            if (potentialGap != null) "" else c.potentialNegative,
            s.descPotential, gap = potentialGap
        ),
        MatrixRowData(s.matPassive, "受身形", c.passive, c.passiveNegative, s.descPassive),
        MatrixRowData(s.matCausative, "使役形", c.causative, c.causativeNegative, s.descCausative),
        MatrixRowData(s.matCausativePassive, "使役受身形", c.causativePassive, c.causativePassiveNegative, s.descCausativePassive),
        MatrixRowData(s.matCondBa, "ば-形", c.conditionalBa, c.conditionalBaNegative, s.descCondBa),
        MatrixRowData(s.matCondTara, "たら-形", c.conditionalTara, "", s.descCondTara),
        MatrixRowData(s.matVolitional, "意向形", c.volitional, "", s.descVolitional),
        MatrixRowData(s.matVolitionalPolite, "ましょう", c.politeVolitional, "", s.descVolitionalPolite),
        MatrixRowData(
            s.matImperative, "命令形",
            if (imperativeGap != null) "" else c.imperative, "",
            s.descImperative, gap = imperativeGap
        ),
        MatrixRowData(
            s.matProhibitive, "禁止形",
            if (imperativeGap == null) c.prohibitive else "", "",
            s.descProhibitive, gap = imperativeGap
        )
    )
}

/**
 * Full verb card. It shows an animated stack of header, word rows, written couplet, conjugation
 * matrix and an optional transitivity card, and puts up to four dialogs over it: the matrix row
 * detail, transitivity theory, group theory and the suggest form. Each overlay is driven by one
 * local state.
 */
@Composable
fun VerbCardDialog(conj: VerbConjugation, vm: QuizViewModel, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    // Called for its remembered state only. Its copier is not kept here.
    rememberCopy()
    // The matrix row currently opened. Null hides the detail dialog.
    var matrixRow by remember { mutableStateOf<MatrixRowData?>(null) }
    // These two flags are kept as MutableState objects so VerbCardHeaderRow can set them, and are
    // also delegated to plain vars for reading here.
    val transitivityState = remember { mutableStateOf(false) }
    var transitivityOpen by transitivityState
    val groupTheoryState = remember { mutableStateOf(false) }
    var groupTheoryOpen  by groupTheoryState
    var suggestOpen      by remember { mutableStateOf(false) }

    if (suggestOpen) {
        SuggestWordDialog(
            vm           = vm,
            word         = conj.entity.infinitive,
            reading      = conj.entity.reading,
            ru           = if (strings.lang == AppLanguage.RU) conj.entity.translationRu else "",
            en           = conj.entity.translationEn,
            onDismiss    = { suggestOpen = false }
        )
    }

    val pairWord = conj.entity.pairWord
    val entity = conj.entity
    val allVerbs = vm.allVerbs
    // Looked up through the view model and remembered per entity and verb list, so the pair is
    // searched again only when either one changes.
    val pair = remember(entity, allVerbs) { vm.verbPairEntity(conj.entity) }
    // An empty level when the verb has no matching pair entity.
    val level = pair?.jlptLevel.orEmpty()
    // Composable slot handed to VerbWordRows as its header action.
    val pairLine = @Composable {
        VerbPairLine(
            pairWord = pairWord,
            level = level,
            onOpen = { w ->
                if (pair != null) vm.openVerbFromCard(pair) else vm.openWordFromCard("verb", w)
            },
        )
    }

    // Main card
    AnimatedCardDialog(onDismiss = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 12.dp)) {
            // The delays stagger the sections' entry animations: 0, 60, 150, 220 and 260 from the
            // top down.
            AnimatedSection(delay = 0) {
                CardHeader(
                    conj.entity.infinitive, conj.entity.reading,
                    conj.entity.romaji.ifBlank { CsvImporter.hiraganaToRomaji(conj.entity.reading) },
                    conj.entity.translationRu, conj.entity.translationEn, onDismiss, { vm.openKanjiCard(it) },
                    conj.entity.jlptLevel, conj.entity.pitchAccent, vm.showPitchAccent, conj.entity.freqRank, vm = vm,
                ) { VerbCardHeaderRow(conj, vm, groupTheoryState, transitivityState) }
            }
            AnimatedSection(delay = 60) {
                VerbWordRows(
                    verb             = conj.entity,
                    showGrammarBadge = true,
                    headerAction     = pairLine,
                    promptRuOnly     = "",
                    joinGrammarTags  = true,
                )
            }
            AnimatedSection(delay = 150) {
                WrittenCoupletCard(conj.entity, conj)
            }
            AnimatedSection(delay = 220) {
                // A row tap only stores the row, which opens the matrix detail dialog below.
                FullMatrixTable(conj) { row -> matrixRow = row }
            }
            // The transitivity card, and with it the theory dialog, exists only for verbs with a
            // non-blank transitivity field.
            if (conj.entity.transitivity.isNotBlank()) {
                AnimatedSection(delay = 260) {
                    TransitivityCard(conj.entity) { transitivityOpen = true }
                }
            }
        }
    }

    // Matrix detail dialog
    val mr = matrixRow
    if (mr != null) {
        val accentColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
        // Two Russian form names get a longer title. Any other name, including every name in a
        // non-Russian UI, is shown as it is.
        val ruName = when (mr.formName) {
            "Прошедшая -た" -> "Прошедшая (た-форма)"
            "Срединная -て" -> "Срединная (て-форма)"
            else            -> mr.formName
        }
        // Matched against the same localized labels buildMatrixRows puts in formName. A row whose
        // name matches none of them shows its formJp field instead.
        val jpName = when (mr.formName) {
            strings.matDictionary     -> "辞書形 / じしょけい · dictionary form"
            strings.matPastPlain      -> "た形 / たけい · plain past"
            strings.matPolite         -> "ます形 / ますけい · polite"
            strings.matPolitePast     -> "ました形 / ましたけい · polite past"
            strings.matTe             -> "て形 / てけい · te-form"
            strings.matDesire         -> "たい形 / たいけい · desiderative"
            strings.matPotential      -> "可能形 / かのうけい · potential"
            strings.matPassive        -> "受身形 / うけみけい · passive"
            strings.matCausative      -> "使役形 / しえきけい · causative"
            strings.matCausativePassive -> "使役受身形 / しえきうけみけい · causative-passive"
            strings.matCondBa         -> "ば形 / ばけい · conditional (ば)"
            strings.matCondTara       -> "たら形 / たらけい · conditional (たら)"
            strings.matVolitional     -> "意向形 / いこうけい · volitional"
            strings.matVolitionalPolite -> "ましょう · polite volitional"
            strings.matImperative     -> "命令形 / めいれいけい · imperative"
            strings.matProhibitive    -> "禁止形 / きんしけい · prohibitive"
            else                      -> mr.formJp
        }
        val screenHeight = LocalConfiguration.current.screenHeightDp.dp
        // Remembered once, so the detail dialog gets a stable dismiss lambda. Setting matrixRow to
        // null removes the whole block on the next composition.
        val closeMatrix = remember { { matrixRow = null } }
        AnimatedCardDialog(onDismiss = closeMatrix) {
            // A lazy list capped at 80% of the screen height, lower than the 90% used by the other
            // popups.
            LazyColumn(
                modifier            = Modifier
                    .fillMaxWidth()
                    .heightIn(max = screenHeight * 0.8f)
                    .padding(horizontal = 10.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                item {
                    AnimatedSection(delay = 0) {
                        Text(ruName, fontSize = 12.sp, color = DkTextSub,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center)
                        // The hiragana line appears only when it differs from the kanji, so a
                        // kana-only form is printed once, in the large line below.
                        if (mr.hiragana != mr.kanji) Text(mr.hiragana,
                            fontFamily = JpSerif, fontSize = 30.sp,
                            color = DkText, modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center)
                        Text(mr.kanji,
                            fontFamily = JpSerif,
                            fontWeight = FontWeight.Bold,
                            fontSize = if (kanjiBold(mr.kanji)) 42.sp else 34.sp,
                            color = kanjiColor(mr.kanji),
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center)
                        Text(jpName,
                            fontSize = 22.sp, fontWeight = FontWeight.Bold,
                            color = DkTextSub, modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center)
                    }
                }
                item {
                    AnimatedSection(delay = 60) {
                        // The te-form row gets its own panel. Every other row uses the generic
                        // form panel without a progress display.
                        if (mr.formName == strings.matTe) {
                            VerbTeFormCardPanel(form = mr)
                        } else {
                            VerbFormCardPanel(
                                form         = mr,
                                jpFont       = JpSerif,
                                showProgress = false
                            )
                        }
                    }
                }
                item {
                    AnimatedSection(delay = 120) {
                        GptPromptButton(mr)
                    }
                }
                item {
                    AnimatedSection(delay = 220) { MatrixFeatureChips(mr) }
                }
            }
        }
    }

    // Transitivity dialog
    if (transitivityOpen) {
        // The links and examples come from transitivityTheory. The title and description texts are
        // fixed here and don't follow the UI language.
        val theory = transitivityTheory()
        val closeTheory = remember { { transitivityOpen = false } }
        AnimatedCardDialog(onDismiss = closeTheory) {
            VerbTranscript(
                title = "Переходный / непереходный",
                subtitle = null,
                description = "Intransitive (自動詞 jidōshi): the action happens on its own — it has no direct object and can stand alone: 水が流れる (mizu ga nagareru), “water flows”.\n\nTransitive (他動詞 tadōshi): someone acts on an object with を: 水を流す (mizu o nagasu), “flow the water”.\n\nThe group's personal links below need a sentence to be meaningful, so use the examples.",
                linkTitle = "Group links — e.g. 聞く / 答える (きく / こたえる)",
                links = theory.links,
                examples = theory.examples,
                footnote = "Learn each pair in both examples so you can use and hear either one.",
            )
        }
    }

    // Verb group theory dialog
    if (groupTheoryOpen) {
        // The verb's group number is passed through so the matching group card is highlighted.
        val group = conj.entity.group
        val closeGroupTheory = remember { { groupTheoryOpen = false } }
        VerbGroupTheoryDialog(group, closeGroupTheory)
    }
}

// Header of a verb card: badges on the left, then speaker, suggestion envelope and favourite star.
@Composable
internal fun VerbCardHeaderRow(
    c: VerbConjugation,
    vm: QuizViewModel,
    typeDialog: MutableState<Boolean>,
    transDialog: MutableState<Boolean>
) {
    // Header badges for a verb card, followed by the speaker, suggest envelope and favourite star.
    // The two state parameters open the group theory and transitivity dialogs of the owning card.
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Only the transitivity badge colour depends on the dark theme check.
            val td = LocalAppTheme.current == AppTheme.DARK
            // Groups 1 to 3 become Roman numerals. Any other group number leaves the capsule
            // without a group label.
            val groupLabel = when (c.entity.group) {
                1 -> "I"; 2 -> "II"; 3 -> "III"; else -> ""
            }
            // The verb capsule opens the group theory dialog through typeDialog.
            CardPosCapsule("Verb", groupLabel, false, { typeDialog.value = true })
            // "他自" is shown in the reversed "自他" order with both particles. Any value other than
            // the three listed gives an empty label, and then no badge.
            val transLabel = when (c.transitivity) {
                "他自" -> "自他 / を · が"
                "自"  -> "自 / が"
                "他"  -> "他 / を"
                else   -> ""
            }
            if (transLabel.isNotEmpty()) {
                // The dark theme uses a fixed teal, and other themes use the Material tertiary
                // container text colour. A tap opens the transitivity dialog.
                CardBadge(
                    transLabel,
                    if (td) Color(0xFF93C4BC) else MaterialTheme.colorScheme.onTertiaryContainer,
                    { transDialog.value = true }
                )
            }
            LevelBadge(c.entity.jlptLevel)
            // The keigo and abbreviation callbacks only store the infinitive in view-model request
            // fields.
            WordTagBadges(c.entity.infinitive, c.entity.reading,
                { vm.keigoArticleRequest = c.entity.infinitive }, { vm.abbrArticleRequest = c.entity.infinitive })
        }
        CardSpeaker(c.entity.reading)
        SuggestEnvelope()
        Spacer(Modifier.width(5.dp))
        // Keyed by "verb" plus the infinitive. Both callbacks get the same toggle.
        FavStar(
            vm.isFavorite("verb", c.entity.infinitive),
            24.dp,
            { vm.toggleFavorite(vm.verbFavorite(c.entity)) },
            { vm.toggleFavorite(vm.verbFavorite(c.entity)) },
            Modifier.offset(y = 2.dp)
        )
    }
}

/**
 * Shows the verb conjugation matrix. A row tap stores its MatrixRowData in activeFormRow for the
 * owner to open.
 */
@Composable
internal fun VerbMatrixContent(
    c: VerbConjugation,
    s: Strings,
    activeFormRow: MutableState<MatrixRowData?>
) {
    // The rows are rebuilt from the conjugation and strings on every call.
    ConjMatrixBody(buildMatrixRows(c, s), { activeFormRow.value = it })
}

/**
 * Binds form speech to the verb's infinitive and reading. FormDetailDialog receives the
 * conjugation as given, which may be null.
 */
@Composable
internal fun VerbFormDetailDialog(conjugation: VerbConjugation?, onDismiss: () -> Unit) {
    FormDetailDialog(conjugation, { c, it -> formSpeech(it, c.entity.infinitive, c.entity.reading) }, onDismiss)
}

/**
 * Content of the verb card dialog: back handling, a back-press counter
 * and the popup chosen for the row's conjugation form.
 */
@Composable
private fun VerbCardDialogContent(
    data: MatrixRowData,
    maxHeight: Dp,
    strings: Strings,
    conjugation: VerbConjugation,
    popupFormTitle: String,
    popupFormDescription: String,
    dismiss: () -> Unit
) {
    // The palette is read once here and used for the card border. The other popup colours come
    // from the pop helper functions.
    val currentTheme = LocalAppTheme.current
    val palette = dictPalette(currentTheme)

    // Becomes true while the zoomable content is zoomed, which enables the BackHandler below.
    val showGap = remember(data) { mutableStateOf(false) }

    // 1. Створюємо стан для лічильника
    // Він прив'язаний до data, тому при зміні картки скинеться на 0
    val pressCount = remember(data) { mutableStateOf(0) }

    // 2. Логіка перехоплення кнопки "Назад"
    BackHandler(enabled = showGap.value) {
        // Збільшуємо лічильник при кожному натисканні
        pressCount.value++
    }

    // The form-specific body is chosen by verbFormPopupContent from the row's formName.
    val popupContent: @Composable ColumnScope.() -> Unit = {
        verbFormPopupContent(data, strings, conjugation, this)
    }

    Card(
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .heightIn(max = maxHeight * 0.90f),

        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = popBg()
        ),
        elevation = CardDefaults.cardElevation(
            0.dp
        ),
        border = BorderStroke(1.dp, palette?.popupBorder ?: Color(0xFFF5F4ED))
    ) {
        // zoomFlag and popupIndex receive the zoom flag and the back-press counter that the
        // BackHandler above reads and bumps.
        verbCardPopupContent(
            onClose = dismiss,
            zoomFlag = showGap,
            content = popupContent,
            title = popupFormTitle,
            subtitle = popupFormDescription,
            popupIndex = pressCount,
        )
    }

}

/**
 * Picks the detailed popup body for a verb matrix row by comparing formName with the localized
 * matrix labels. It relies on formName holding exactly the label buildMatrixRows put there.
 */
@Composable
internal fun verbFormPopupContent(data: MatrixRowData, strings: Strings, condition: VerbConjugation, columnScope: ColumnScope) {
    when (data.formName) {
        strings.matPastPlain -> {
            PastTaPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matTe -> {
            TePopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matPolite -> {
            MasuPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matPolitePast -> {
            MashitaPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matDesire -> {
            TaiPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        // For a gap form, the gap note comes first with 14dp under it, and the form's regular
        // content still follows.
        strings.matPotential -> {
            data.gap?.let {
                FormGapNote(it)
                Spacer(modifier = Modifier.height(14.dp))
            }
            PotentialPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matPassive -> {
            PassivePopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matCausative -> {
            CausativePopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matCausativePassive -> {
            CausativePassivePopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matCondBa -> {
            ConditionalBaPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matCondTara -> {
            ConditionalTaraPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matVolitional -> {
            VolitionalPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matVolitionalPolite -> {
            VolitionalPolitePopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matImperative -> {
            data.gap?.let {
                FormGapNote(it)
                Spacer(modifier = Modifier.height(14.dp))
            }
            ImperativePopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matProhibitive -> {
            data.gap?.let {
                FormGapNote(it)
                Spacer(modifier = Modifier.height(14.dp))
            }
            ProhibitivePopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        strings.matDictionary -> {
            DictionaryPopupContent(condition)
            Spacer(modifier = Modifier.height(2.dp))
        }
        else -> Text(data.description, textAlign = TextAlign.Start, modifier = Modifier.fillMaxWidth(), fontSize = 13.sp, lineHeight = 18.sp)
    }
}

// This part of the file holds the body of a verb popup card: its title and subtitle,
// the zoom popup, and the close button, plus the dialog wrapper that keeps the
// card's state.
@Composable
private fun ColumnScope.verbCardPopupContent(
    onClose: () -> Unit,
    zoomFlag: MutableState<Boolean>,
    content: @Composable ColumnScope.() -> Unit,
    title: String,
    subtitle: String,
    popupIndex: MutableState<Int>,
) {
    // The Box stacks the close icon over the top-right corner of the title column.
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Right padding leaves room for the close icon in the top-right corner.
            Column(modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(title, color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Text(
                    subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = popIntro(),
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(6.dp))
            // The counter value is passed as the content's reset count, and the zoom callback
            // writes the flag that enables the owner's BackHandler.
            ZoomablePopupContent(
                popupIndex.value,
                { zoomFlag.value = it },
                Modifier.weight(1f, fill = false),
                content = content,
            )
        }
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = tr("Close", "\u0417\u0430\u043a\u0440\u044b\u0442\u044c"),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(10.dp)
                .size(22.dp)
                .clickable { onClose() },
            tint = popIntro(),
        )
    }
}

/**
 * Card for the transitivity theory popup. Its zoom flag and counter are local remembered state.
 */
@Composable
private fun verbCardDialogBody(
    theory: TrTheory,
    conjugation: VerbConjugation,
    strings: Strings,
    dismiss: () -> Unit,
) {
    // Unlike the other popups, Back while zoomed sets the counter back to 0 rather than
    // incrementing it.
    val zoomFlag = remember { mutableStateOf(false) }
    val popupIndex = remember { mutableStateOf(0) }
    // При открытом zoom системная «Назад» сбрасывает состояние попапа, а не закрывает диалог.
    BackHandler(enabled = zoomFlag.value, onBack = { popupIndex.value = 0 })
    val cfg = LocalConfiguration.current
    // heightIn(max = 90 % высоты экрана).
    val dialogMaxHeight = cfg.screenHeightDp.dp * 0.90f
    // Same card shape, colours and 95% width as the other popups. Only the height cap is computed
    // here.
    Card(
        modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = dialogMaxHeight),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = popBg()),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED)),
    ) {
        // The Card's ColumnScope is the receiver of the body.
        VerbCardBody(
            onClose = dismiss,
            counter = popupIndex,
            zoomed = zoomFlag,
            theory = theory,
            conjugation = conjugation,
            strings = strings,
        )
    }
}

/**
 * Transitive half of the theory: what it is, its particle, a reminder, an example table and a
 * sample. VqVerbCardExamples below repeats the layout for the intransitive half.
 */
@Composable
private fun ColumnScope.VtBody(theory: TrTheory, strings: Strings) {
    VqRubyText(theory.vt.what, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vt.particle, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vt.remember, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    // The table's header pairs the localized example heading with a bilingual translation heading.
    StyledMini2(strings.pExample to tr("Translation", "Перевод"), theory.vt.examples)
    VqRubyText(theory.vt.sample, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
}

/**
 * Theory body: the intro, then the transitive and intransitive group cards, each highlighted when
 * the verb's transitivity includes that side.
 */
@Composable
private fun ColumnScope.VerbCardPopup(
    theory: TrTheory,
    conjugation: VerbConjugation,
    strings: Strings
) {
    VqRubyText(theory.intro, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.height(6.dp))
    // "他自" marks a verb that is both transitive and intransitive, so both groups are highlighted
    StyledGroupCard(theory.vt.title, conjugation.transitivity == "他" || conjugation.transitivity == "他自") {
        VtBody(theory, strings)
    }
    Spacer(Modifier.height(8.dp))
    // "自" or "他自" highlights the intransitive card. A blank or unknown value highlights neither
    // card.
    StyledGroupCard(theory.vi.title, conjugation.transitivity == "自" || conjugation.transitivity == "他自") {
        VqVerbCardExamples(theory, strings)
    }
}

/**
 * Header with fixed titles, the zoomable theory content and the close icon, laid out the same way
 * as the other popup cards.
 */
@Composable
private fun ColumnScope.VerbCardBody(
    onClose: () -> Unit,
    counter: MutableState<Int>,
    zoomed: MutableState<Boolean>,
    theory: TrTheory,
    conjugation: VerbConjugation,
    strings: Strings
) {
    Box(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(tr("Verb transitivity", "Переходность глагола"), color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Text("他動詞・自動詞 · transitivity", color = popIntro(), fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
            }
            Spacer(Modifier.height(6.dp))
            // The counter and zoom flag go through the small helper functions below instead of
            // direct property access.
            ZoomablePopupContent(readCounter(counter), { setZoomFlag(zoomed, it) }, Modifier.weight(1f, fill = false)) {
                VerbCardPopup(theory, conjugation, strings)
            }
        }
        Icon(Icons.Filled.Clear, tr("Close", "Закрыть"), modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp).clickable { onClose() }, tint = popIntro())
    }
}

/**
 * Thin wrappers around MutableState reads and writes. incrementCounter adds one through
 * readCounter and setCounter.
 */
private fun incrementCounter(s: MutableState<Int>) { setCounter(s, readCounter(s) + 1) }
private fun readCounter(s: MutableState<Int>): Int = s.value
private fun setCounter(s: MutableState<Int>, value: Int) { s.value = value }
private fun setZoomFlag(s: MutableState<Boolean>, value: Boolean) { s.value = value }

/**
 * Intransitive counterpart of VtBody, reading the vi fields.
 */
@Composable private fun ColumnScope.VqVerbCardExamples(theory: TrTheory, strings: Strings) {
    VqRubyText(theory.vi.what, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vi.particle, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vi.remember, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    StyledMini2(strings.pExample to tr("Translation", "Перевод"), theory.vi.examples)
    VqRubyText(theory.vi.sample, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
}
/**
 * Verb group theory popup. highlightGroup is a 1-based group number, and null highlights no group.
 */
@Composable fun VerbGroupTheoryDialog(highlightGroup: Int?, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    // Both states live inside the dialog content, so each opening starts unzoomed with a count of
    // 0.
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
        val isLarge = remember { mutableStateOf(false) }
        // Incremented on each back press while isLarge is set
        val webRemount = remember { mutableStateOf(0) }
        // Back is consumed only while zoomed. Each press increments webRemount, which the card
        // passes on as the content's reset count.
        BackHandler(enabled = isLarge.value) { webRemount.value++ }

        val screenHeight = LocalConfiguration.current.screenHeightDp.dp

        // Same 95% width and 90% height cap as the other theory popups.
        val fraction = 0.95f
        val maxHeightFraction = 0.9f
        Card(
            modifier = Modifier.fillMaxWidth(fraction)
                .heightIn(max = screenHeight * maxHeightFraction),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = popBg()),
            elevation = CardDefaults.cardElevation(0.dp),
            border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED))
        ) {
            // webRemount is passed down as selectedIndex so each back press while large reaches
            // the content as a changed value.
            verbGroupTheoryCard(
                onDismiss = dismiss,
                selectedIndex = webRemount,
                expanded = isLarge,
                strings = strings,
                selectedGroup = highlightGroup
            )
        }
    }
}

/**
 * Body of the group theory popup. The localized theory text is split into an intro and group
 * sections, and the section for selectedGroup gets the accent border.
 */
@Composable
fun verbGroupTheoryCard(
    onDismiss: () -> Unit,
    selectedIndex: MutableState<Int>,
    expanded: MutableState<Boolean>,
    strings: Strings,
    selectedGroup: Int?) {
    Box(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(tr("Verb conjugation", "Спряжения глаголов"),
                    color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
            }
            Spacer(Modifier.height(6.dp))
            // resetCount takes the current counter value, so every increment from the owner's
            // BackHandler reaches the content as a changed value.
            ZoomablePopupContent(
                resetCount = selectedIndex.value,
                onZoomedChange = { expanded.value = it },
                modifier = Modifier.weight(1f, fill = false)
            ) {
                // Not remembered, so the text is parsed again on every recomposition of this
                // content.
                val tg = splitGroupTheory(strings.verbGroupTheory)
                tg.intro?.let {
                    // The intro block and its spacer appear only when the text has lines before
                    // the first group header.
                    VqRubyText(it, baseSize = 13.sp, color = popBody(), false, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(6.dp))
                }
                // Group numbers shown to the user start at 1.
                tg.groups.forEachIndexed { gi, g ->
                    VerbGroupCard(g.title, g.body,
                        selectedGroup != null && gi + 1 == selectedGroup)
                    // Spacers go only between cards, not after the last one.
                    if (gi < tg.groups.size - 1) Spacer(Modifier.height(6.dp))
                }
            }
        }
        // Remembered per onDismiss, so clickable gets the same lambda until the dismiss callback
        // changes.
        val handleOnClose = remember(onDismiss) { { onDismiss() } }
        Icon(Icons.Filled.Clear, contentDescription = tr("Close", "Закрыть"),
            modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp)
                .clickable(onClick = handleOnClose),
            tint = popIntro())
    }
}

/**
 * Card body of the adjective conjugation theory popup: a header, the zoomable
 * content and a close icon in the top-right corner.
 */
@Composable
fun AdjConjTheoryDialogContent(html: String, onDismiss: () -> Unit) {
    // The zoom flag enables Back interception, and reset counts the presses while zoomed.
    var zoomed by remember { mutableStateOf(false) }
    var reset by remember { mutableStateOf(0) }
    // Back while zoomed resets this popup to default view — see [resetCount]
    // on ZoomablePopupContent.
    BackHandler(enabled = zoomed) { reset++ }
    // Same 95% width and 90% height cap as the other popups.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    Card(
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .heightIn(max = screenHeight * 0.90f),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = popBg()),
        elevation = CardDefaults.cardElevation(0.dp),
        border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED)),
    ) {
        Box(Modifier.fillMaxWidth()) {
            Column(Modifier.fillMaxWidth()) {
                // Header.
                Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                    Text(
                        text = tr("Adjective conjugation", "Спряжение прилагательных"),
                        fontSize = 22.sp, fontWeight = FontWeight.Medium, color = popVal(),
                    )
                    Text(
                        text = "形容詞 · adjectives", modifier = Modifier.padding(top = 2.dp),
                        fontSize = 13.sp, color = popIntro(),
                    )
                }
                Spacer(Modifier.height(6.dp))
                ZoomablePopupContent(
                    resetCount = reset,
                    onZoomedChange = { zoomed = it },
                    modifier = Modifier.weight(1f, fill = false),
                ) {
                    // The html text is rendered by popupZoomContent in the column scope, with the
                    // Russian flag taken from the current UI.
                    popupZoomContent(html, this, isRu = isRussianUI())
                }
            }
            Icon(
                imageVector = Icons.Filled.Clear,
                contentDescription = tr("Close", "Закрыть"),
                modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp).clickable(onClick = { onDismiss() }),
                tint = popIntro(),
            )
        }
    }
}

// Popup colours: the current theme palette's colour, or a fixed fallback when the theme has no palette.
@Composable fun popBg(): Color = dictPalette(LocalAppTheme.current)?.popupBg ?: Color.White
/**
 * Each helper uses one palette field when the current theme has a palette and a fixed colour
 * otherwise.
 */
@Composable fun popAccent(): Color = dictPalette(LocalAppTheme.current)?.groupCurBorder ?: Color(0xFF6A1B9A)
@Composable fun popTitle(): Color = dictPalette(LocalAppTheme.current)?.bandText ?: Color(0xFF5E2A75)
@Composable fun popBorder(): Color = dictPalette(LocalAppTheme.current)?.groupBorder ?: Color(0xFFECE0F1)
@Composable fun popVal(): Color = dictPalette(LocalAppTheme.current)?.cardText ?: Color(0xFF241026)
@Composable fun popSec(): Color = dictPalette(LocalAppTheme.current)?.cardText2 ?: Color(0xFF6E5C76)
@Composable fun popHdr(): Color = dictPalette(LocalAppTheme.current)?.popupHeader ?: Color(0xFF9A8FA6)
@Composable fun popNeg(): Color = dictPalette(LocalAppTheme.current)?.cardError ?: Color(0xFF8B1A3A)
/**
 * popNeg, popNegSec and popNegLabel all read cardError from the palette, so they differ only in
 * their fallbacks, when no palette exists.
 */
@Composable fun popNegSec(): Color = dictPalette(LocalAppTheme.current)?.cardError ?: Color(0xFFA6476A)
@Composable fun popBand(): Color = dictPalette(LocalAppTheme.current)?.band ?: Color(0xFFF6EEFA)
@Composable fun popZebra(): Color = dictPalette(LocalAppTheme.current)?.zebra ?: Color(0xFFFBF8FD)
@Composable fun popNoteWarn(): Color = dictPalette(LocalAppTheme.current)?.noteWarnBg ?: Color(0xFFFBF1E6)
@Composable fun popNegLabel(): Color = dictPalette(LocalAppTheme.current)?.cardError ?: Color(0xFFB36A82)
@Composable fun popNegTr(): Color = dictPalette(LocalAppTheme.current)?.cardText2 ?: Color(0xFFA6708A)
@Composable fun popSecLabel(): Color = dictPalette(LocalAppTheme.current)?.bandText ?: Color(0xFF8E5BA6)

/**
 * Russian body text for the い-adjective card in adjConjTheoryContent, chosen by tr in a Russian
 * UI.
 */
private val RU_IADJ_BODY = "Независимо от стиля (вежл./простой) и формы (утвержд./отриц.), предикативное «быть» в японском языке \"исчезает\" [1], поэтому меняет только основу. Формы " +
        "[•] Отрицание を [から+ない→~くない] (тоже неамбигуно как отрицание, но оставляем明确). и [•] Прошедшее時制 the form ～かった [から+た] (мн.ч ～かったです [~かったあった]) " +
        "являются 基本 и сочетаются предикативного (безглагольного) стиля. В вежливом (-ます) стиле для 基本状態/常態/обычного (напр. у глаголов  〜ています→?) используют ～いです ([む+す+く→~い+す]) (не のです как в предикативном стиле)."

/**
 * Russian body text for the な-adjective card in adjConjTheoryContent.
 */
private val RU_NAADJ_BODY = "Независимо от стиля (вежл./простой) и формы (утвержд./отриц.), предикативное «быть» в японском языке \"исчезает\" [1], поэтому меняет только основу. Формы " +
        "[•] Отрицание を [じゃないです ([じゃ+ない+です] ～сурэ))] " +
        "и [•] Прошедшее時制 the form ～だった (мн.ч ～だったです? → ～でした) являются 基ициально (общепринятой) формой предикативного (безглагольного) стиля. В вежливом (-ます) стиле для 基本状態/常態/обычного (напр. у глаголов  〜いる(です)実は) используют ～なんです ([な+ん+です]) (не のです как в предикативном стиле)."

/**
 * Flag setter for the adjective theory state. adjConjTheoryOnToggle below passes its arguments
 * straight through to it.
 */
private fun adjConjTheoryStateSet(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun adjConjTheoryOnToggle(state: MutableState<Boolean>, value: Boolean) {
    adjConjTheoryStateSet(state, value)
}

// Content of "theory of adjective conjugation"
@Composable
private fun ColumnScope.adjConjTheoryContent(type: String?) {
    // Intro line, then one group card per adjective type, in the same layout as the verb theory
    // cards.
    VqRubyText(
        tr(
            "Japanese adjectives come in two types – い and な – which inflect differently.",
            "Японские прилагательные бывают двух типов – い и な – и склоняются по-разному."
        ),
        baseSize = 13.sp, color = popBody(), modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(6.dp))
    // Highlighted when the word is an い-adjective
    StyledGroupCard(
        tr("い-adjectives (predicative)", "い-прилагательные (предикативные)"),
        type != null && isIAdjType(type),
        {
            VqRubyText(tr(
                "Regardless of style (polite/plain) and form (affirmative/negative), Japanese predicative (non-verbal) \"be\" \"disappears\" [1], so only the stem changes.\nForms:\n• Negative = stem く+ない (also unambiguous as negation, but kept for clarity).\n• Past tense = stem く+かった (polite plural かったです pretty natural).\nIn polite (-ます) style for general states (e.g. steady states [す+く...] your です), stem your い/す+き... をつけます (not の/んです as in non-verbal).",
                RU_IADJ_BODY
            ), baseSize = 12.sp, color = popBody(), modifier = Modifier.fillMaxWidth())
        }
    )
    Spacer(Modifier.height(8.dp))
    // Exact match on "na". Any other value leaves the な card unhighlighted.
    StyledGroupCard(
        tr("な-adjectives (semi-predicative)", "な-прилагательные (полупредикативные)"),
        type == "na",
        {
            VqRubyText(tr(
                "Regardless of style (polite/plain) and form (affirmative/negative), Japanese predicative (non-verbal) \"be\" disappears [1], so only the stem changes.\nForms:\n• Negative = じゃないです (ではありません polite is correct, but じゃないです more natural).\n• Past tense = だった (polite だったです pretty natural).\nIn polite (-ます) style for general states (e.g. か わけだまします each time it my です), stem your な+ん+です is used (not の// นい as in Japanese style).",
                RU_NAADJ_BODY
            ), baseSize = 12.sp, color = popBody(), modifier = Modifier.fillMaxWidth())
        }
    )
}

/**
 * Runs the given callback immediately and returns nothing.
 */
private fun runAdjConjCallback(fn:()->Unit) { fn() }

/**
 * Chooses only between the dark theme and all other themes. Unlike the palette helpers above, it
 * never consults dictPalette.
 */
@Composable fun popGood(): Color {
    val d = LocalAppTheme.current == AppTheme.DARK
    return if (d) Color(0xFF97C459) else Color(0xFF3B6D11)
}
@Composable fun popWarn(): Color {
    val d = LocalAppTheme.current == AppTheme.DARK
    return if (d) Color(0xFFE0A33E) else Color(0xFFA35A1D)
}
/**
 * Falls back to the Material theme colours when the theme has no palette, rather than to fixed
 * colours.
 */
@Composable fun popIntro(): Color {
    val p = dictPalette(LocalAppTheme.current)
    return p?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
}
@Composable fun popBody(): Color {
    val p = dictPalette(LocalAppTheme.current)
    return p?.cardText ?: MaterialTheme.colorScheme.onSurface
}

/**
 * Rounded card with a tinted title band and a padded content column. current switches the border
 * to a thicker accent.
 */
@Composable
private fun StyledGroupCard(title: String, current: Boolean, content: @Composable ColumnScope.() -> Unit) {
    val accent = popAccent()

    // Put the kana/kanji part of the title on its own line.
    val titleText = run {
        // The first character in the hiragana/katakana or CJK ideograph ranges. "Group I 五段" gives
        // index 8, so the title becomes "Group I" and "五段" on two lines. A title that starts with
        // such a character (index 0) or has none (index -1) is kept on one line.
        val idx = title.indexOfFirst { it.code in 0x3040..0x30FF || it.code in 0x4E00..0x9FFF }
        if (idx > 0) title.substring(0, idx).trimEnd() + "\n" + title.substring(idx) else title
    }

    // Rounded card; the current group gets a thicker accent border.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = popBg(),
        border = BorderStroke(if (current) 1.5.dp else 1.dp, if (current) accent else popBorder()),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The band's background is applied before its vertical padding, so the tint covers the
            // padding too.
            VqRubyText(
                text = titleText,
                baseSize = 13.sp,
                color = popTitle(),
                bold = true,
                modifier = Modifier.fillMaxWidth().background(popBand()).padding(vertical = 9.dp),
            )
            // Content is laid out top-down with 6dp between children and 10dp inset from the
            // border.
            Column(
                modifier = Modifier.fillMaxWidth().padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) { content() }
        }
    }
}

/**
 * Widens the element by [bleed] on each side, so it spans its parent's horizontal padding of the
 * same size.
 */
private fun Modifier.bleedHorizontal(bleed: Dp): Modifier = layout { measurable, constraints ->
    val extra = (bleed * 2).roundToPx()
    // Measures the child up to 2×bleed wider than allowed, then reports a width 2×bleed narrower
    // and places the child bleed to the left. At density 2 with bleed 16dp, extra is 64px: a 600px
    // limit lets the child measure up to 664px, the layout reports 600px and the child starts at
    // −32px.
    val placeable = measurable.measure(constraints.offset(horizontal = extra))
    layout(placeable.width - extra, placeable.height) { placeable.place(-bleed.roundToPx(), 0) }
}

/**
 * Two-column table: a header row with the given labels, then one row per pair, split 45% to 55%.
 * It bleeds 10dp on both sides so the rows reach the edges of the group card's padded content.
 */
@Composable
private fun StyledMini2(pair: Pair<String, String>, list: List<Pair<String, String>>) = Column(Modifier.bleedHorizontal(10.dp).fillMaxWidth()) {
    Row(Modifier.fillMaxWidth().padding(horizontal=8.dp, vertical=2.dp)) {
        Text(pair.first,  Modifier.weight(.45f), color = popHdr(), fontSize = 10.sp, textAlign = TextAlign.Center)
        Text(pair.second, Modifier.weight(.55f), color = popHdr(), fontSize = 10.sp, textAlign = TextAlign.Center)
    }
    // Rows at even indices (0, 2, 4 and so on) get the zebra tint, and odd rows stay transparent.
    list.forEachIndexed { idx, (l, r) ->
        Row(Modifier.fillMaxWidth()
            .background(if (idx % 2 == 0) popZebra() else Color.Transparent)
            .padding(horizontal=8.dp, vertical=6.dp),
            verticalAlignment = Alignment.CenterVertically) {
            // The left cell goes through VqRubyText with bold set to true. The right cell is plain
            // centred text.
            Box(Modifier.weight(.45f)) { VqRubyText(l, 14.sp, popVal(), true, modifier = Modifier.fillMaxWidth()) }
            Box(Modifier.weight(.55f)) {
                Text(r, Modifier.fillMaxWidth(), color = popSec(),
                    fontSize = 12.sp, textAlign = TextAlign.Center)
            }
        }
    }
}

// Заголовок группы ловит оба языка: "Группа I", "Группа II", "Группа III",
// "Group I" и т. п. Римские цифры основных классов + арабские варианты.
private val GROUP_HEADER = Regex("(Группа|Group)\\s*(I{1,3}|[123])")

/**
 * Parsed group theory. intro is null when no non-blank text precedes the first header.
 */
private data class GroupTheory(
    val intro: String?,
    val groups: List<GroupSection>
)

/** One verb group section: its header line and the text under it. */
private data class GroupSection(val title: String, val body: String)

/** One verb group section; [highlighted] marks the group the verb belongs to. */
@Composable
private fun VerbGroupCard(title: String, body: String, highlighted: Boolean) {
    // A group card whose body is rendered by VqRubyText.
    StyledGroupCard(title, highlighted) {
        VqRubyText(
            body, 13.sp, popBody(), false,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
/**
 * Splits the group theory text by lines. Lines before the first header go to the intro, and each
 * header starts a new section that collects the lines after it. For "Intro / Group I / a / Group
 * II / b" the result is intro "Intro" and sections ("Group I", "a") and ("Group II", "b").
 */
private fun splitGroupTheory(text: String): GroupTheory {
    val lines = text.lines()
    val intro = StringBuilder()
    val groups = mutableListOf<GroupSection>()
    var currentTitle: String? = null
    val currentBody = StringBuilder()

    // Saves the section under construction and empties the body buffer. Before the first header
    // there is no title, so the call does nothing.
    fun flushGroup() {
        val t = currentTitle ?: return
        groups.add(GroupSection(t.trim(), currentBody.toString().trim()))
        currentBody.setLength(0)
    }

    for (line in lines) {
        if (GROUP_HEADER.containsMatchIn(line) && line.isNotBlank() && line.length < 80) {
            flushGroup()
            currentTitle = line.trim()
        } else if (currentTitle == null) {
            intro.appendLine(line)
        } else {
            currentBody.appendLine(line)
        }
    }
    // The final section has no following header to flush it, so it is flushed after the loop.
    flushGroup()

    // Titles and bodies are trimmed when a section is flushed, and the intro is trimmed here.
    return GroupTheory(
        intro = intro.toString().trim().takeIf { it.isNotBlank() },
        groups = groups,
    )
}

/**
 * Returns a remembered copier that trims its text, puts it on the clipboard and shows a short
 * confirmation. Empty or whitespace-only text is ignored.
 */
@Composable
fun rememberCopy(): (String) -> Unit {
    val clipboard = LocalClipboardManager.current
    val toaster = LocalToaster.current
    val copiedMsg = tr("Copied", "Скопировано")
    // Keyed on the clipboard, toaster and message, so the lambda is kept across recompositions and
    // rebuilt when the language changes the message.
    return remember(clipboard, toaster, copiedMsg) {
        { text: String ->
            val clean = text.trim()
            if (clean.isNotEmpty()) {
                // The trimmed text is copied, so surrounding spaces or newlines never reach the
                // clipboard.
                clipboard.setText(AnnotatedString(clean))
                // Android 13+ shows its own clipboard confirmation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    // Only below API 33. From API 33 onward the system shows its own notice and
                    // the app skips its toast.
                    toaster(copiedMsg)
                }
            }
        }
    }
}
