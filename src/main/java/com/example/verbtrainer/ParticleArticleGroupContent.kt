/*
 * Draws the body of one particle function group: first the function's description as ruby text in
 * the language ru picks, then, only when the function has a Japanese example, that example in
 * kana-only form.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ParticleArticleGroupContent(
    private val ru: Boolean,
    private val function: ParticleFunction,
    private val text: Color,
    private val vm: QuizViewModel,
    private val entry: ParticleEntry
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val showFurigana = LocalShowFurigana.current
        VqRubyText(
            if (ru) function.ru else function.en,
            13.sp,
            text,
            false,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            compactLineHeight = if (showFurigana) 21.449999f.sp else 17.sp
        )
        // A blank example string skips the example row entirely.
        if (function.jp.isNotBlank()) {
            ParticleExample(vm, function.jp, if (ru) function.jpRu else function.jpEn, entry.p, false, kanaOnly = true)
        }
    }
}
