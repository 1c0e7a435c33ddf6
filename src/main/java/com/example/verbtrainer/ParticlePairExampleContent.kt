/*
 * Draws one contrast example for a particle pair. It shows the sentence with its translation in
 * the chosen language and the pair member that ex.which names, then the explanation below it.
 */
package com.example.verbtrainer

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ParticlePairExampleContent(
    private val vm: QuizViewModel,
    private val ex: ParticlePairExample,
    private val ru: Boolean,
    private val p: ParticlePair,
    private val text: Color,
) {
    /**
     * The explanation's line height grows from 17sp to 21.45sp whenever LocalShowFurigana is true.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // If which equals "a", p.a is passed on; any other value, "b" included, passes p.b.
        ParticleExample(vm, ex.jp, if (ru) ex.jpRu else ex.jpEn, if (ex.which == "a") p.a else p.b, false, compact = true)
        // Пояснение, почему здесь именно эта частица.
        VqRubyText(
            (if (ru) ex.whyRu else ex.whyEn), 13.sp, text, false, modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            compactLineHeight = if (LocalShowFurigana.current) 21.45.sp else 17.sp,
        )
    }
}
