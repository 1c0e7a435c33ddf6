package com.example.verbtrainer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

// ── Adjective matrix ──────────────────────────────────────────────────────────

@Composable
private fun adjMatrixRows(conjugation: AdjectiveConjugation): List<MatrixRowData> {
    val adjType = conjugation.entity.type
    // The two branches differ only in the label of the conditional row (-ば for i-adjectives, -なら
    // otherwise). Both read conditionalBa, so the conditional value itself does not depend on the
    // adjective type.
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
 * The key passed to matrixRow ends up in data.formJp, so the keys in the subtitle table must match
 * those in adjMatrixRows.
 */
@Composable
private fun AdjFormPopup(data: MatrixRowData, adjType: String, onDismiss: () -> Unit) {
    // An unknown key yields an empty subtitle rather than failing.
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
    // The card is capped at 90% of the screen height so that long content stays inside the screen.
    val screenH = LocalConfiguration.current.screenHeightDp.dp
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
        val backArmed = remember(data) { mutableStateOf(false) }
        // Both states are remembered with data as the key, so they reset whenever a different
        // row's popup is shown.
        val tapCount  = remember(data) { mutableStateOf(0)  }
        // While backArmed is true, each back press increments tapCount instead of reaching the
        // default back handling. While it is false, back behaves normally.
        BackHandler(enabled = backArmed.value) { tapCount.value++ }
        val formContent: @Composable ColumnScope.() -> Unit = {
            AdjFormPopupContent(data.formJp, adjType)
            Spacer(Modifier.height(2.dp))
        }
        // palette can be null, and then the border uses the fixed fallback colour.
        val palette = dictPalette(LocalAppTheme.current)
        Card(
            modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = screenH * 0.9f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = popBg()),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, palette?.popupBorder ?: Color(0xFFF5F4ED))
        ) {
            // The card receives the shared back and tap state and the dismiss callback, so it can
            // react to counted back presses.
            adjFormPopupCard(
                dismiss = dismiss, backArmed = backArmed, tapCount = tapCount,
                data = data, subtitle = subtitle,
                formContent = formContent
            )
        }
    }
}
