/*
 * Shows a quiz answer's feedback as a card that floats over the top of a history column, with a
 * chevron button to collapse or reopen it. rememberQuizFeedbackState gives one QuizFeedbackState
 * per question and checked pair. QuizFeedbackChevron flips its dismissed flag, and
 * QuizFeedbackHistory reads that flag together with the caller's visible flag to decide whether
 * the card is shown. Both animations use the same easing curve.
 */
package com.example.verbtrainer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.dp

/**
 * Easing shared by the chevron rotation and the card's enter and exit animations, so they move
 * with the same feel.
 */
private val FeedbackEase = CubicBezierEasing(0.23f, 1f, 0.32f, 1f)

/**
 * Keyed on both arguments, so a new state with the default flag is made whenever the question or
 * checked value changes; a collapse made on one answer does not carry over to the next.
 */
@Composable
fun rememberQuizFeedbackState(question: Any?, checked: Boolean): QuizFeedbackState =
    remember(question, checked) { QuizFeedbackState() }

@Composable
fun QuizFeedbackChevron(state: QuizFeedbackState) {
    // Turns to 180 degrees while the card is open and back to 0 once dismissed, over 230 ms.
    val chevronAngle by animateFloatAsState(
        if (state.dismissed) 0f else 180f,
        tween(230, easing = FeedbackEase),
        label = "answerFeedbackChevron",
    )
    // Only this click changes the flag; QuizFeedbackHistory hides or shows the card from the same
    // field.
    IconButton(onClick = { state.dismissed = !state.dismissed }) {
        Icon(
            AppIcons.chevronDownTb,
            contentDescription = if (state.dismissed) tr("Open explanation", "Открыть разбор")
                                 else tr("Collapse explanation", "Свернуть разбор"),
            modifier = Modifier.size(22.dp).rotate(chevronAngle),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Answer/validation that appears inside the transcript, compact and collapsible. */
@Composable
fun QuizFeedbackHistory(
    visible: Boolean,
    state: QuizFeedbackState,
    accent: Color,
    modifier: Modifier = Modifier,
    scrollContent: Boolean = true,
    feedback: @Composable () -> Unit,
    history: @Composable ColumnScope.() -> Unit,
) {
    // A composable callback is not a constant. Keep the latest result available
    // while the overlay is leaving.
    val latestFeedback = remember { mutableStateOf(feedback) }
    SideEffect { if (visible) latestFeedback.value = feedback }
    // May be null, in which case the card falls back to the theme's surface colour.
    val dt = dictPalette(LocalAppTheme.current)
    // BoxWithConstraints supplies maxHeight, which sets the card's height limit below.
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // History fills the box; the feedback card overlays it at the top.
        Column(Modifier.fillMaxSize()) { history() }
        // Dismissing hides only the card; the history underneath stays on screen.
        val shown = visible && !state.dismissed
        // Both scales are anchored at the top centre, so the card grows from and shrinks toward
        // its top edge; the 160 ms exit is shorter than the 230 ms enter.
        AnimatedVisibility(
            visible = shown,
            modifier = Modifier.align(Alignment.TopCenter)
                .fillMaxWidth().padding(top = 5.dp, bottom = 6.dp),
            enter = fadeIn(tween(200, easing = FeedbackEase)) +
                    scaleIn(tween(230, easing = FeedbackEase), initialScale = 0.96f,
                        transformOrigin = TransformOrigin(0.5f, 0f)),
            exit = fadeOut(tween(160, easing = FeedbackEase)) +
                    scaleOut(tween(160, easing = FeedbackEase), targetScale = 0.96f,
                        transformOrigin = TransformOrigin(0.5f, 0f)),
        ) {
            // The 11 dp taken off matches the 5 dp top and 6 dp bottom padding, so the padded card
            // fits the box: a 300 dp box gives at most 289 dp, and a box under 11 dp gives 0
            // rather than a negative height.
            Surface(
                Modifier.fillMaxWidth()
                    .heightIn(max = (maxHeight - 11.dp).coerceAtLeast(0.dp)),
                shape = RoundedCornerShape(8.dp),
                color = dt?.cardBg ?: MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, accent.copy(alpha = 0.45f)),
                shadowElevation = 8.dp,
            ) {
                Box {
                    // Remembered inside the animated content, so the scroll position starts again
                    // at the top each time the card re-enters.
                    val scroll = rememberScrollState()
                    Column(
                        Modifier.fillMaxWidth()
                            .then(if (scrollContent) Modifier.verticalScroll(scroll) else Modifier)
                            .padding(12.dp),
                    ) {
                        // Calls the stored lambda rather than the feedback parameter, so the
                        // content captured while visible is the one drawn during the exit
                        // animation.
                        latestFeedback.value.invoke()
                    }
                }
            }
        }
    }
}
