/*
 * Shows two Compose dialogs. One picks Japanese text-to-speech voices and sends each change
 * straight to JapaneseTts and the caller. The other edits four font weights with sliders and a
 * live preview. Both wrap a bordered Card in AnimatedCardDialog and close through the dismiss
 * lambda it passes in. The voice dialog keeps no selection state of its own: each tap builds the
 * next list from the `selected` parameter, so the caller must pass the new list back in before the
 * check marks change. The font dialog keeps its slider values in remembered state seeded from
 * `current`, rebuilds a preview family when any of them moves, and reports a FontWeights only from
 * its OK button.
 */
package com.example.verbtrainer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.verbtrainer.ui.theme.notoFamily
import androidx.compose.foundation.BorderStroke

/**
 * Removes the listed locale prefixes in turn, so "ja-JP-abc" becomes "abc". If stripping leaves
 * only blank text, as for a name that is exactly "ja-JP-", the full name is returned instead, so
 * the row never shows an empty label.
 */
fun voiceShortLabel(name: String): String =
    name.removePrefix("ja-JP-")
        .removePrefix("ja-jp-")
        .removePrefix("ja_JP_")
        .ifBlank { name }

/**
 * A tap applies a new selection at once; there is no OK or cancel step. Closing the dialog only
 * hides it, because every change was already passed to JapaneseTts and to onChange when it was
 * tapped.
 */
@Composable
fun VoicePickerDialog(
    selected: List<String>,
    onChange: (List<String>) -> Unit,
    onDismiss: () -> Unit,
) {
    val pal = mockPalette()
    // The close box in the header calls the dismiss lambda that AnimatedCardDialog hands in, not
    // onDismiss directly.
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
        Card(
            modifier = Modifier.fillMaxWidth(0.94f).keepAwakeOnTouch(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = pal.card),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, pal.border),
        ) {
            Column {
                // ── header ────────────────────────────────────────────────────────
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(pal.accBg)
                        .padding(start = 14.dp, end = 8.dp, top = 11.dp, bottom = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A single glyph in the accent color, used as the header icon.
                    Text("声", color = pal.acc, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        tr("Japanese voices", "Японские голоса"),
                        color = pal.tp, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    )
                    // The weighted spacer takes up the free width and pushes the close box to the
                    // right edge.
                    Spacer(Modifier.weight(1f))
                    Box(
                        Modifier.size(32.dp).clickable { dismiss() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("✕", color = pal.acc, fontSize = 17.sp)
                    }
                }
                // Explains that several voices can be checked and that they take turns, one per
                // playback.
                Text(
                    tr("Check several voices — they alternate, one per playback.",
                        "Отметьте несколько — они будут чередоваться, по голосу на озвучку."),
                    modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 8.dp, bottom = 2.dp),
                    color = pal.tp.copy(alpha = 0.6f), fontSize = 11.sp, lineHeight = 14.sp,
                )
                // ── list ──────────────────────────────────────────────────────────
                Column(
                    modifier = Modifier
                        .heightIn(max = 420.dp)
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 2.dp),
                ) {
                    // Hands the chosen names to the TTS engine, then reports them.
                    val applyVoices: (List<String>) -> Unit = { names ->
                        JapaneseTts.setVoiceNames(names)
                        onChange(names)
                    }
                    // "System default" row — empty selection means the system voice.
                    VoiceRow(
                        label = tr("System default", "Системный по умолчанию"),
                        voice = null,
                        selected = selected.isEmpty(),
                        pal = pal,
                        onClick = {
                            applyVoices(emptyList())
                            JapaneseTts.speakWithVoice("日本語の勉強は楽しいです。", "")
                        },
                    )
                    // Builds one row per voice that JapaneseTts lists, in that list's order. The
                    // same order is reused when a selection is rebuilt below.
                    for (v in JapaneseTts.voices) {
                        // Voices are matched by name. `on` is read during composition and captured
                        // by the click lambda, so a tap toggles against the `selected` list of the
                        // last composition.
                        val on = v.name in selected
                        // Example of a tap: voices are [A, B, C] and selected is [C]. Tapping A
                        // gives the set {C, A}, which is filtered back into list order as [A, C].
                        // Any selected name that is no longer in the voice list is dropped by that
                        // filter.
                        VoiceRow(
                            label = voiceShortLabel(v.name),
                            voice = v,
                            selected = on,
                            pal = pal,
                            onClick = {
                                val next = selected.toMutableSet()
                                if (on) next.remove(v.name) else next.add(v.name)
                                // Keep the order of the voice list for a stable rotation.
                                applyVoices(JapaneseTts.voices.map { it.name }
                                    .filter { it in next })
                                if (!on) {
                                    // Plays a sample sentence only when a voice is being checked,
                                    // so the user hears it. Unchecking a voice plays nothing.
                                    JapaneseTts.speakWithVoice("日本語の勉強は楽しいです。", v.name)
                                }
                            },
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
            }
        }
    }
}

/**
 * Draws one selectable line: a bold label when selected, a quality and network caption when a
 * voice is given, and a square check box on the right. With a null voice, as for the
 * system-default row, only the label is shown.
 */
@Composable
private fun VoiceRow(
    label: String,
    voice: JapaneseTts.JpVoice?,
    selected: Boolean,
    pal: MockPal,
    onClick: () -> Unit,
) {
    // Read here for the border color of the unchecked box.
    val menuStyle = LocalMenuStyle.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes all the width except the box, so long labels are cut to one line instead of
        // pushing the box off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                label,
                color = pal.tp, fontSize = 14.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                lineHeight = 16.sp,
                maxLines = 1,
            )
            if (voice != null) {
                // The bands are tested from the top down, so the first one met wins. For example,
                // quality 450 shows "high quality", 300 shows "normal quality" and 299 shows "low
                // quality".
                val q = when {
                    voice.quality >= 500 -> tr("very high quality", "очень высокое качество")
                    voice.quality >= 400 -> tr("high quality", "высокое качество")
                    voice.quality >= 300 -> tr("normal quality", "обычное качество")
                    else                -> tr("low quality", "низкое качество")
                }
                // Adds a dot separator and a network marker only for voices flagged as needing the
                // network.
                val net = if (voice.needsNetwork)
                    " · " + tr("network", "сетевой") else ""
                Text(
                    "$q$net",
                    color = pal.tp.copy(alpha = 0.6f), fontSize = 11.sp, lineHeight = 12.sp,
                    maxLines = 1,
                )
            }
        }
        // The box is filled with the accent color and holds a white check when selected. Otherwise
        // it is transparent with a 1.5 dp outline in the menu style's off color.
        Box(
            modifier = Modifier
                .padding(start = 10.dp)
                .size(16.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(if (selected) pal.acc else Color.Transparent)
                .then(
                    if (!selected) Modifier.border(1.5.dp, menuStyle.offCtl, RoundedCornerShape(4.dp))
                    else Modifier
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                Icon(Icons.Filled.Check, contentDescription = null,
                    modifier = Modifier.size(12.dp), tint = Color.White)
            }
        }
    }
}

/**
 * Nothing is saved while the sliders move: onApply runs only from OK. Closing with the X, or by
 * any other dismiss, throws away the edits.
 */
@Composable
fun FontWeightsDialog(
    current: FontWeights,
    onApply: (FontWeights) -> Unit,
    onDismiss: () -> Unit,
) {
    val pal = mockPalette()
    // Slider values for each of the 4 weights, start from the saved weights.
    var normal   by remember { mutableStateOf(current.normal.toFloat()) }
    // These use remember with no key. If `current` changes while the dialog stays on screen, the
    // sliders keep their own values and are not reseeded.
    var medium   by remember { mutableStateOf(current.medium.toFloat()) }
    var semiBold by remember { mutableStateOf(current.semiBold.toFloat()) }
    var bold     by remember { mutableStateOf(current.bold.toFloat()) }

    // Build a preview FontFamily from the live slider values.
    val previewFamily = remember(normal, medium, semiBold, bold) {
        // Rebuilt only when one of the four values changes. Each Float is cut to an Int by toInt,
        // which drops any fraction.
        notoFamily(normal.toInt(), medium.toInt(), semiBold.toInt(), bold.toInt())
    }

    // One color set shared by all four sliders.
    val sliderColors = SliderDefaults.colors(
        thumbColor         = pal.acc,
        activeTrackColor   = pal.acc,
        inactiveTrackColor = pal.border,
    )
    AnimatedCardDialog(onDismiss = onDismiss) { dismiss ->
    Card(
        modifier = Modifier.fillMaxWidth(0.94f).keepAwakeOnTouch(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = pal.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, pal.border),
    ) {
        Column {
            // ── header ────────────────────────────────────────────────────────────
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(pal.accBg)
                    .padding(start = 14.dp, end = 8.dp, top = 11.dp, bottom = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A large letter in the accent color, used as the header icon.
                Text("A", color = pal.acc, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(10.dp))
                Text(
                    tr("Font weights", "Веса шрифта"),
                    Modifier.weight(1f), color = pal.tp, fontSize = 17.sp,
                    fontWeight = FontWeight.Medium,
                )
                // Closes without calling onApply, so any slider changes are discarded.
                Icon(
                    Icons.Filled.Clear,
                    contentDescription = tr("Close", "Закрыть"),
                    Modifier.size(20.dp).clickable { dismiss() },
                    tint = pal.ts,
                )
            }
            // ── body ──────────────────────────────────────────────────────────────
            Column(
                Modifier
                    .heightIn(max = 620.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 14.dp, top = 12.dp, end = 14.dp, bottom = 14.dp),
            ) {
                // Preview block rendered with the live font family, so the user can
                // compare all four weights while the sliders are being moved.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .background(pal.accBg)
                        .border(1.dp, pal.border, RoundedCornerShape(12.dp))
                        .padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp),
                ) {
                    // The preview texts ask for different FontWeight values, so each one is drawn
                    // with the matching slider's weight from previewFamily. Medium, Normal,
                    // SemiBold and Bold all appear.
                    Row(
                        verticalAlignment = Alignment.Bottom,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The headword uses Medium, and the reading, romaji and translation next
                        // to it use Normal.
                        Text("食べる", color = pal.tp, fontSize = 22.sp,
                            fontWeight = FontWeight.Medium, fontFamily = previewFamily)
                        Text("たべる", color = pal.ts, fontSize = 13.sp,
                            fontWeight = FontWeight.Normal, fontFamily = previewFamily)
                        Text("taberu", color = pal.ts, fontSize = 12.sp,
                            fontWeight = FontWeight.Normal, fontFamily = previewFamily)
                        Text("есть", color = pal.tp, fontSize = 14.sp,
                            fontWeight = FontWeight.Normal, fontFamily = previewFamily,
                            modifier = Modifier.weight(1f), textAlign = TextAlign.End)
                    }
                    // Large, dense kanji at Medium, so changes in stroke thickness are easy to
                    // see.
                    Text("縁 直 令 骨 醸 鬱", color = pal.tp, fontSize = 34.sp,
                        fontWeight = FontWeight.Medium, fontFamily = previewFamily)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The badge chips use SemiBold, the weight the third slider controls.
                        listOf("N5", "い", "他", "動詞").forEach { badge ->
                            Text(
                                badge,
                                modifier = Modifier
                                    .clip(RoundedCornerShape(8.dp))
                                    .border(1.dp, pal.acc, RoundedCornerShape(8.dp))
                                    .padding(horizontal = 8.dp, vertical = 2.dp),
                                color = pal.acc, fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold, fontFamily = previewFamily,
                            )
                        }
                    }
                    // The only preview line that uses the Bold slider.
                    Text(
                        tr("Bold accent · あア亜 · 123", "Жирный акцент · あア亜 · 123"),
                        color = pal.tp, fontSize = 15.sp,
                        fontWeight = FontWeight.Bold, fontFamily = previewFamily,
                    )
                    // A Normal-weight sample sentence in the secondary text color.
                    Text(
                        tr("Every morning I eat rice.", "Каждое утро ем рис."),
                        color = pal.ts, fontSize = 13.sp,
                        fontWeight = FontWeight.Normal, fontFamily = previewFamily,
                    )
                }
                // Each slider below writes only its own state variable. That write recomposes this
                // dialog and rebuilds previewFamily, so both the preview block and every slider's
                // number label update together.
                Spacer(Modifier.height(14.dp))
                // Sliders — value labels render IN their own weight.
                WeightSlider(
                    label = tr("Normal – body, readings, translation",
                               "Обычный – текст, чтения, перевод"),
                    weight = FontWeight.Normal,
                    value = normal,
                    family = previewFamily,
                    pal = pal,
                    colors = sliderColors,
                    onValue = { normal = it },
                )
                // Controls the Medium weight, the one the headword and the large kanji line use.
                WeightSlider(
                    label = tr("Medium – word, JP example, tabs",
                               "Средний – слово, пример JP, вкладки"),
                    weight = FontWeight.Medium,
                    value = medium,
                    family = previewFamily,
                    pal = pal,
                    colors = sliderColors,
                    onValue = { medium = it },
                )
                // Controls SemiBold, which only the badge row uses in the preview.
                WeightSlider(
                    label = tr("SemiBold – badges, chips, active tab",
                               "Полужирный – бейджи, чипы, активная вкладка"),
                    weight = FontWeight.SemiBold,
                    value = semiBold,
                    family = previewFamily,
                    pal = pal,
                    colors = sliderColors,
                    onValue = { semiBold = it },
                )
                // Controls Bold, which only the accent line uses in the preview.
                WeightSlider(
                    label = tr("Bold", "Жирный"),
                    weight = FontWeight.Bold,
                    value = bold,
                    family = previewFamily,
                    pal = pal,
                    colors = sliderColors,
                    onValue = { bold = it },
                )
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Puts the default FontWeights values back into the sliders only. Nothing is
                    // reported until OK is pressed.
                    OutlinedButton(
                        onClick = {
                            val defaults = FontWeights()
                            normal   = defaults.normal.toFloat()
                            medium   = defaults.medium.toFloat()
                            semiBold = defaults.semiBold.toFloat()
                            bold     = defaults.bold.toFloat()
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = pal.acc),
                        border = BorderStroke(1.dp, pal.acc),
                    ) {
                        Text(tr("Reset", "Сброс"), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    // Cuts each slider value to an Int, sends the new FontWeights to onApply, and
                    // only then closes the dialog.
                    Button(
                        onClick = {
                            onApply(
                                FontWeights(
                                    normal   = normal.toInt(),
                                    medium   = medium.toInt(),
                                    semiBold = semiBold.toInt(),
                                    bold     = bold.toInt(),
                                )
                            )
                            dismiss()
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = pal.acc, contentColor = Color.White
                        ),
                    ) {
                        Text(tr("OK", "ОК"), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
    }
}

/**
 * Shows a label, the current value as a number, and a slider. The number is drawn with the shared
 * family at this slider's own weight, so the number itself previews the weight being set.
 */
@Composable
private fun WeightSlider(
    label: String,
    weight: FontWeight,
    value: Float,
    family: FontFamily,
    pal: MockPal,
    colors: SliderColors,
    onValue: (Float) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = pal.ts, fontSize = 12.sp,
            )
            // The number shows value.toInt(), the same cut-down value that OK would apply.
            Text(
                "${value.toInt()}",
                color = pal.tp, fontSize = 14.sp,
                fontWeight = weight, fontFamily = family,
            )
        }
        // A range of 100 to 900 with 79 steps gives 81 stops. They are 800 / 80 = 10 apart: 100,
        // 110, and so on up to 900.
        Slider(
            value = value,
            onValueChange = onValue,
            enabled = true,
            valueRange = 100f..900f,
            steps = 79,
            colors = colors,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
