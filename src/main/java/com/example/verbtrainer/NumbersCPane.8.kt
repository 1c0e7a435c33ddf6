package com.example.verbtrainer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Single-line outlined input with a clear button; [digitsOnly] switches to the number keyboard. */
@Composable
private fun NumCInput(
    value: String,
    onChange: (String) -> Unit,
    pal: DictPalette?,
    placeholder: String,
    digitsOnly: Boolean,
) {
    // Caret-colored input.
    val interaction = rememberCaret(value)
    // Every edit goes straight to onChange, so digitsOnly only picks the keyboard; pasted or
    // hardware-typed letters still arrive, and any filtering is up to the caller. With a null
    // palette each color falls back to the theme, except the focused border, which always uses the
    // menu accent.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = TextStyle(color = pal?.cardText ?: MaterialTheme.colorScheme.onSurface, fontSize = 14.sp),
        placeholder = { Text(placeholder, color = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp) },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // Clearing reports "" through the same onChange as typing. The button exists only
                // while text is present, so it never sends an empty-to-empty change.
                IconButton(onClick = { onChange("") }) {
                    // This label is the icon's accessibility description, not visible text.
                    Icon(Icons.Default.Clear, tr("Clear", "Очистить"), tint = pal?.cardText2 ?: MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = if (digitsOnly) KeyboardType.Number else KeyboardType.Text),
        singleLine = true,
        interactionSource = interaction.source,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = pal?.cardBg ?: MaterialTheme.colorScheme.surface,
            unfocusedContainerColor = pal?.cardBg ?: MaterialTheme.colorScheme.surface,
            cursorColor = interaction.color,
            focusedBorderColor = LocalMenuStyle.current.accent,
            unfocusedBorderColor = pal?.cardBorder ?: MaterialTheme.colorScheme.outlineVariant,
        ),
    )
}
