package com.example.verbtrainer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Popup colours: the current theme palette's colour, or a fixed fallback when the theme has no palette.
@Composable fun popBg(): Color = dictPalette(LocalAppTheme.current)?.popupBg ?: Color.White
/**
 * The accent takes the palette's current-group border colour, so accents match the highlighted
 * group card's outline.
 */
@Composable fun popAccent(): Color = dictPalette(LocalAppTheme.current)?.groupCurBorder ?: Color(0xFF6A1B9A)
@Composable fun popTitle(): Color = dictPalette(LocalAppTheme.current)?.bandText ?: Color(0xFF5E2A75)
@Composable fun popBorder(): Color = dictPalette(LocalAppTheme.current)?.groupBorder ?: Color(0xFFECE0F1)
@Composable fun popVal(): Color = dictPalette(LocalAppTheme.current)?.cardText ?: Color(0xFF241026)
@Composable fun popSec(): Color = dictPalette(LocalAppTheme.current)?.cardText2 ?: Color(0xFF6E5C76)
@Composable fun popHdr(): Color = dictPalette(LocalAppTheme.current)?.popupHeader ?: Color(0xFF9A8FA6)
@Composable fun popNeg(): Color = dictPalette(LocalAppTheme.current)?.cardError ?: Color(0xFF8B1A3A)
/**
 * With a palette, popNeg, popNegSec and popNegLabel all resolve to cardError; their different
 * fixed colours apply only when the theme has no palette.
 */
@Composable fun popNegSec(): Color = dictPalette(LocalAppTheme.current)?.cardError ?: Color(0xFFA6476A)
@Composable fun popBand(): Color = dictPalette(LocalAppTheme.current)?.band ?: Color(0xFFF6EEFA)
@Composable fun popZebra(): Color = dictPalette(LocalAppTheme.current)?.zebra ?: Color(0xFFFBF8FD)
@Composable fun popNoteWarn(): Color = dictPalette(LocalAppTheme.current)?.noteWarnBg ?: Color(0xFFFBF1E6)
@Composable fun popNegLabel(): Color = dictPalette(LocalAppTheme.current)?.cardError ?: Color(0xFFB36A82)
@Composable fun popNegTr(): Color = dictPalette(LocalAppTheme.current)?.cardText2 ?: Color(0xFFA6708A)
@Composable fun popSecLabel(): Color = dictPalette(LocalAppTheme.current)?.bandText ?: Color(0xFF8E5BA6)

/**
 * This Russian body is kept out of line because of its length. It is only used as the second tr
 * argument in the い-adjective card.
 */
private val RU_IADJ_BODY = "Независимо от стиля (вежл./простой) и формы (утвержд./отриц.), предикативное «быть» в японском языке \"исчезает\" [1], поэтому меняет только основу. Формы " +
        "[•] Отрицание を [から+ない→~くない] (тоже неамбигуно как отрицание, но оставляем明确). и [•] Прошедшее時制 the form ～かった [から+た] (мн.ч ～かったです [~かったあった]) " +
        "являются 基本 и сочетаются предикативного (безглагольного) стиля. В вежливом (-ます) стиле для 基本状態/常態/обычного (напр. у глаголов  〜ています→?) используют ～いです ([む+す+く→~い+す]) (не のです как в предикативном стиле)."

private val RU_NAADJ_BODY = "Независимо от стиля (вежл./простой) и формы (утвержд./отриц.), предикативное «быть» в японском языке \"исчезает\" [1], поэтому меняет только основу. Формы " +
        "[•] Отрицание を [じゃないです ([じゃ+ない+です] ～сурэ))] " +
        "и [•] Прошедшее時制 the form ～だった (мн.ч ～だったです? → ～でした) являются 基ициально (общепринятой) формой предикативного (безглагольного) стиля. В вежливом (-ます) стиле для 基本状態/常態/обычного (напр. у глаголов  〜いる(です)実は) используют ～なんです ([な+ん+です]) (не のです как в предикативном стиле)."

/**
 * Forwards straight to adjConjTheoryStateSet and adds no logic of its own.
 */
private fun adjConjTheoryOnToggle(state: MutableState<Boolean>, value: Boolean) {
    adjConjTheoryStateSet(state, value)
}

// Content of "theory of adjective conjugation"
@Composable
private fun ColumnScope.adjConjTheoryContent(type: String?) {
    VqRubyText(
        tr(
            "Japanese adjectives come in two types – い and な – which inflect differently.",
            "Японские прилагательные бывают двух типов – い и な – и склоняются по-разному."
        ),
        fs = 13.sp, color = popBody(), modifier = Modifier.fillMaxWidth()
    )
    // 6.dp after the intro and 8.dp between the two cards.
    Spacer(Modifier.height(6.dp))
    // Highlighted when the word is an い-adjective
    StyledGroupCard(
        tr("い-adjectives (predicative)", "い-прилагательные (предикативные)"),
        type != null && isIAdjType(type),
        {
            // The English text is the first tr argument and RU_IADJ_BODY the second. Body text
            // here is 12.sp, one step below the 13.sp intro, so the cards read as subordinate.
            VqRubyText(tr(
                "Regardless of style (polite/plain) and form (affirmative/negative), Japanese predicative (non-verbal) \"be\" \"disappears\" [1], so only the stem changes.\nForms:\n• Negative = stem く+ない (also unambiguous as negation, but kept for clarity).\n• Past tense = stem く+かった (polite plural かったです pretty natural).\nIn polite (-ます) style for general states (e.g. steady states [す+く...] your です), stem your い/す+き... をつけます (not の/んです as in non-verbal).",
                RU_IADJ_BODY
            ), fs = 12.sp, color = popBody(), modifier = Modifier.fillMaxWidth())
        }
    )
    Spacer(Modifier.height(8.dp))
    // Highlighted only when type equals "na" exactly. A null type highlights neither card, because
    // the い card also checks for null before calling isIAdjType.
    StyledGroupCard(
        tr("な-adjectives (semi-predicative)", "な-прилагательные (полупредикативные)"),
        type == "na",
        {
            // Same layout as the い card, with RU_NAADJ_BODY as the second tr argument.
            VqRubyText(tr(
                "Regardless of style (polite/plain) and form (affirmative/negative), Japanese predicative (non-verbal) \"be\" disappears [1], so only the stem changes.\nForms:\n• Negative = じゃないです (ではありません polite is correct, but じゃないです more natural).\n• Past tense = だった (polite だったです pretty natural).\nIn polite (-ます) style for general states (e.g. か わけだまします each time it my です), stem your な+ん+です is used (not の// นい as in Japanese style).",
                RU_NAADJ_BODY
            ), fs = 12.sp, color = popBody(), modifier = Modifier.fillMaxWidth())
        }
    )
}

/**
 * Runs fn at once on the caller's thread and returns nothing.
 */
private fun runAdjConjCallback(fn:()->Unit) { fn() }
