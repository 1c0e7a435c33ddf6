/*
 * Renders a collapsible device-info block whose two flags live in MutableState holders passed in
 * by the caller, so the caller owns them and can read them. The header row changes the open flag
 * through feedbackDialogLambda95, and the switch writes the include flag through
 * feedbackDialogLambda97. Reads of both flags go through feedbackDialogLambda52 and
 * feedbackDialogLambda31. When the block is open, each entry of deviceInfo is shown as a label and
 * value row.
 */
package com.example.verbtrainer

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.LinkedHashMap

/**
 * Device-info section of the feedback dialog: a clickable header row that expands or
 * collapses the details list, with a switch deciding whether the details are sent.
 */
@Composable
private fun feedbackDialogLambda104(deviceInfoOpen: MutableState<Boolean>, style: MenuStyle, showDeviceInfoInner: MutableState<Boolean>, deviceInfo: LinkedHashMap<String, String>) {
    Column {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { feedbackDialogLambda95(deviceInfoOpen) }
            .padding(start = 8.dp, end = 10.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The chevron points down (0°) when feedbackDialogLambda52 returns true for deviceInfoOpen
        // and is turned -90° otherwise. The null content description leaves it without an
        // accessibility label.
        Icon(
            AppIcons.chevronDownTb,
            null,
            Modifier
                .size(16.dp)
                .rotate(if (feedbackDialogLambda52(deviceInfoOpen)) 0f else -90f),
            tint = style.textSecondary
        )
        Spacer(Modifier.width(6.dp))
        // weight(1f) gives the title the remaining width, which keeps the switch pinned to the
        // right edge.
        androidx.compose.material3.Text(
            tr("Device info", "Сведения об устройстве"),
            modifier = Modifier.weight(1f),
            color = style.textPrimary,
            fontSize = 13.sp
        )
        androidx.compose.material3.Switch(
            checked = feedbackDialogLambda31(showDeviceInfoInner),
            onCheckedChange = { feedbackDialogLambda97(showDeviceInfoInner, it) },
            colors = androidx.compose.material3.SwitchDefaults.colors(
                checkedThumbColor = androidx.compose.ui.graphics.Color.White,
                checkedTrackColor = style.accent,
                uncheckedTrackColor = style.offCtl,
                uncheckedBorderColor = style.offCtl
            )
        )
    }
    // The details are composed only while the open flag reads true, so collapsing removes them
    // from composition entirely.
    if (feedbackDialogLambda52(deviceInfoOpen)) {
        Column(
            Modifier.padding(start = 12.dp, end = 12.dp, top = 0.dp, bottom = 10.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Known keys get labels from tr with English and Russian text, while "android" stays
            // the same in both languages.
            val nLbl = mapOf(
                "app" to tr("App", "Приложение"),
                "db" to tr("Dictionary", "Словарь"),
                "android" to "Android",
                "model" to tr("Phone", "Телефон"),
                "lang" to tr("Language", "Язык"),
                "theme" to tr("Theme", "Тема"),
                "from" to tr("Opened from", "Откуда")
            )
            // LinkedHashMap keeps insertion order, so rows appear in the order the caller added
            // the keys.
            deviceInfo.forEach { (k, v) ->
                Row {
                    // An unknown key falls back to the raw key, so a key "build" with no entry in
                    // nLbl shows as "build". The fixed 88dp width lines the values up in one
                    // column.
                    Text(
                        nLbl[k] ?: k,
                        Modifier.width(88.dp),
                        color = style.textSecondary,
                        fontSize = 11.sp
                    )
                    // Values are dimmed to the secondary color while the switch is off.
                    Text(
                        v,
                        color = if (
                            feedbackDialogLambda31(
                                showDeviceInfoInner
                            )
                        ) style.textPrimary else style.textSecondary,
                        fontSize = 11.sp
                    )
                }
            }
            // The note appears under the list only when the include switch is off.
            if (!feedbackDialogLambda31(showDeviceInfoInner)) {
                androidx.compose.material3.Text(
                    tr("Will not be sent", "Не отправится"),
                    color = style.textSecondary,
                    fontSize = 11.sp
                )
            }
        }
    }
    }
}
