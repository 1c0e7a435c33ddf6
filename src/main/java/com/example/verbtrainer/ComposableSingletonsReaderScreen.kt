/*
 * Holds ready-made composable lambdas, each drawing one label, icon or placeholder with an English
 * and a Russian string passed to tr. Each is a val in an object, so each lambda is built once and
 * callers get the same instance on every recomposition. The RowScope.() -> Unit fields fit
 * row-scoped slots such as a Material3 Button's content, and the two plain () -> Unit fields fit
 * slots such as a TextField placeholder. None of them reads or keeps state, so they can be used in
 * any order.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, state-free content for the reader screen's buttons and text field placeholders.
object ComposableSingletonsReaderScreen {

    /**
     * 13.sp with maxLines = 1 keeps the label on one line; the other short button labels below use
     * the same pair.
     */
    val createLabel: @Composable() (RowScope.() -> Unit) =
            { Text(tr("Create", "Создать"), fontSize = 13.sp, maxLines = 1) }

    /**
     * Same content as cancelLabel, held as a separate instance.
     */
    val lambdaNeg1527928989: @Composable() (RowScope.() -> Unit) =
            { Text(tr("Cancel", "Отмена")) }

    /**
     * Icon-only content, so the tr text serves as the icon's content description, and the size is
     * fixed at 18.dp.
     */
    val editIcon: @Composable() (RowScope.() -> Unit) =
            {
                Icon(
                        AppIcons.edit,
                        tr("Edit", "Редактировать"),
                        Modifier.size(18.dp)
                )
            }

    /**
     * The color is read from MaterialTheme at composition, so it follows whichever color scheme is
     * active where the lambda is placed.
     */
    val clearConfirmLabel: @Composable() (RowScope.() -> Unit) =
            {
                Text(
                        tr("Clear", "Очистить"),
                        color = MaterialTheme.colorScheme.error
                )
            }

    /**
     * Uses a different Russian word from the other two Cancel labels.
     */
    val cancelGenerateLabel: @Composable() (RowScope.() -> Unit) =
            { Text(tr("Cancel", "Отменить"), fontSize = 13.sp, maxLines = 1) }

    val pasteLabel: @Composable() (RowScope.() -> Unit) =
            { Text(tr("Paste", "Вставить"), fontSize = 13.sp, maxLines = 1) }

    /**
     * A glyph at 15.sp Medium weight, a 6.dp gap, then the text, all laid out in the caller's row.
     */
    val chatLabel: @Composable() (RowScope.() -> Unit) =

            {
                Text(
                        "話",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.width(6.dp))
                Text(tr("Chat", "Чат"), fontSize = 13.sp, maxLines = 1)
            }

    val copyIcon: @Composable() (RowScope.() -> Unit) =
            {
                Icon(
                        AppIcons.copyTb,
                        tr("Copy", "Скопировать"),
                        Modifier.size(18.dp)
                )
            }

    /**
     * The icon's description is null because the Text beside it already labels the button;
     * clearTextLabel has identical content.
     */
    val clearInputLabel: @Composable() (RowScope.() -> Unit) =

            {
                Icon(
                        AppIcons.trash,
                        contentDescription = null,
                        Modifier.size(17.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text(tr("Clear", "Очистить"), fontSize = 13.sp, maxLines = 1)
            }

    /**
     * A plain lambda, not row-scoped, so it fits placeholder slots.
     */
    val topicPlaceholder: @Composable() (() -> Unit) =
            {
                Text(
                        tr(
                                "e.g. travel, food, work…",
                                "напр. путешествия, еда, работа…"
                        )
                )
            }

    val textPlaceholder: @Composable() (() -> Unit) =
            {
                Text(
                        tr(
                                "Paste or type a paragraph, a sentence, a word…",
                                "Вставьте или наберите абзац, предложение, слово…"
                        )
                )
            }

    val showLabel: @Composable() (RowScope.() -> Unit) =
            { Text(tr("Show", "Показать"), fontSize = 13.sp, maxLines = 1) }

    val clearTextLabel: @Composable() (RowScope.() -> Unit) =

            {
                Icon(
                        AppIcons.trash,
                        contentDescription = null,
                        Modifier.size(17.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text(tr("Clear", "Очистить"), fontSize = 13.sp, maxLines = 1)
            }

    val cancelLabel: @Composable() (RowScope.() -> Unit) =
            { Text(tr("Cancel", "Отмена")) }
}
