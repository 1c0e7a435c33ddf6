package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun VerbCardDialog(conj: VerbConjugation, vm: QuizViewModel, onDismiss: () -> Unit) {
    val strings = LocalStrings.current
    rememberCopy()
    var matrixRow by remember { mutableStateOf<MatrixRowData?>(null) }
    var transitivityOpen by remember { mutableStateOf(false) }
    var groupTheoryOpen  by remember { mutableStateOf(false) }
    var suggestOpen      by remember { mutableStateOf(false) }

    // Shown alongside the main card. The Russian translation is passed only when the UI language
    // is Russian, and is empty otherwise.
    if (suggestOpen) {
        SuggestWordDialog(
            model        = vm,
            kanji        = conj.entity.infinitive,
            kana         = conj.entity.reading,
            translation  = if (strings.lang == AppLanguage.RU) conj.entity.translationRu else "",
            translationEn = conj.entity.translationEn,
            onDismiss    = { suggestOpen = false }
        )
    }

    val pairWord = conj.entity.pairWord
    val entity = conj.entity
    val allVerbs = vm.allVerbs
    // Keyed on both the entity and the verb list, so the pair lookup reruns once allVerbs changes,
    // not just when another verb is shown.
    val pair = remember(entity, allVerbs) { vm.verbPairEntity(conj.entity) }
    val level = pair?.jlptLevel.orEmpty()
    // When no pair entity is found, a tap on the pair word falls back to opening it by its text as
    // a "verb" word.
    val pairLine = @Composable {
        VerbPairLine(
            pairWord = pairWord,
            jlptLevel = level,
            onPairClick = { w ->
                if (pair != null) vm.openVerbFromCard(pair) else vm.openWordFromCard("verb", w)
            },
        )
    }

    // Main card
    AnimatedCardDialog(onDismiss = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 12.dp)) {
            // Increasing delays make the sections appear one after another, top to bottom.
            AnimatedSection(delay = 0) {
                CardHeader(conj.entity, groupTheoryOpen = { groupTheoryOpen = true }, model = vm)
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
                FullMatrixTable(conj) { row -> matrixRow = row }
            }
            // With a blank transitivity there is no card, so transitivityOpen can never become
            // true for that verb.
            if (conj.entity.transitivity.isNotBlank()) {
                AnimatedSection(delay = 260) {
                    TransitivityCard(conj.entity) { transitivityOpen = true }
                }
            }
        }
    }

    // Matrix detail dialog
    val mr = matrixRow
    // Setting matrixRow to a row opens this dialog over the main card; closing it sets matrixRow
    // back to null.
    if (mr != null) {
        val accentColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
        // Only these two literal Russian names get an expanded label; every other name, including
        // names in other languages, is shown unchanged.
        val ruName = when (mr.formName) {
            "Прошедшая -た" -> "Прошедшая (た-форма)"
            "Срединная -て" -> "Срединная (て-форма)"
            else            -> mr.formName
        }
        // Matched against the localized form names, so this only hits when formName equals one of
        // the strings.mat* values; any other name falls back to the row's own formJp.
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
        // Caps the detail list at 80% of the screen, e.g. 640 dp on an 800 dp tall screen, so long
        // panels scroll instead of overflowing.
        val screenHeight = LocalConfiguration.current.screenHeightDp.dp
        // Remembered so the same dismiss lambda is reused across recompositions.
        val closeMatrix = remember { { matrixRow = null } }
        AnimatedCardDialog(onDismiss = closeMatrix) {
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
                        // Skipped when the kana equals the written form, so kana-only forms are
                        // not shown twice.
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
                        // The te-form gets its own panel. The check uses the localized name, so it
                        // follows strings.matTe.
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
        // Built only while the transitivity dialog is open.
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
        val group = conj.entity.group
        val closeGroupTheory = remember { { groupTheoryOpen = false } }
        VerbGroupTheoryDialog(group, closeGroupTheory)
    }
}
