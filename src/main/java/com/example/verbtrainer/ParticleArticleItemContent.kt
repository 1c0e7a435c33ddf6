/*
 * Renders one numbered block in a lazy list of a particle's functions. invoke reads the function
 * at idx, chooses its badge and then wraps ParticleArticleGroupContent for that function in a
 * ParticleGroupBlock titled with the number and badge.
 */
package com.example.verbtrainer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Пронумерованный блок на каждую функцию частицы; у は первые две подписаны
// «тема» и «противопоставление», остальные — «употребление».
class ParticleArticleItemContent(
    private val items: List<ParticleFunction>,
    private val entry: ParticleEntry,
    private val ru: Boolean,
    private val text: Color,
    private val vm: QuizViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        // idx comes from the lazy list and must be a valid index into items.
        val funcIt = items[idx]
        val badge = if (entry.p == "は" && idx < 2) {
            if (idx == 0) tr("Topic", "Тема высказывания") else tr("Contrast", "Противопоставление")
        } else tr("Usage", "Употребление")
        // Numbering starts at one and is padded to two digits, so idx 0 gives "01 · " plus the
        // badge and idx 11 gives "12"; from idx 99 on, the number has three digits and is not cut.
        ParticleGroupBlock(
            title = (idx + 1).toString().padStart(2, '0') + " · " + badge,
            content = { ParticleArticleGroupContent(ru, funcIt, text, vm, entry)(this) },
        )
    }
}
