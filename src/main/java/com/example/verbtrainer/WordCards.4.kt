package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun NounCardRow(entity: NounEntity, model: QuizViewModel, isEichigoOn: Boolean, isOpen: MutableState<Boolean>) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // Weight 1f lets the badges wrap onto new lines while the speaker, envelope and star keep
        // their width at the right.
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

            // Shown only when isEichigoOn, the same flag that drops the plain "Adjective" badge
            // above, so the two never appear together. Tapping it sets isOpen to true.
            if (isEichigoOn) {
                CardPosCapsule("Adjective", "\u306a", onClick = { isOpen.value = true })
            }
            LevelBadge(entity.jlptLevel)
            WordTagBadges(
                kanji = entity.kanji,
                reading = entity.reading,
                onKeigoClick = { model.setKeigoArticleRequest(entity.kanji) },
                onAbbrClick = { model.setAbbrArticleRequest(entity.kanji) }
            )
        }
        CardSpeaker(entity.reading)
        SuggestEnvelope()
        Spacer(Modifier.width(5.dp))
        // Favorites are keyed by the "noun" category and the kanji, so entries sharing a kanji
        // share one star state.
        val favorite = model.isFavorite("noun", entity.kanji)
        // Both callbacks toggle the same entry, so either gesture flips the star.
        FavStar(
            favorite,
            24.dp,
            { model.toggleFavorite(model.nounFavorite(entity)) },
            { model.toggleFavorite(model.nounFavorite(entity)) },
            modifier = Modifier.offset(y = 2.dp),
        )
    }
}

fun formSpeechFor(entity: NounEntity, text: String) = formSpeech(text, entity.kanji, entity.reading)

// Body of the Adjective popup: the conjugation matrix; tapping a row selects it.
@Composable
fun AdjConjugationBody(conjugation: AdjectiveConjugation, matrixRow: MutableState<MatrixRowData?>) {
    ConjMatrixBody(
        rows = adjMatrixRows(conjugation),
        onRowClick = { matrixRow.value = it },
    )
}

fun QuizViewModel.openParticleArticle(particle: String) { setParticleArticleRequest(particle) }

/**
 * Null means no matrix row is selected.
 */
fun MutableState<MatrixRowData?>.clear() { this.value = null }
fun MutableState<Boolean>.close() { this.value = false }
