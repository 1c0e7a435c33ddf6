package com.example.verbtrainer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// This part of the file holds the body of a verb popup card: its title and subtitle,
// the zoom popup, and the close button, plus the dialog wrapper that keeps the
// card's state.
@Composable
private fun ColumnScope.verbCardPopupContent(
    onClose: () -> Unit,
    zoomFlag: MutableState<Boolean>,
    content: @Composable ColumnScope.() -> Unit,
    title: String,
    subtitle: String,
    popupIndex: MutableState<Int>,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Right padding leaves room for the close icon in the top-right corner.
            Column(modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                Text(title, color = popVal(), fontSize = 22.sp, fontWeight = FontWeight.Medium)
                Text(
                    subtitle,
                    modifier = Modifier.padding(top = 2.dp),
                    color = popIntro(),
                    fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(6.dp))
            // weight(1f, fill = false) lets the zoomable content shrink to the height left under
            // the card's cap, without stretching when it is short. The callback mirrors its zoom
            // state into zoomFlag, which turns the Back handler on and off.
            ZoomablePopupContent(
                popupIndex.value,
                { zoomFlag.value = it },
                Modifier.weight(1f, fill = false),
                content = content,
            )
        }
        // The icon is drawn after the Column inside the Box, so it sits on top of the text.
        // clickable comes after padding and size, so only the 22dp icon responds to taps, not its
        // 10dp margin.
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = tr("Close", "\u0417\u0430\u043a\u0440\u044b\u0442\u044c"),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(10.dp)
                .size(22.dp)
                .clickable { onClose() },
            tint = popIntro(),
        )
    }
}

@Composable
private fun verbCardDialogBody(
    theory: TrTheory,
    conjugation: VerbConjugation,
    strings: Strings,
    dismiss: () -> Unit,
) {
    // Both states are remembered here so they survive recomposition and are shared with the card
    // body and the Back handler.
    val zoomFlag = remember { mutableStateOf(false) }
    val popupIndex = remember { mutableStateOf(0) }
    // При открытом zoom системная «Назад» сбрасывает состояние попапа, а не закрывает диалог.
    BackHandler(enabled = zoomFlag.value, onBack = { popupIndex.value = 0 })
    val cfg = LocalConfiguration.current
    // heightIn(max = 90 % высоты экрана).
    val dialogMaxHeight = cfg.screenHeightDp.dp * 0.90f
    Card(
        modifier = Modifier.fillMaxWidth(0.95f).heightIn(max = dialogMaxHeight),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = popBg()),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED)),
    ) {
        // cardScope passes the Card's ColumnScope down to the body.
        verbCardBody(
            onClose = dismiss,
            popupIndex = popupIndex,
            zoomFlag = zoomFlag,
            theory = theory,
            conjugation = conjugation,
            strings = strings,
            cardScope = this,
        )
    }
}
