/*
 * Renders the pair example at idx inside a ParticleGroupBlock and passes the pair, language flag
 * and text colour through to ParticlePairExampleContent.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ParticlePairItemContent(
    private val items: List<ParticlePairExample>,
    private val vm: QuizViewModel,
    private val ru: Boolean,
    private val p: ParticlePair,
    private val text: Color,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // idx must lie within items, or the lookup throws.
        val ex = items[idx]
        ParticleGroupBlock(content = { ParticlePairExampleContent(vm, ex, ru, p, text)(this) })
    }
}
