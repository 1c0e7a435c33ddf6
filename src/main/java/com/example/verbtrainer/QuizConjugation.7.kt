package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Compartido quiz/exámenes: cabecera de historial y log de resultados. */
@Composable
private fun ColumnScope.ConjugationFeedbackHistory(
    vm: QuizViewModel,
    testMode: Boolean,
) {
    Spacer(Modifier.height(4.dp))
    // Test mode shows the totals across all answers, while quiz mode shows only the current score.
    val logScoreShown  = if (testMode) vm.allScore     else vm.scoreShown
    val logTotalShown  = if (testMode) vm.allAnswered  else vm.totalShown
    // Test mode passes a null key and quiz mode passes 0; this must match the key given to
    // TestHistoryList below, or clearing empties a different log than the one shown.
    val clearLog:  () -> Unit = { vm.clearTestLog(if (testMode) null else 0) }
    val resetScore: () -> Unit = { if (testMode) vm.resetAllScores() else vm.resetScore() }
    TestHistoryHeader(
        score   = logScoreShown,
        total   = logTotalShown,
        onClear = clearLog,
        onReset = resetScore,
    )
    Spacer(Modifier.height(1.dp))
    // The third argument is the conjugation log key only until the answer is checked; after that
    // it is null.
    TestHistoryList(
        vm,
        if (!testMode) 0 else null,
        if (vm.isChecked) null else vm.conjLogKey(),
        Modifier.fillMaxWidth().weight(1f),
    )
}

@Composable
private fun HiddenWordUndoRow(
    strings: Strings,
    vm: QuizViewModel,
    verbEs: String,
    form: String,
    hiddenWordHint: MutableState<Pair<String, String>?>,
) {
    Row(
        modifier = Modifier
            .padding(start = 16.dp, top = 6.dp, end = 8.dp, bottom = 6.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon has no description because the text beside it already gives the meaning.
            Icon(
                imageVector = AppIcons.visibilityOff,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint     = Color(0xFF9A9AA2),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                strings.wordHidden,
                color = Color(0xFFECECEF),
                fontSize = 13.sp,
            )
        }
        Text(
            strings.undo,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable {
                    // The hidden word is restored first, and then the shared hint state is reset
                    // to null.
                    vm.restoreHidden(verbEs, form)
                    hiddenWordHint.value = null
                }
                .padding(horizontal = 10.dp, vertical = 8.dp),
            color      = Color(0xFFC5B3E6),
            fontWeight = FontWeight.Bold,
            fontSize   = 13.sp,
        )
    }
}
