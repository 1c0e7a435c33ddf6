package com.example.verbtrainer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card body of the adjective conjugation theory popup: a header, the zoomable
 * content and a close icon in the top-right corner.
 */
@Composable
fun AdjConjTheoryDialogContent(html: String, onDismiss: () -> Unit) {
    // Mirrors the zoom state reported by ZoomablePopupContent, so Back is only intercepted while
    // zoomed and otherwise dismisses as usual.
    var zoomed by remember { mutableStateOf(false) }
    // Only ever incremented, so each intercepted Back press hands resetCount a new value.
    var reset by remember { mutableStateOf(0) }
    // Back while zoomed resets this popup to default view — see [resetCount]
    // on ZoomablePopupContent.
    BackHandler(enabled = zoomed) { reset++ }
    // Caps the card at 90% of screen height, e.g. 720dp on an 800dp screen.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    Card(
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .heightIn(max = screenHeight * 0.90f),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = popBg()),
        elevation = CardDefaults.cardElevation(0.dp),
        border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED)),
    ) {
        // The Box lets the close icon overlay the column's top-right corner.
        Box(Modifier.fillMaxWidth()) {
            Column(Modifier.fillMaxWidth()) {
                // Header.
                Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                    Text(
                        text = tr("Adjective conjugation", "Спряжение прилагательных"),
                        fontSize = 22.sp, fontWeight = FontWeight.Medium, color = popVal(),
                    )
                    Text(
                        text = "形容詞 · adjectives", modifier = Modifier.padding(top = 2.dp),
                        fontSize = 13.sp, color = popIntro(),
                    )
                }
                Spacer(Modifier.height(6.dp))
                // With fill = false the content takes only the height it needs, up to what remains
                // under the cap, so the header stays visible.
                ZoomablePopupContent(
                    resetCount = reset,
                    onReusableChange = { zoomed = it },
                    modifier = Modifier.weight(1f, fill = false),
                ) {
                    popupZoomContent(html, this, isRu = isRussianUI())
                }
            }
            // Declared after the column so it draws on top. Because clickable comes after padding
            // and size, only the 22dp icon responds to taps.
            Icon(
                imageVector = Icons.Filled.Clear,
                contentDescription = tr("Close", "Закрыть"),
                modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).size(22.dp).clickable(onClick = { onDismiss() }),
                tint = popIntro(),
            )
        }
    }
}
