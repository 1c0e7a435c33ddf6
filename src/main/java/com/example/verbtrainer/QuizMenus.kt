/*
 * Compose widgets for the Quiz header popups and the grammar-forms dialog. QuizMenuItem wraps a
 * DropdownMenuItem and draws a trailing indicator from MenuIndicator: a MiniSwitch for SWITCH and
 * a text glyph for the others. QuizFormsDialog holds no selection state of its own. It reads the
 * name sets quizVerbForms and quizAdjForms from QuizViewModel and sends each row click back
 * through the view model's toggle and select-all methods, so rows redraw from those sets on the
 * next recomposition. Colors come from mockPalette, LocalMenuStyle and LocalAppTheme.
 */
package com.example.verbtrainer

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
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
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Small square checkbox: primary-filled with a white check mark when checked,
 * gray border only when unchecked.
 */
@Composable
fun MiniCheck(checked: Boolean) {
    // The same accent is used for the fill and the border when checked, so the border merges into
    // the fill and only the unchecked state shows a visible outline.
    val acc = MaterialTheme.colorScheme.primary
    Surface(
        modifier = Modifier.size(18.dp),
        shape = RoundedCornerShape(4.dp),
        color = if (checked) acc else Color.Transparent,
        border = BorderStroke(1.5.dp, if (checked) acc else Color(0xFFBDBDBD)),
    ) {
        Box(contentAlignment = Alignment.Center) {
            if (checked) Icon(Icons.Filled.Check, null, Modifier.size(14.dp), tint = Color.White)
        }
    }
}

/**
 * Compact numeric field for screen-off minutes: keeps only digits (at most two),
 * clamps to 0..15 and shows a dimmed «0» placeholder while empty.
 */
@Composable
private fun ScreenOffMinutesField(value: Int, onValue: (Int) -> Unit) {
    // Keying remember on value resets the local text whenever the parent passes a different
    // number. Zero maps to an empty string so the placeholder appears instead of a literal 0.
    var text by remember(value) { mutableStateOf(if (value == 0) "" else value.toString()) }
    // rememberCaret(text) supplies the interaction source and cursor brush passed to the field
    // below.
    val caret = rememberCaret(text)
    Surface(
        modifier = Modifier.width(34.dp).height(30.dp),
        shape = RoundedCornerShape(4.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, Color(0xFFBDBDBD)),
    ) {
        Box(contentAlignment = Alignment.Center) {
            // Every edit is normalised before it is stored. For example, "127" keeps its first two
            // digits, "12", which clamps to 12; "99" clamps to 15; "07" becomes 7 and is shown as
            // "7". Input with no digits, or a fully cleared field, parses to null, becomes 0,
            // leaves the text empty and still reports 0 through onValue.
            BasicTextField(
                value = text,
                onValueChange = { raw ->
                    val n = (raw.filter { it.isDigit() }.take(2).toIntOrNull() ?: 0).coerceIn(0, 15)
                    text = if (n == 0) "" else n.toString()
                    onValue(n)
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
                textStyle = TextStyle(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                singleLine = true,
                interactionSource = caret.source,
                cursorBrush = caret.brush,
                decorationBox = { inner ->
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // The placeholder is drawn before inner(), so the cursor is painted over
                        // it. The two never overlap, because the placeholder only appears while
                        // the text is empty.
                        if (text.isEmpty()) {
                            Text(
                                "0",
                                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                                fontSize = 14.sp
                            )
                        }
                        inner()
                    }
                }
            )
        }
    }
}

/**
 * Minimalist on/off switch. Track + knob always visible; on/off by accent color
 * (off renders gray `offCtl`); knob color follows the theme (white in light mode,
 * primary text color in dark mode).
 */
@Composable
private fun MiniSwitch(on: Boolean) {
    val p = mockPalette()
    val theme = LocalAppTheme.current
    val m = LocalMenuStyle.current
    // Only AppTheme.DARK counts as dark; any other theme value gets the white knob.
    val isDark = theme == AppTheme.DARK
    // Track color and knob position both use a 150 ms tween, so the color change and the slide
    // finish together.
    val track by animateColorAsState(if (on) p.acc else m.offCtl, tween(150), label = "swTrack")
    val knob by animateDpAsState(if (on) 14.dp else 2.dp, tween(150), label = "swKnob")
    Box(
        modifier = Modifier
            .size(28.dp, 16.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(track),
        contentAlignment = Alignment.TopStart,
    ) {
        // The knob sits inside the 28×16 dp track with 2 dp of space around it. Vertically, 2 dp
        // top padding plus a 12 dp knob leaves 2 dp below. Horizontally, an offset of 2 dp leaves
        // 2 dp on the left, and an offset of 14 dp puts the right edge at 26 dp, leaving 2 dp on
        // the right.
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .offset(x = knob)
                .size(12.dp)
                .background(
                    if (isDark) m.textPrimary else androidx.compose.ui.graphics.Color.White,
                    CircleShape
                )
        )
    }
}

/**
 * Minimalist menu row for the Quiz header popups. Active label — accent + bold,
 * inactive — primary (a SWITCH row keeps its label plain); the indicator
 * (SWITCH / RADIO / CHECK) — accent when active, secondary when inactive.
 */
@Composable
fun QuizMenuItem(
    text: String,
    active: Boolean,
    indicator: MenuIndicator = MenuIndicator.RADIO,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val p = mockPalette()
    // The row height is fixed at 32 dp with zero vertical padding to keep popups compact. onClick
    // is passed through unchanged, so the caller must flip whatever state drives active.
    DropdownMenuItem(
        text = {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                val activeLabel = active && indicator != MenuIndicator.SWITCH
                Text(
                    text, Modifier.weight(1f),
                    color = if (activeLabel) p.acc else p.tp,
                    fontSize = 13.sp,
                    fontWeight = if (activeLabel) FontWeight.Bold else FontWeight.Normal
                )
                if (indicator == MenuIndicator.SWITCH) {
                    Box(Modifier.padding(start = 12.dp)) { MiniSwitch(active) }
                } else {
                    // This branch covers every indicator except SWITCH: RADIO shows a filled or
                    // empty circle, and any other value shows a checked or empty ballot box.
                    Text(
                        when (indicator) { MenuIndicator.RADIO -> if (active) "●" else "○"; else -> if (active) "☑" else "☐" },
                        Modifier.padding(start = 12.dp),
                        color = if (active) p.acc else p.ts,
                        fontSize = 13.sp
                    )
                }
            }
        },
        onClick = onClick,
        modifier = modifier.height(32.dp),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 0.dp)
    )
}

/** Japanese ending marker for each adjective form in the grammar form catalog. */
private fun adjFormJp(f: QuizAdjFormType): String = when (f) {
    // The when has no else branch, so adding a QuizAdjFormType constant will not compile until it
    // gets an ending here.
    QuizAdjFormType.PRESENT_NEG -> "~くない"
    QuizAdjFormType.PAST -> "~かった"
    QuizAdjFormType.PAST_NEG -> "~くなかった"
    QuizAdjFormType.POLITE -> "~です"
    QuizAdjFormType.POLITE_PAST -> "~かったです"
    QuizAdjFormType.ADVERB -> "~く"
    QuizAdjFormType.TE -> "~くて"
    QuizAdjFormType.CONDITIONAL -> "~ければ"
}

/**
 * Grammar-Forms dialog — checkbox catalog of verb and adjective forms:
 * label · jp + custom multi-select checkbox (accent-filled with a white check
 * mark / border-only). A click anywhere on a row toggles the form in
 * quizVerbForms/quizAdjForms. "All" selects every form.
 */
@Composable
fun QuizFormsDialog(vm: QuizViewModel, onDismiss: () -> Unit) {
    val s = LocalStrings.current
    val p = mockPalette()
    // Screen height in dp caps the card at 85% of the screen. The weighted scrolling column below
    // then takes whatever space the header and footer leave, so both stay visible while the list
    // scrolls.
    val maxH = LocalConfiguration.current.screenHeightDp.dp
    // AnimatedCardDialog hands back a dismiss lambda, and the close icon calls that lambda rather
    // than onDismiss directly.
    AnimatedCardDialog(onDismiss) { dismiss ->
    Card(
        Modifier.fillMaxWidth(0.92f).heightIn(max = maxH * 0.85f),
        shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = p.card),
        elevation = CardDefaults.cardElevation(0.dp), border = BorderStroke(1.dp, p.border)
    ) {
        Column(Modifier) {
            Row(
                Modifier.fillMaxWidth().background(p.accBg).padding(start = 14.dp, end = 8.dp, top = 11.dp, bottom = 11.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(s.quizForms, Modifier.weight(1f), color = p.tp, fontSize = 17.sp, fontWeight = FontWeight.Medium)
                Icon(Icons.Filled.Clear, s.close, Modifier.size(20.dp).clickable { dismiss() }, tint = p.ts)
            }
            // weight(1f) only works because the card's height is bounded by heightIn. The list
            // scrolls inside that bounded space.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(top = 2.dp, bottom = 6.dp)) {
                Box(Modifier.padding(horizontal = 14.dp)) { GestureHelpSection(tr("Verbs", "Глаголы")) }
                // Selection is matched and toggled by enum name, so the view model's sets hold
                // names, not enum values. Zebra shading uses the index within each section, so
                // both sections start with an unshaded row.
                QuizFormType.values().forEachIndexed { i, f ->
                    FormRow(f.label(s.lang), f.labelJp, i % 2 == 1,
                        f.name in vm.quizVerbForms) { vm.toggleQuizVerbForm(f.name) }
                }
                Box(Modifier.padding(horizontal = 14.dp)) { GestureHelpSection(tr("Adjectives", "Прилагательные")) }
                // Adjective rows take their Japanese text from adjFormJp. Verb rows read labelJp
                // from the enum itself.
                QuizAdjFormType.values().forEachIndexed { i, f ->
                    FormRow(f.label(s.lang), adjFormJp(f), i % 2 == 1,
                        f.name in vm.quizAdjForms) { vm.toggleQuizAdjForm(f.name) }
                }
            }
            HorizontalDivider(thickness = 1.dp, color = p.border)
            Row(Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, top = 8.dp, bottom = 9.dp), verticalAlignment = Alignment.CenterVertically) {
                // This footer offers only select-all. Forms are deselected one row at a time
                // through the toggles.
                Surface(Modifier.clickable { vm.selectAllQuizForms() }, shape = RoundedCornerShape(8.dp), color = p.card,
                    border = BorderStroke(1.dp, p.acc.copy(alpha = 0.45f))) {
                    Text(tr("All", "Все"), Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = p.acc, fontSize = 12.sp)
                }
                Spacer(Modifier.weight(1f))
                // The count adds the sizes of the two name sets, and the total is both enum sizes
                // combined. For example, 3 verb names and 2 adjective names show "selected: 5 of"
                // the combined enum count.
                val sel = vm.quizVerbForms.size + vm.quizAdjForms.size
                val total = QuizFormType.values().size + QuizAdjFormType.values().size
                Text(tr("selected: $sel of $total", "выбрано: $sel из $total"), color = p.ts, fontSize = 11.sp)
            }
        }
    }
    }
}

/**
 * Grammar-form catalog row: label · jp + custom multi-select checkbox.
 */
@Composable
fun FormRow(label: String, jp: String, zebra: Boolean, selected: Boolean, onClick: () -> Unit) {
    val p = mockPalette()
    val theme = LocalAppTheme.current
    val isDark = theme == AppTheme.DARK
    val m = LocalMenuStyle.current
    // The modifier order matters. Background comes first, so zebra shading fills the whole row.
    // Clickable comes before padding, so a tap anywhere in the padded row, label included,
    // triggers onClick.
    Row(
        Modifier.fillMaxWidth()
            .background(if (zebra) m.zebra else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, Modifier.weight(1f), color = p.tp,
            fontSize = 13.sp)
        Text(jp, color = p.ts, fontSize = 12.sp)
        // Clipping before the background makes the accent fill follow the 4 dp rounded corners.
        // The border is added only when unselected, because the selected state is marked by the
        // fill and check mark alone.
        Box(
            Modifier.padding(start = 10.dp).size(16.dp).clip(RoundedCornerShape(4.dp))
                .background(if (selected) p.acc else Color.Transparent)
                .then(if (!selected) Modifier.border(1.5.dp, m.offCtl, RoundedCornerShape(4.dp)) else Modifier),
            contentAlignment = Alignment.Center
        ) { if (selected) Icon(Icons.Filled.Check, null, Modifier.size(12.dp), tint = Color.White) }
    }
}
