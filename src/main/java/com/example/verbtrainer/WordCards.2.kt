package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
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

@Composable
fun NounCardDialog(
    noun: NounEntity,
    vm: QuizViewModel,
    onDismiss: () -> Unit
) {
    val L = LocalStrings.current
    val showSuggest = remember { mutableStateOf(false) }

    if (showSuggest.value) {
        SuggestWordDialog(
            model        = vm,
            kanji     = noun.kanji,
            reading   = noun.reading,
            translation = if (L.lang == AppLanguage.RU) noun.translationRu else "",
            translationEn = noun.translationEn,
            onDismiss    = { showSuggest.value = false }
        )
    }

    val isNa = noun.subtype == "na"
    // Спряжение na-прилагательного — только для существительных с subtype "na".
    val adjComp = remember(noun.kanji, noun.reading, isNa) {
        if (isNa)
            AdjectiveGenerator.conjugate(AdjectiveEntity(
                kanji = noun.kanji, reading = noun.reading,
                subtype = "na", jlptLevel = noun.jlptLevel,
                translationRu = noun.translationRu, translationEn = noun.translationEn
            ))
        else null
    }
    val conurationState = remember { mutableStateOf<MatrixRowData?>(null) }
    val showTheory = remember { mutableStateOf(false) }

    val config = LocalConfiguration.current
    // The card is capped at 90% of this height, e.g. 800dp screen gives 720dp maximum.
    val dialogHeight = config.screenHeightDp.dp

    AnimatedCardDialog(onDismiss) { dismiss ->
        Card(
            modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = dialogHeight * 0.9f),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = dictPalette(LocalAppTheme.current)?.cardBg ?: Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.cardBorder ?: Color(0xFFF5F4ED))
        ) {
            SuggestScaffold(
                onSuggestEdit = { showSuggest.value = true }
            ) {
                // The state holders are passed down so the body can open the form popup and theory
                // dialog drawn below.
                nounCardBody(noun, vm, dismiss, adjComp, isNa, showTheory, conurationState)
            }
        }
    }

    // Any non-null row opens the popup; dismissing resets it to null.
    conurationState.value?.let { data -> AdjFormPopup(data, "na") { conurationState.value = null } }
    if (showTheory.value) AdjConjTheoryDialog("na") { showTheory.value = false }
}
