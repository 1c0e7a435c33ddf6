package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// This file shows part of the top-level functions of FeedbackScreen.kt. This part holds the
// feedback history dialog and the list of messages shown inside it.
// Members used here, declared in other parts:
//   @Composable fun fbKindColors(kind: Feedback.Kind): FbColors
//   @Composable fun fbOkColor(): Color
//   @Composable fun FbFullScreen(title: String, subtitle: String?, onBack: () -> Unit, content: @Composable (() -> Unit) -> Unit)
//   @Composable fun feedbackItemCard(item: Feedback.Item, style: MenuStyle, colors: FbColors, kind: Feedback.Kind)
@Composable
fun FeedbackHistoryDialog(onDismiss: () -> Unit) {
    val ctx = LocalContext.current

    // Загружаем историю обращений вне главного потока.
    LaunchedEffect(Unit) {
        // Runs once when the dialog enters composition. The IO dispatcher keeps the load off the
        // main thread.
        withContext(Dispatchers.IO) {
            Feedback.load(ctx)
        }
    }

    val s = LocalMenuStyle.current
    val theme = LocalAppTheme.current
    // Палитра темы (если есть) задаёт фон и рамку карточек.
    val dp = dictPalette(theme)
    // Without a theme palette, the menu style's card and border colours are used instead.
    val chatBg = dp?.cardBg ?: s.card
    val profileBg = dp?.cardBorder ?: s.border

    // Обновляем статусы обращений с сервера.
    LaunchedEffect(Unit) {
        // A separate effect, so the status refresh starts independently of the load above. Neither
        // one waits for the other.
        Feedback.refreshStatus(ctx)
    }

    // Рамка для обращений без ответа.
    val pendingBorder = Color(if (LocalAppTheme.current == AppTheme.DARK) 0xFF1C3322 else 0xFFE6F3E7)

    FbFullScreen(tr("My messages", "Мои обращения"), null, onDismiss) {
        val history = Feedback.history
        if (history.isEmpty()) {
            EmptyState(
                tr("Nothing sent yet", "Пока ничего не отправлено"),
                Modifier.fillMaxSize()
            )
        } else {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(androidx.compose.foundation.rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = 14.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Строки как в «Сборнике» (рамка и фон — от темы).
                history.forEach { item ->
                    val kind = Feedback.Kind.of(item.kind) ?: Feedback.Kind.OTHER
                    // Unknown kind strings have already fallen back to OTHER, so a colour set
                    // always exists.
                    val colors = fbKindColors(kind)
                    // Only the exact status "done" counts as answered. Any other value, null
                    // included, is drawn as pending.
                    val answered = item.server == "done"
                    // Answered items get the card colour and a 55% alpha OK border. Pending ones
                    // use the border colour as fill, with the theme-dependent pending frame.
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (answered) chatBg else profileBg,
                        border = BorderStroke(1.dp, if (answered) fbOkColor().copy(alpha = 0.55f) else pendingBorder)
                    ) {
                        feedbackItemCard(item, s, colors, kind)
                    }
                }
            }
        }
    }
}
