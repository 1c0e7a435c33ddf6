package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val DICT_WORD_LINE = 26.sp
private val DICT_MEANING_SINGLELINE_DROP = 3.dp

/**
 * One dictionary row: word header with badges on the right, then the meaning below.
 */
@Composable
private fun DictItemContent(
    word: String,
    reading0: String,
    meaning: String,
    freqRank: Int = 0,
    badges: @Composable RowScope.() -> Unit,
) {
    val form = dictReadingOrForm(word, reading0)
    // Starts as single-line; the word header reports the layout it actually uses.
    var singleLine by remember(word, form) { mutableStateOf(true) }
    // Shift the meaning down while the word header is laid out on a single line.
    val meaningShiftModifier = if (singleLine) {
        Modifier.padding(top = DICT_MEANING_SINGLELINE_DROP)
    } else {
        Modifier
    }

    // Word block height as measured by the header; until it is known, one word line is assumed.
    var measuredWordBlockHeight by remember(word, form) { mutableStateOf(0f) }
    val density = LocalDensity.current
    // The measured height is in pixels and is doubled before conversion, so 30f px at density 3
    // gives 60 px, or 20dp.
    val wordBlockDir = if (measuredWordBlockHeight > 0f) {
        with(density) { (measuredWordBlockHeight * 2f).toDp() }
    } else {
        // Converting 26.sp applies font scale as well as density, so this fallback grows with the
        // system text size.
        with(density) { DICT_WORD_LINE.toDp() }
    }

    // Writing this state recomposes the row, so the badge height follows the header's measurement
    // one pass later.
    val onHeightMeasured: (Float) -> Unit = { measuredWordBlockHeight = it }

    // Frequency stars are shown only for a ranked entry with a non-blank meaning.
    val useBody2 = freqRank > 0 && meaning.isNotBlank()

    // Badges beside the word header, sized to the word block.
    val body: @Composable () -> Unit = {
        Row(Modifier.height(wordBlockDir)) {
            badges()
        }
    }

    // The 64dp minimum is applied before the padding, so it includes the 10dp top and bottom
    // padding.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                DictWordHeader(word, form, { singleLine = it }, onHeightMeasured)
            }
            body()
        }
        if (useBody2) {
            DictMeaningWithFreq(meaning, freqRank, meaningShiftModifier)
        } else {
            DictMeaningText(meaning, meaningShiftModifier)
        }
    }
}
