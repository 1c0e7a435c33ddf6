/*
 * Builds a bilingual help popup that explains kanji On and Kun readings, shown as a card that the
 * caller closes through a dismiss callback. The card body is passed to ZoomablePopupContent as the
 * readingsHelpText lambda. It goes in together with a zoomId key and a callback that writes its
 * boolean into the local open flag. That flag gates a BackHandler, so Back is only intercepted
 * after ZoomablePopupContent has reported true, and each press increments zoomId. Every visible
 * string goes through tr, which receives an English and a Russian variant.
 */
package com.example.verbtrainer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The popup and its text are vals of an object, so each lambda is created once and every caller
 * gets the same instance.
 */
internal object ComposableSingletonsKanjiCardPopups {
    /**
     * Only the close icon invokes dismiss. The open and zoomId flags are remembered per
     * composition, so they reset whenever the popup leaves composition. The height is capped at
     * 90% of the screen height, so an 800 dp screen gives a 720 dp maximum. The width is 95% of
     * the available width. The border falls back to a fixed light colour when dictPalette returns
     * null for the current theme.
     */
    internal val readingsHelpPopup: @Composable (dismiss: () -> Unit) -> Unit = { dismiss ->
        var open by remember { mutableStateOf(false) }
        var zoomId by remember { mutableStateOf(0) }

        // While the content is zoomed, Back bumps the key handed to ZoomablePopupContent instead of dismissing.
        BackHandler(
            enabled = open,
            onBack = { zoomId++ }
        )
        val screenHeight = (LocalConfiguration.current.screenHeightDp.dp * 0.90f)
        Card(
            modifier = Modifier
                .fillMaxWidth(0.95f)
                .heightIn(
                    max = screenHeight
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = popBg()),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 0.dp
            ),
            border = BorderStroke(1.dp, dictPalette(LocalAppTheme.current)?.popupBorder ?: Color(0xFFF5F4ED))
        ) {
            // The Box lets the close icon overlay the column's top-end corner instead of taking
            // its own layout space.
            Box(Modifier.fillMaxWidth()) {
                Column(
                    Modifier
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The icon's 10 dp padding plus its 22 dp size puts the glyph within 32 dp of
                    // the end edge. The 36 dp end padding therefore keeps the title clear of it,
                    // with a 4 dp gap.
                    Column(Modifier.padding(start = 16.dp, top = 12.dp, end = 36.dp)) {
                        Text(
                            text = tr("On and Kun readings", "Онные и кунные чтения"),
                            color = popVal(),
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    // With weight(1f, fill = false), the body shrinks to leave room for the title
                    // when the card reaches its height cap. A short body keeps its natural height
                    // instead of stretching.
                    ZoomablePopupContent(
                        zoomId,
                        { open = it },
                        Modifier.weight(1f, fill = false),
                        content = readingsHelpText
                    )
                }
                // The icon is declared after the column, so it is drawn on top and takes taps at
                // its corner before the content underneath.
                Icon(
                    Icons.Filled.Clear,
                    contentDescription = tr("Close", "Закрыть"),
                    tint = popIntro(),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(10.dp)
                        .size(22.dp)
                        .clickable { dismiss() }
                )
            }
        }
    }

    /**
     * Three paragraphs separated by 10 dp spacers. The first two use the popBody colour, and the
     * closing caveat uses popIntro. Each string, including its ** and kanji(kana) markup, is
     * passed unchanged to VqRubyText at 13 sp with false as the fourth argument.
     */
    internal val readingsHelpText: @Composable ColumnScope.() -> Unit = {
        VqRubyText(
            tr(
                "**On 音(おん)** is the reading borrowed from Chinese. It is usually used in compounds of two or more kanji (jukugo): 学生(がくせい), 電車(でんしゃ), 日本語(にほんご).",
                "**Он 音(おん)** – чтение, заимствованное из китайского. Обычно используется в сочетаниях из двух и более кандзи (дзюкуго): 学生(がくせい), 電車(でんしゃ), 日本語(にほんご)."
            ),
            13.sp,
            popBody(),
            false,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(10.dp))
        VqRubyText(
            tr(
                "**Kun 訓(くん)** is the native Japanese reading. It is usually used when the kanji stands alone as a word, often with kana endings (okurigana): 食(た)べる, 山(やま), 高(たか)い. A dot in the reading (た.べる) separates the kanji part from the okurigana; a hyphen marks a prefix/suffix position.",
                "**Кун 訓(くん)** – исконно японское чтение. Обычно используется, когда кандзи выступает самостоятельным словом, часто с хвостом из каны (окуриганой): 食(た)べる, 山(やま), 高(たか)い. Точка в чтении (た.べる) отделяет часть, записываемую кандзи, от окуриганы; дефис помечает позицию приставки/суффикса."
            ),
            13.sp,
            popBody(),
            false,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(10.dp))
        VqRubyText(
            tr(
                "This is a guideline, not a strict law: there are common exceptions (手紙(てがみ) – both kun, 駅前(えきまえ) – mixed). When in doubt, check the word's reading in the dictionary.",
                "Это ориентир, а не строгий закон: есть частые исключения (手紙(てがみ) – оба куна, 駅前(えきまえ) – смешанное). Если сомневаешься – проверь чтение слова в словаре."
            ),
            13.sp,
            popIntro(),
            false,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
