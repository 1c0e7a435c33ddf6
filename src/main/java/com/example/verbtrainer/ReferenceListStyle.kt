/*
 * Shared pieces for reference list screens: a search field, a section heading with an optional
 * count, and a zebra-stripe row modifier. All three composables read the dictionary palette for
 * the current app theme. When that palette is null, they fall back to Material color scheme roles.
 * The search field and the heading also take their accent from the menu style. The search field
 * keeps no query state: the caller owns the string and receives every edit, clearing included,
 * through onValueChange.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Search key for reference sections; shares the Phrasebook search normalization. */
fun refSearchKey(text: String) = normalizePhrasebookSearch(text)

/** The shared top search row for reference lists.  Callers pass the
 * placeholder wording shown while the field is empty. */
@Composable
fun ReferenceListSearch(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
) {
    // The palette can be null, so every color below has a Material fallback and the field stays
    // styled under themes without a palette.
    val colors = dictPalette(LocalAppTheme.current)
    val surface = colors?.cardBg ?: MaterialTheme.colorScheme.surface
    val muted = colors?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant
    val outline = colors?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant
    val accent = LocalMenuStyle.current.accent
    // The caret object is keyed on the current text. It supplies both the interaction source and
    // the cursor color, so the two come from one place.
    val caretBrush = rememberCaret(value)

    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        singleLine = true,
        placeholder = {
            Text(placeholder, fontSize = 13.sp, color = muted)
        },
        leadingIcon = {
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = muted,
            )
        },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // Clearing sends an empty string to the caller instead of changing local state, so
                // the field empties only once the caller passes the new value back. The button is
                // shown only while the text is non-empty.
                IconButton(onClick = { onValueChange("") }) {
                    Icon(
                        Icons.Default.Clear,
                        contentDescription = tr("Clear search", "Очистить поиск"),
                        tint = muted,
                    )
                }
            }
        },
        textStyle = TextStyle(color = colors?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = 14.sp),
        interactionSource = caretBrush.source,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = surface,
            unfocusedContainerColor = surface,
            cursorColor = caretBrush.color,
            focusedBorderColor = accent,
            unfocusedBorderColor = outline,
        ),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * The uppercase title is weighted to take the leftover width, which pushes any count to the row's
 * end. Compact mode shrinks the padding from 16/5 dp to 8/3 dp. The heading semantics let
 * accessibility services jump between sections.
 */
@Composable
fun ReferenceListHeading(
    title: String,
    count: Int? = null,
    compact: Boolean = false,
) {
    val colors = dictPalette(LocalAppTheme.current)
    val accent = LocalMenuStyle.current.accent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (compact) 8.dp else 16.dp, bottom = if (compact) 3.dp else 5.dp)
            .semantics { heading() },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = title.uppercase(),
            color = accent,
            fontSize = 11.sp,
            lineHeight = 14.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.8.sp,
            modifier = Modifier.weight(1f),
        )
        // Only null hides the label. A count of zero still renders, as "0 shown".
        if (count != null) {
            Text(
                tr("$count shown", "$count показано"),
                color = colors?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                lineHeight = 14.sp,
            )
        }
    }
}

/** Subtle zebra background for list-style reference rows. */
@Composable
fun Modifier.referenceStripe(index: Int): Modifier {
    val colors = dictPalette(LocalAppTheme.current)
    // Odd indices are striped and even ones use the screen background, so index 0 is plain and
    // index 1 is striped. A negative odd index gives -1 here, so it is striped too.
    val background = if (index % 2 != 0) {
        colors?.zebra ?: MaterialTheme.colorScheme.surfaceVariant
    } else {
        colors?.screenBg ?: MaterialTheme.colorScheme.background
    }
    // The color is chained onto the receiver, so modifiers applied before this call are kept.
    return background(background)
}
