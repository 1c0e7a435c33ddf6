package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp

// ── Основной Composable ───────────────────────────────────────────────────────

@Composable
fun TransitivityQuizContent(
    vm: QuizViewModel,
    compact: Boolean = false
) {
    val strings    = LocalStrings.current
    val isRu       = strings.lang == AppLanguage.RU
    val theme      = LocalAppTheme.current
    val dp         = dictPalette(theme)
    val green      = if (theme == AppTheme.DARK)
        Color(0xFF66BB6A) else Color(0xFF2E7D32)
    val red        = if (theme == AppTheme.DARK)
        Color(0xFFE0796F) else Color(0xFFC62828)

    val verbs = vm.allVerbs
    LaunchedEffect(verbs) {
        // Runs again whenever the verb list changes, but only fills an empty slot, so a question
        // already on screen is not replaced.
        if (vm.trQuestion == null) vm.loadNextTrQuestion()
    }

    // A plain one-slot array rather than state: a callee can store layout coordinates in it
    // without causing recomposition.
    val hipt = remember { arrayOfNulls<LayoutCoordinates>(1) }
    // The state holder itself is passed on, so the callee can both read and update the width.
    var desktopBoxW = remember { mutableStateOf(-1f) }

    MaterialTheme(colorScheme = dp?.cardScheme ?: MaterialTheme.colorScheme) {
    Column(
        Modifier.fillMaxSize()
            .padding(start = 16.dp, top = if (compact) 0.dp else 2.dp, end = 16.dp, bottom = 2.dp)
    ) {
        if (!compact) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically) {
                // Уровень — тот же StyleELevelGroup
                val allLevels = listOf("N5","N4","N3","N2","N1")
                StyleELevelGroup(
                    allLevels     = allLevels,
                    selected      = vm.trLevels,
                    modifier      = Modifier.weight(1f),
                    onLevelToggle = remember(vm) { { level -> vm.toggleTrLevel(level) } }
                )
            }
        }
        // Отступ перед карточкой
        Spacer(Modifier.height(5.dp))

        // Takes the height left after the level row and spacer; the scope is passed on for its
        // constraints.
        BoxWithConstraints(modifier = Modifier.fillMaxWidth().weight(1f)) {
            transitivityBoxContent(vm, dp, green, red, compact, hipt, isRu, desktopBoxW, this)
        }
    }
    }
}
