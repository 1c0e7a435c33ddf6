package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ColumnScope.VtBody(theory: TrTheory, strings: Strings) {
    VqRubyText(theory.vt.what, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vt.particle, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    VqRubyText(theory.vt.remember, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    StyledMini2(strings.pExample to tr("Translation", "Перевод"), theory.vt.examples)
    VqRubyText(theory.vt.sample, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
}

@Composable
private fun ColumnScope.VerbCardPopup(
    theory: TrTheory,
    conjugation: VerbConjugation,
    strings: Strings
) {
    VqRubyText(theory.intro, 13.sp, popBody(), false, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.height(6.dp))
    // "他自" marks a verb that is both transitive and intransitive, so both groups are highlighted
    StyledGroupCard(theory.vt.title, conjugation.transitivity == "他" || conjugation.transitivity == "他自") {
        VtBody(theory, strings)
    }
    Spacer(Modifier.height(8.dp))
    // Any transitivity value other than "他", "自" or "他自" highlights neither group.
    StyledGroupCard(theory.vi.title, conjugation.transitivity == "自" || conjugation.transitivity == "他自") {
        ViBody(theory, strings)
    }
}

@Composable
private fun ColumnScope.VerbCardBody(
    onClose: () -> Unit,
    counter: MutableState<Int>,
    zoomed: MutableState<Boolean>,
    theory: TrTheory,
    conjugation: VerbConjugation,
    strings: Strings
) {
    Box(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            // The right padding keeps the heading away from the close icon, which the Box draws
            // over this column's top-right corner.
            Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(tr("Verb transitivity", "Переходность глагола"), color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Text("他動詞・自動詞 · transitivity", color = popIntro(), fontSize = 13.sp, modifier = Modifier.padding(top = 2.dp))
            }
            Spacer(Modifier.height(6.dp))
            // A weight with fill = false lets the content shrink to the space left under the
            // heading without stretching to fill it, so the heading stays visible when the content
            // is long.
            ZoomablePopupContent(readCounter(counter), { setZoomFlag(zoomed, it) }, Modifier.weight(1f, fill = false)) {
                VerbCardPopup(theory, conjugation, strings)
            }
        }
        // The icon comes after the Column in the Box, so it is drawn on top and gets the clicks.
        // Because clickable follows padding, only the 22dp icon itself responds, not its padding.
        Icon(Icons.Filled.Clear, tr("Close", "Закрыть"), modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp).clickable { onClose() }, tint = popIntro())
    }
}

private fun incrementCounter(s: MutableState<Int>) { setCounter(s, readCounter(s) + 1) }
