package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class ItemContentLambda(
    private val items: List<TestLogEntry>,
    private val protectKey: String?,
    private val vm: QuizViewModel,
    private val expanded: MutableState<Long>,
    private val section: Int?,
    private val theme: AppTheme,
    private val protectHidden: String?,
    private val okColor: Color,
    private val badColor: Color
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val e = items.get(index)
        // A null protectKey protects no entry; otherwise only the entry whose key equals it.
        val isProtected = protectKey != null && e.key == protectKey
        // A refId of 0 or a protected entry skips the lookup, so such rows never expand or react
        // to taps.
        val attempt = e.refId.takeIf { it != 0L && !isProtected }?.let { vm.grammarAttemptById(it) }
        // Only one row can be open, the one whose refId is stored; 0L means none.
        val isOpen = expanded.value == e.refId && e.refId != 0L && attempt != null
        // Entries with a stored attempt toggle their details on tap
        val itemModifier = if (attempt != null)
            (Modifier.fillMaxWidth().clickable(onClick = { expanded.value = if (isOpen) 0L else e.refId }))
        else Modifier.fillMaxWidth()
        androidx.compose.foundation.layout.Column(modifier = itemModifier) {
            androidx.compose.foundation.layout.Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The per-row section glyph appears only when no single section is given.
                if (section == null) {
                    HistText(quizSectionGlyph(e.section), quizSectionColor(theme, e.section), Modifier.padding(end = 6.dp))
                }
                // Protected rows hide their prompt and answer behind protectHidden.
                HistText(
                    text = if (isProtected) "🔒 " + protectHidden else ("${e.prompt} → ${e.answer}"),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = if (isOpen) Int.MAX_VALUE else 1,
                    fontStyle = if (isProtected) FontStyle.Italic else FontStyle.Normal
                )
                if (vm.isDisputed(e))
                    androidx.compose.material3.Icon(
                        AppIcons.flagTb, tr("Disputed", "Оспорено"),
                        Modifier.padding(end = 4.dp).size(12.dp),
                        tint = LocalMenuStyle.current.accent
                    )
                // NEAR and ALSO share one mark.
                val mark = when (e.outcome) {
                    QuizOutcome.CORRECT -> "✓"
                    QuizOutcome.NEAR, QuizOutcome.ALSO -> "≈"
                    QuizOutcome.SKIPPED -> "–"
                    QuizOutcome.WRONG -> "✗"
                }
                // Only CORRECT and WRONG get their own colour; NEAR, ALSO and SKIPPED use
                // SKIP_COLOR.
                val markColor = when (e.outcome) {
                    QuizOutcome.CORRECT -> okColor
                    QuizOutcome.WRONG -> badColor
                    else -> SKIP_COLOR
                }
                HistText(mark, markColor, fontSize = 12.sp, lineHeight = 15.sp, fontWeight = FontWeight.Bold)
            }
            // The attempt check lets attempt be used as non-null below, since isOpen alone does
            // not smart-cast it.
            if (isOpen && attempt != null) {
                // Blank fields are left out rather than shown as empty lines.
                if (attempt.userAnswer.isNotBlank())
                    HistText(tr("Your answer: ", "Ваш ответ: ") + attempt.userAnswer, MaterialTheme.colorScheme.onSurface, Modifier.padding(top = 2.dp))
                if (attempt.explanation.isNotBlank())
                    HistText(attempt.explanation, MaterialTheme.colorScheme.onSurfaceVariant, Modifier.padding(top = 2.dp, bottom = 2.dp))
            }
        }
        // Drawn after every row, the last one included.
        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f))
    }
}
