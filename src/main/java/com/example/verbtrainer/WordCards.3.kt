package com.example.verbtrainer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
    showConjugationPopup: MutableState<Boolean>,
) {
    // verticalScroll comes before padding, so the 12dp/16dp insets scroll with the content instead
    // of staying fixed at the viewport edges.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp)
    ) {
        // When romaji is blank it is derived from the reading, so the header always gets a romaji
        // line.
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
            model = model,
        ) {
            nounCardHeaderContent(entity, model, dark, showPopup)
        }

        // Nouns that also work as な-adjectives get their conjugation matrix.
        conjugation?.let { conj ->
            Spacer(Modifier.height(12.dp))
            Text(
                tr("Also a \u306a-adjective", "\u0422\u0430\u043a\u0436\u0435 \u306a-\u043f\u0440\u0438\u043b\u0430\u0433\u0430\u0442\u0435\u043b\u044c\u043d\u043e\u0435"),
                color = LocalMenuStyle.current.accent,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(4.dp))
            // The bleed width matches the column's 16dp side padding.
            Column(Modifier.bleedHorizontal(16.dp)) {
                MatrixHeaderRow()
                // The per-entity speech transform is provided only around the matrix popup
                // content, so other sections are not affected by it.
                CompositionLocalProvider(LocalFormSpeech provides { formSpeechTransform(entity, it) }) {
                    conjugationPopupContent(conj, showConjugationPopup)
                }
            }
        }

        // A null or blank sentence skips the spacer too, so no empty gap is left.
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

        // Only shown when the kanji has a particle article.
        particleArticleFor(entity.kanji)?.let { particle ->
            Spacer(Modifier.height(10.dp))
            ParticleRefLine(particle) { particleRefHandler(model, it) }
        }

        // Always composed; its top spacing goes in through the modifier.
        OnoCardSection(model, entity.kanji, Modifier.padding(top = 12.dp))
        Spacer(Modifier.height(14.dp))
    }
}
