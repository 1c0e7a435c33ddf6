/*
 * Builds the pieces of a two-level "section" dropdown picker in Compose: the anchor contents (a
 * "Section ▾" chip and a compact plus button) and the menu body. Three MutableState holders are
 * shared by these helpers: the selected area, where null means the top-level list; an
 * afterSeparator flag; and whether the menu is expanded. openAreaMenu resets the holders and shows
 * the menu. On each recomposition the body reads the holders and draws one of its two lists. Each
 * click is passed to a click helper along with the same holders, the onAreaPicked callback and the
 * typed comment, and dismissAreaMenu closes the menu.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Compact "+" button content for adding another section.
@Composable
private fun addSectionButtonContent(ms: MenuStyle) {
    Box(
        modifier = Modifier.padding(horizontal = 5.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            AppIcons.plusTb, tr("Add another section", "Добавить ещё раздел"),
            modifier = Modifier.size(16.dp),
            tint = ms.textPrimary
        )
    }
}

// Resets the picker to the top-level list and opens the menu.
private fun openAreaMenu(
    selectedAreaState: MutableState<FbArea?>,
    afterSeparatorState: MutableState<Boolean>,
    menuExpandedState: MutableState<Boolean>
) {
    // Clearing the area first means the menu always opens on the top-level list, even if it was
    // last closed while showing sub-areas.
    selectedAreaState.value = null
    // Resetting the flag on every open lets the "+ add another section" item appear again, as long
    // as sections already exist.
    afterSeparatorState.value = false
    menuExpandedState.value = true
}

// "Section ▾" label of the area picker anchor.
@Composable
private fun sectionChipContent(ms: MenuStyle) {
    Row(
        modifier = Modifier.padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(tr("Section", "Раздел"), color = ms.textPrimary, fontSize = 12.sp)
        Icon(
            AppIcons.chevronDownTb, null,
            modifier = Modifier.size(16.dp),
            tint = ms.textSecondary
        )
    }
}

// Closes the menu and drops any drilled-in area.
private fun dismissAreaMenu(
    menuExpandedState: MutableState<Boolean>,
    selectedAreaState: MutableState<FbArea?>
) {
    // afterSeparator is left unchanged here, so its value stays until the next openAreaMenu call
    // resets it.
    menuExpandedState.value = false
    selectedAreaState.value = null
}

/**
 * This is a ColumnScope extension, so it emits items straight into the dropdown's column. For
 * example, a selected area with three subs gives a back row, a divider, "All sub-areas" and three
 * sub rows, while a null selection gives one row per FB_AREAS entry and possibly the add-section
 * item.
 */
@Composable
private fun ColumnScope.areaPickerMenuContent(
    existingSections: List<*>,
    p: DictPalette?,
    ms: MenuStyle,
    onAreaPicked: (String) -> Unit,
    typedComment: String,
    isRu: Boolean,
    selectedAreaState: MutableState<FbArea?>,
    afterSeparatorState: MutableState<Boolean>,
    menuExpandedState: MutableState<Boolean>
) {
    // null → showing top-level list; otherwise the sub-areas of the selected area.
    var selectedArea   by selectedAreaState
    // This is only read here; any writes go through the state holder that is passed to the click
    // helpers.
    val afterSeparator by afterSeparatorState
    val common: List<FbArea> = FB_AREAS

    // also returns the non-null area, so the run branch below is reached only when selectedArea is
    // null.
    selectedArea?.also { area ->
        DropdownMenuItem(
            text = { Text(if (isRu) area.labelRu else area.labelEn, color = ms.textPrimary, fontSize = 12.sp) },
            onClick = {
                // Go back to top-level list (don't finalise — user is in middle of picking).
                selectedArea = null
            },
            leadingIcon = {
                Icon(
                    AppIcons.chevronUpTb, null,
                    modifier = Modifier.size(16.dp),
                    tint = ms.textSecondary
                )
            }
        )
        // With no palette, the divider falls back to the menu style's border colour.
        HorizontalDivider(color = p?.cardBorder ?: ms.border)

        // "All sub-areas" option
        DropdownMenuItem(
            text = { Text(tr("All sub-areas", "Все подразделы"), color = ms.textSecondary, fontSize = 11.sp) },
            onClick = {
                allSubAreasClick(
                    area, isRu, onAreaPicked, typedComment,
                    afterSeparatorState, menuExpandedState, selectedAreaState
                )
            }
        )

        // Sub-area items
        area.subs.forEach { sub ->
            val (subEn, subRu) = sub
            // The label is resolved for the current language before the click, so subItemClick
            // receives the text that the user sees.
            val subLabel = if (isRu) subRu else subEn
            DropdownMenuItem(
                text = { Text(subLabel, color = ms.textPrimary, fontSize = 12.sp) },
                onClick = {
                    subItemClick(
                        area, subLabel, isRu, onAreaPicked, typedComment,
                        afterSeparatorState, menuExpandedState, selectedAreaState
                    )
                }
            )
        }
    } ?: run {
        // ── Top-level list ───────────────────────────────────────────────
        common.forEach { area ->
            // Trailing chevron (right arrow) whenever the area drills into
            // a sub-area list.
            val trailingChevron: @Composable (() -> Unit)? =
                if (area.subs.isNotEmpty()) {
                    {
                        // Areas with no subs get a null trailing icon, so no chevron is drawn, but
                        // their clicks still go to areaClick.
                        Icon(
                            AppIcons.chevronRightTb, null,
                            modifier = Modifier.size(16.dp),
                            tint = ms.textSecondary
                        )
                    }
                } else null
            DropdownMenuItem(
                text = { areaMenuLabel(area, ms, isRu) },
                trailingIcon = trailingChevron,
                onClick = {
                    areaClick(
                        area, isRu, onAreaPicked, typedComment,
                        afterSeparatorState, menuExpandedState, selectedAreaState
                    )
                }
            )
        }
        // ── "+ Add another section…" ─────────────────────────────────────
        // Shown only while afterSeparator is unset and at least one section
        // exists. Sits just below the common list.
        if (!afterSeparator && existingSections.isNotEmpty()) {
            // Divider sets this button apart from the common-area list.
            HorizontalDivider(color = p?.cardBorder ?: ms.border)
            // Unlike the other handlers, this one gets no area and no language flag, only the
            // callback, the comment and the three state holders.
            DropdownMenuItem(
                text = { addSectionItemLabel(ms) },
                onClick = {
                    addSectionItemClick(
                        onAreaPicked,
                        typedComment,
                        afterSeparatorState,
                        menuExpandedState,
                        selectedAreaState
                    )
                }
            )
        }
    }
}
