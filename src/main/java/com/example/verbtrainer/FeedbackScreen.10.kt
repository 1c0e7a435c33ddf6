package com.example.verbtrainer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ------------ Области — чипы над полем текста + кнопка «плюс» --------------------------------------------------

@Composable
private fun FbAreaPicker(text: String, onText: (String) -> Unit, ) {
    val style     = localMenuStyle.current
    val palette   = dictPalette(localAppTheme.current)
    val isRu      = localStrings.current.lang == AppLanguage.RU
    var expanded  by remember { mutableStateOf(false) }
    var addMode   by remember { mutableStateOf(false) }
    var selected  by remember { mutableStateOf<FbArea?>(null) }

    // Area label in the current UI language
    fun name(a: FbArea) = if (isRu) a.ru else a.en

    // Adds or sets the chosen label in the text, then closes the menu
    fun pick(label: String) {
        onText(fbWithArea(text, label, addMode))
        expanded = false
        selected = null
    }

    val areas     = fbParseAreas(text).first
    val chipBg    = palette?.cardBg ?: style.card
    // Falls back to the menu style when dictPalette gives nothing for the current theme; the menu
    // container below uses the same fallback.
    val chipBd    = if (palette != null) BorderStroke(1.dp, palette.cardBorder)
                    else BorderStroke(1.dp, style.border)
    // The Box anchors the DropdownMenu to the chip row.
    Box {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (areas.isNotEmpty()) {
                // Shown only once the text already holds an area, so the first pick always goes
                // through the replace path; addMode true makes pick append rather than replace.
                Surface(onClick = { selected = null; addMode = true; expanded = true },
                    shape = RoundedCornerShape(8.dp), color = chipBg, border = chipBd) {
                    Text("+", fontSize = 12.sp, color = style.body,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp))
                }
                Spacer(Modifier.width(6.dp))
            }
            // This chip always sets addMode false, so a pick here hands fbWithArea replace mode.
            Surface(onClick = { selected = null; addMode = false; expanded = true },
                shape = RoundedCornerShape(8.dp), color = chipBg, border = chipBd) {
                Row(Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.ArrowDropDown, null, tint = style.muted,
                        modifier = Modifier.size(16.dp))
                }
            }
        }
        // Dismissing only closes the menu and never calls onText.
        DropdownMenu(expanded = expanded,
            onDismissRequest = { expanded = false; selected = null },
            containerColor = palette?.cardBg ?: style.card) {
            // Every FbArea is listed in declaration order, whatever areas the text already holds.
            for (a in FbArea.entries) {
                DropdownMenuItem(
                    text = {
                        Text(name(a), fontSize = 13.sp, color = style.body)
                    },
                    onClick = { pick(name(a)) }
                )
            }
        }
    }
}
