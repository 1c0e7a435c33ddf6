package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Header of a verb card: badges on the left, then speaker, suggestion envelope and favourite star.
@Composable
internal fun VerbCardHeaderRow(
    c: VerbConjugation,
    vm: QuizViewModel,
    typeDialog: MutableState<Boolean>,
    transDialog: MutableState<Boolean>
) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The weight makes the badges take only the width left after the speaker, envelope and
        // star, so long badge lists wrap onto new lines instead of pushing the icons off the card.
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(7.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // In dark theme the transitivity badge uses a fixed colour instead of the scheme
            // colour.
            val td = LocalAppTheme.current == AppTheme.DARK
            val groupLabel = when (c.entity.group) {
                // Groups outside 1 to 3 still get the capsule, just with an empty group label.
                1 -> "I"; 2 -> "II"; 3 -> "III"; else -> ""
            }
            CardPosCapsule("Verb", groupLabel, false, { typeDialog.value = true })
            val transLabel = when (c.transitivity) {
                "他自" -> "自他 / を · が"
                "自"  -> "自 / が"
                "他"  -> "他 / を"
                else   -> ""
            }
            // An unrecognised transitivity value yields an empty label, and then no badge is drawn
            // at all.
            if (transLabel.isNotEmpty()) {
                CardBadge(
                    transLabel,
                    if (td) Color(0xFF93C4BC) else MaterialTheme.colorScheme.onTertiaryContainer,
                    { transDialog.value = true }
                )
            }
            LevelBadge(c.entity.jlptLevel)
            WordTagBadges(c.entity.infinitive, c.entity.reading,
                { vm.setKeigoArticleRequest(c.entity.infinitive) }, { vm.setAbbrArticleRequest(c.entity.infinitive) })
        }
        CardSpeaker(c.entity.reading)
        SuggestEnvelope()
        Spacer(Modifier.width(5.dp))
        // Both callbacks toggle the same favourite entry, so either gesture has the same effect.
        FavStar(
            vm.isFavorite("verb", c.entity.infinitive),
            24.dp,
            { vm.toggleFavorite(vm.verbFavorite(c.entity)) },
            { vm.toggleFavorite(vm.verbFavorite(c.entity)) },
            Modifier.offset(y = 2.dp)
        )
    }
}

@Composable
internal fun VerbMatrixContent(
    c: VerbConjugation,
    s: Strings,
    activeFormRow: MutableState<MatrixRowData?>
) {
    // A tapped row is stored in activeFormRow for the caller to read.
    ConjMatrixBody(buildMatrixRows(c, s), { activeFormRow.value = it })
}

@Composable
internal fun VerbFormDetailDialog(conjugation: VerbConjugation?, onDismiss: () -> Unit) {
    FormDetailDialog(conjugation, { c, it -> formSpeech(it, c.entity.infinitive, c.entity.reading) }, onDismiss)
}
