package com.example.verbtrainer

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp

// Shows a short message to the user; does nothing unless a toaster is provided.
private val LocalToaster: ProvidableCompositionLocal<(String) -> Unit> = staticCompositionLocalOf { {} }

@Composable
fun FavStar(
    isFav: Boolean,
    size: Dp,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier
) {
    val toast = LocalToaster.current
    val addedMsg  = tr("Added to favorites", "Добавлено в избранное")
    val removedMsg = tr("Removed from favorites", "Убрано из избранного")
    val isFavHintUi  = tr("Double-tap to remove from favorites", "Двойной тап – убрать из избранного")
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Icon(
            if (isFav) AppIcons.bookmark else AppIcons.bookmarkBorder,
            contentDescription = null,
            modifier = Modifier
                .size(size)
                .pointerInput(isFav) {
                    // The pointerInput key is isFav, so this detector restarts when the state
                    // flips; otherwise the handlers would keep the first isFav value. Because
                    // onDoubleTap is set, onTap fires only after the double-tap window passes.
                    detectTapGestures(
                        onTap = {
                            if (!isFav) {
                                onAdd()
                                toast(addedMsg)
                            } else {
                                // On a favorite, a single tap only shows the hint, so removal
                                // always takes a double tap.
                                toast(isFavHintUi)
                            }
                        },
                        onDoubleTap = {
                            if (isFav) {
                                onRemove()
                                toast(removedMsg)
                            }
                        }
                    )
                },
            tint = when {
                isFav -> Color(0xFFF5A623)
                else  -> MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}

/**
 * Ratings of 7 and up, 5–6, 3–4 and below 3 (zero and negatives included) each get their own
 * color; 6 gets the second.
 */
private fun Int.colorForRating(): Color = when {
    this >= 7 -> Color(0xFF2E7D32)
    this >= 5 -> Color(0xFFF5C518)
    this >= 3 -> Color(0xFFEF6C00)
    else      -> Color(0xFFC62828)
}

@Composable
fun RatingBadge(rating: Int) {
}
