package com.example.verbtrainer

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

// Full-screen feedback layout: a header row with a close button and title,
// followed by the caller's content, which receives the dismiss action.
@Composable
private fun FbFullScreen(
    bg: Color, content: @Composable (() -> Unit) -> Unit,
    accentText: String?, style: MenuStyle, titleText: String, onDismiss: () -> Unit
) {
    val view: View = LocalView.current
    // Only a dialog host's view parent provides a window; elsewhere this is null and the bar icon
    // appearance is left unchanged.
    val dialogWindow = (view.parent as? DialogWindowProvider)?.window
    // Luminance runs 0 to 1, so above the midpoint the background counts as light and the system
    // bars get dark icons.
    val darkIcons = bg.luminance() > 0.5f

    // Light system bar icons on light backgrounds
    DisposableEffect(dialogWindow, darkIcons) {
        // Reruns whenever the window or the light/dark choice changes, so a new background colour
        // updates the bars.
        val c = dialogWindow?.let { WindowCompat.getInsetsController(it, view) }
        c?.isAppearanceLightStatusBars = darkIcons
        c?.isAppearanceLightNavigationBars = darkIcons
        // Nothing is restored on dispose; the bars keep the last appearance set here.
        onDispose { }
    }

    // Edge-to-edge для full-screen
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .keepAwakeOnTouch(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier            = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Шапка ─────────────────────────────────────────────────────────
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .padding(horizontal = 6.dp, vertical = 6.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // ✕ слева
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center
                ) {
                    // The description is the only accessible label for the icon-only close button.
                    Icon(
                        AppIcons.closeTb,
                        contentDescription = tr("Close", "Закрыть"),
                        modifier = Modifier.size(22.dp),
                        tint = style.textSecondary
                    )
                }

                // Gap between the 40 dp close target and the text, on top of the header's 6 dp
                // side padding.
                Spacer(Modifier.width(4.dp))
                // Акцентный текст + заголовок
                if (accentText != null) {
                    // No line limit here, so the accent keeps its full width and only the title is
                    // shortened.
                    Text(
                        text      = accentText,
                        fontSize  = 17.sp,
                        color     = style.accent
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // Kept to one line with an ellipsis so a long title never makes the header taller.
                Text(
                    text      = titleText,
                    fontSize  = 17.sp,
                    fontWeight = FontWeight.Medium,
                    color     = style.textPrimary,
                    maxLines  = 1,
                    overflow  = TextOverflow.Ellipsis
                )
            }

            // ── Контент ───────────────────────────────────────────────────────
            content(onDismiss)
        }
    }
}
