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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
    val currentTheme = LocalAppTheme.current
    val palette = dictPalette(currentTheme)

    // Keyed to data, so opening another row starts with the gap hidden. While this flag is true,
    // back presses are taken by the handler below and only increment pressCount.
    val showGap = remember(data) { mutableStateOf(false) }

    // 1. Створюємо стан для лічильника
    // Він прив'язаний до data, тому при зміні картки скинеться на 0
    val pressCount = remember(data) { mutableStateOf(0) }

    // 2. Логіка перехоплення кнопки "Назад"
    BackHandler(enabled = showGap.value) {
        // Збільшуємо лічильник при кожному натисканні
        pressCount.value++
    }

    // The ColumnScope receiver is forwarded as a plain argument because verbFormPopupContent takes
    // the scope as a parameter rather than as a receiver.
    val popupContent: @Composable ColumnScope.() -> Unit = {
        verbFormPopupContent(data, strings, conjugation, this)
    }

    // Width is 95% of the available width, and height is capped at 90% of maxHeight, so 800.dp
    // gives at most 720.dp. The border falls back to a fixed light colour when dictPalette returns
    // null.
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
        CardColumn(
            dismiss = dismiss,
            showGap = showGap,
            funContent = popupContent,
            popupFormTitle = popupFormTitle,
            popupFormDescription = popupFormDescription,
            pressCount = pressCount,
        )
    }

}

@Composable
internal fun verbFormPopupContent(data: MatrixRowData, strings: Strings, condition: VerbConjugation, columnScope: ColumnScope) {
    // Branches compare against localized Strings values, so formName must come from the same
    // Strings set. Any name that matches nothing, including one from another language, falls
    // through to the plain description text. If two strings are equal, the first branch wins.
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
        strings.matPotential -> {
            // Only the potential, imperative and prohibitive rows read data.gap. The note goes
            // above the form content with a wider 14.dp gap, and a null gap adds nothing.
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
