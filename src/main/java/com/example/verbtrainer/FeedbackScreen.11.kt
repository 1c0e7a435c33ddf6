/*
 * A section picker for a feedback form: a text field that takes free typing, plus a two-level
 * dropdown built from FB_AREAS. The menu is sized to the field's measured width, and the
 * remembered openArea switches it between the top-level list and one area's sub-sections. Every
 * menu choice goes through onChange, then resets the menu to the top level and closes it. Labels
 * use each area's full or short name depending on the full flag, and that same name ends up in the
 * chosen value.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun FbAreaPicker(
    value: String, onChange: (String) -> Unit, full: Boolean, style: MenuStyle,
    border: Color, inputBg: Color, cursor: Color,
) {
    // Whether the menu is shown; the chevron button toggles it, while picking or dismissing clears
    // it.
    var dropdownOpen by remember { mutableStateOf(false) }
    // Starts at 0.dp and is set once the field is laid out, converting its pixel width to dp
    // through the current density so the menu matches the field.
    var anchorWidth by remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current

    // area whose sub-sections are listed; null shows the top-level areas
    var openArea by remember { mutableStateOf<FbArea?>(null) }

    // Used both for the row labels and for the value passed to onChange, so the full flag also
    // decides what text gets stored.
    fun name(area: FbArea) = if (full) area.full else area.short
    // Resetting openArea here means the next time the menu opens it starts at the top-level list,
    // not inside the last area.
    fun toLanding() { openArea = null; dropdownOpen = false }
    // Hands the label to the caller first, then closes the menu.
    fun pick(label: String) { onChange(label); toLanding() }

    Column(modifier = Modifier.fillMaxWidth()) {
        Column {
            // Typing calls onChange directly, so the value may be any text, not only a label built
            // from the menu.
            OutlinedTextField(
                value = value, onValueChange = onChange,
                placeholder = { Text(tr("Write or pick a section…", "Напишите или выберите раздел…"), color = style.textSecondary, fontSize = 14.sp) },
                modifier = Modifier.fillMaxWidth().onGloballyPositioned { anchorWidth = with(density) { it.size.width.toDp() } },
                singleLine = true,
                trailingIcon = {
                    IconButton(onClick = { openArea = null; dropdownOpen = !dropdownOpen }) {
                    // The button resets openArea before toggling, so reopening always shows the
                    // top level.
                    FlipChevron(open = dropdownOpen, tint = style.textSecondary, desc = null)
                }
                },
                shape = RoundedCornerShape(14.dp),
                colors = fbFieldColors(inputBg, border, cursor),
            )
            // Dismissing closes the menu and also resets the open area.
            DropdownMenu(
                expanded = dropdownOpen, onDismissRequest = { dropdownOpen = false; toLanding() },
                modifier = Modifier.width(anchorWidth).background(style.bg).menuShape(style),
            ) {
                    val rowPad = Modifier.fillMaxWidth().padding(horizontal = 10.dp)
                    // Copied into a local val so the else branch can use it as non-null; a
                    // delegated var cannot be smart-cast.
                    val area = openArea
                    if (area == null) {
                        for (a in FB_AREAS) {
                            // An area with no sub-sections is chosen on tap; otherwise the tap
                            // opens its sub-list, and the chevron rotated by -90 marks those rows.
                            DropdownMenuItem(
                                text = { Text(name(a), color = style.textPrimary, fontSize = 14.sp) },
                                trailingIcon = if (a.subs.isEmpty()) null else {
                                    { Icon(AppIcons.chevronDownTb, null, Modifier.size(16.dp).rotate(-90f), style.textSecondary) }
                                },
                                onClick = {
                                    if (a.subs.isEmpty()) pick(name(a))
                                    else openArea = a
                                },
                                modifier = rowPad,
                            )
                        }
                        // "Remove section" row – clears the chosen section.
                        DropdownMenuItem(
                            text = { Text(tr("Remove section", "Убрать раздел"), color = style.textSecondary, fontSize = 14.sp) },
                            onClick = { pick("") }, modifier = rowPad,
                        )
                    } else {
                        // header of the open area; tapping it goes back to the top level
                        DropdownMenuItem(
                            text = { Text(name(area), color = style.textSecondary, fontSize = 13.sp) },
                            leadingIcon = { Icon(AppIcons.chevronDownTb, tr("Back", "Назад"), Modifier.size(16.dp).rotate(90f), style.textSecondary) },
                            onClick = { openArea = null }, modifier = rowPad,
                        )
                        // "Whole section" entry for the open area, sitting just above its sub-sections.
                        DropdownMenuItem(text = { Text(tr("Whole section", "Весь раздел"), color = style.textPrimary, fontSize = 14.sp) },
                            onClick = { pick(name(area)) }, modifier = rowPad)
                        // Each sub is a pair whose first and second texts go to tr, giving the row
                        // label in the current language.
                        for (sub in area.subs) {
                            val subName = tr(sub.first, sub.second)
                            // The chosen value joins the area name and the sub name with " / ": an
                            // area named "A" with a sub shown as "B" yields "A / B".
                            DropdownMenuItem(
                                text = { Text(subName, color = style.textPrimary, fontSize = 14.sp) },
                                onClick = { pick(name(area) + " / " + subName) }, modifier = rowPad,
                            )
                        }
                    }
            }
        }
    }
}
