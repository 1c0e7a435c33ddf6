/*
 * Holds composable lambdas stored as top-level values, so callers can pass them straight into
 * label or button-content parameters instead of writing inline lambdas. Each one builds a single
 * Text or Icon from an English and a Russian string given to tr. The ones typed RowScope.() ->
 * Unit fit slots that run in a row scope, such as Material button content, and the plain () ->
 * Unit ones fit label slots. None holds state, so they can be used in any order.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared label and button-content slots used by the favorites screen dialogs and forms.

internal val kanjiKanaWordLabel: @Composable () -> Unit = {
    Text(tr("Word (kanji / kana)", "Слово (кандзи / кана)"), fontSize = 13.sp)
}

/**
 * The field labels use 13.sp, one step larger than the 12.sp headers further down.
 */
internal val readingAudioLabel: @Composable () -> Unit = {
    Text(
        tr("Reading (kana, for audio)", "Чтение (кана, для озвучки)"),
        fontSize = 13.sp
    )
}

internal val translationLabel: @Composable () -> Unit = {
    Text(tr("Translation", "Перевод"), fontSize = 13.sp)
}

/**
 * The RowScope receiver exists only so the lambda matches the button content type; the body never
 * uses the scope.
 */
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("Cancel", "Отмена"))
}

internal val saveButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("Save", "Сохранить"))
}

/**
 * From here on, the headers share 12.sp. Changing one size without the others makes them differ.
 */
internal val wordHeader: @Composable () -> Unit = { Text(tr("Word", "Слово"), fontSize = 12.sp) }

internal val readingHeader: @Composable () -> Unit =
    { Text(tr("Reading", "Чтение"), fontSize = 12.sp) }

internal val translationRuHeader: @Composable () -> Unit =
    { Text(tr("Translation (RU)", "Перевод (RU)"), fontSize = 12.sp) }

internal val translationEnHeader: @Composable () -> Unit =
    { Text(tr("Translation (EN)", "Перевод (EN)"), fontSize = 12.sp) }

internal val commentHeader: @Composable () -> Unit =
    { Text(tr("Comment", "Комментарий"), fontSize = 12.sp) }

internal val typeHeader: @Composable () -> Unit =
    { Text(tr("Type (n/verb/adj…)", "Тип (n/verb/adj…)"), fontSize = 12.sp) }

internal val subtypeHeader: @Composable () -> Unit =
    { Text(tr("Subtype (1/2/i/na…)", "Подтип (1/2/i/na…)"), fontSize = 12.sp) }

/**
 * The kanji in parentheses are the same in both strings; only the prefix is translated.
 */
internal val extraHeader: @Composable () -> Unit =
    { Text(tr("Extra (他/自)", "Доп. (他/自)"), fontSize = 12.sp) }

internal val levelHeader: @Composable () -> Unit =
    { Text(tr("Level (N5…N1)", "Уровень (N5…N1)"), fontSize = 12.sp) }

internal val exampleJpHeader: @Composable () -> Unit =
    { Text(tr("Example (JP)", "Пример (JP)"), fontSize = 12.sp) }

internal val exampleRuHeader: @Composable () -> Unit =
    { Text(tr("Example (RU)", "Пример (RU)"), fontSize = 12.sp) }

internal val exampleEnHeader: @Composable () -> Unit =
    { Text(tr("Example (EN)", "Пример (EN)"), fontSize = 12.sp) }

/**
 * This, cancelDialogText, cancelOutlinedButtonText and cancelButtonText render the same text, so a
 * wording change must be made in each.
 */
internal val cancelTextButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("Cancel", "Отмена"))
}

internal val cancelDialogText: @Composable RowScope.() -> Unit = { Text(tr("Cancel", "Отмена")) }

/**
 * The color is read from the current MaterialTheme when this composes, so it follows the theme's
 * error color rather than a fixed value.
 */
internal val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("Delete", "Удалить"), color = MaterialTheme.colorScheme.error)
}

internal val kanjiKanaHeader: @Composable () -> Unit =
    { Text(tr("Kanji / kana", "Кандзи / кана"), fontSize = 12.sp) }

internal val readingKanaHeader: @Composable () -> Unit =
    { Text(tr("Reading (kana)", "Чтение (кана)"), fontSize = 12.sp) }

internal val translationHeader: @Composable () -> Unit =
    { Text(tr("Translation", "Перевод"), fontSize = 12.sp) }

internal val noteHeader: @Composable () -> Unit =
    { Text(tr("Note", "Заметка"), fontSize = 12.sp) }

/**
 * Shows an icon with no visible text; contentDescription is the only label for accessibility
 * services, and 18.dp fixes the icon's size.
 */
internal val suggestWordButton: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = AppIcons.mail,
        contentDescription = tr("Suggest a word", "Предложить слово"),
        modifier = Modifier.size(18.dp)
    )
}

internal val cancelOutlinedButtonText: @Composable RowScope.() -> Unit = {
    Text(tr("Cancel", "Отмена"))
}

/**
 * Renders the same text as saveButtonText.
 */
internal val saveButtonLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Save", "Сохранить"))
}
