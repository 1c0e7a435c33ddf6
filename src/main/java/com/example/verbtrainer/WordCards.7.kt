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
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card body of the form popup: form name and base in the top-left, the zoomable content
 * below, and a close button in the top-right corner.
 */
@Composable
private fun	ColumnScope.adjFormCard(onClose: () -> Unit, showFuri: MutableState<Boolean>, popupContent: @Composable() (maxHeight: Dp) -> Unit, item: MatrixRowData, cleanBase: String, popupPage: MutableState<Int>) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Form annotation top-left. Padded end so a long name/gloss can't run under
            // the close button.
            Column(modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(text = item.formName, color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Text(text = cleanBase, modifier = Modifier.padding(top = 2.dp), color = popIntro(), fontSize = 13.sp)
            }

            Spacer(Modifier.height(6.dp))

            ZoomablePopupContent(popupPage.value, { showFuri.value = it }, Modifier.weight(1f, fill = false), content = popupContent)
        }
        // Close button at top-right corner
        Icon(Icons.Filled.Clear, contentDescription = tr("Close", "Закрыть"), tint = popIntro(), modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp).clickable { onClose() })
    }
}

// Rows of the conjugation matrix. A form with a gap shows empty text and carries the gap instead.
private fun buildMatrixRows(c: VerbConjugation, s: Strings): List<MatrixRowData> {
    val potentialGap = c.potentialGap
    val imperativeGap = c.imperativeGap
    return listOf(
        MatrixRowData(s.matDictionary, "辞書形", c.plainPresent, c.plainNegative, s.descDictionary, true),
        MatrixRowData(s.matPastPlain, "た-форма", c.plainPast, c.plainPastNegative, c.teFormFullDescription, true),
        MatrixRowData(s.matPolite, "ます-форма", c.politePresent, c.politeNegative, s.descPolite, true),
        MatrixRowData(s.matPolitePast, "ました-форма", c.politePast, c.politePastNegative, s.descPolitePast, true),
        MatrixRowData(s.matTe, "て-形", c.teForm, c.teNegative, c.teFormFullDescription, true),
        MatrixRowData(s.matDesire, "たい-форма", c.desiderative, c.desiderativeNegative, s.descDesire),
        MatrixRowData(
            s.matPotential, "可能形",
            if (potentialGap != null) "" else c.potential,
            if (potentialGap != null) "" else c.potentialNegative,
            s.descPotential, gap = potentialGap
        ),
        MatrixRowData(s.matPassive, "受身形", c.passive, c.passiveNegative, s.descPassive),
        MatrixRowData(s.matCausative, "使役形", c.causative, c.causativeNegative, s.descCausative),
        MatrixRowData(s.matCausativePassive, "使役受身形", c.causativePassive, c.causativePassiveNegative, s.descCausativePassive),
        MatrixRowData(s.matCondBa, "ば-形", c.conditionalBa, c.conditionalBaNegative, s.descCondBa),
        MatrixRowData(s.matCondTara, "たら-形", c.conditionalTara, "", s.descCondTara),
        MatrixRowData(s.matVolitional, "意向形", c.volitional, "", s.descVolitional),
        MatrixRowData(s.matVolitionalPolite, "ましょう", c.politeVolitional, "", s.descVolitionalPolite),
        MatrixRowData(
            s.matImperative, "命令形",
            if (imperativeGap != null) "" else c.imperative, "",
            s.descImperative, gap = imperativeGap
        ),
        MatrixRowData(
            s.matProhibitive, "禁止形",
            if (imperativeGap == null) c.prohibitive else "", "",
            s.descProhibitive, gap = imperativeGap
        )
    )
}
