package com.example.verbtrainer

import androidx.compose.runtime.Composable

/**
 * Строка озвучки: проговаривает свой [plan] через JapaneseTts под своим [tag]
 * и отдаёт подсветку проговариваемого.
 */
class SpeechLine(
    val plan: List<SpeechChunk>,
    val tag: String
) {
    /** Эта ли это линия сейчас говорит. */
    val speaking: Boolean get() = JapaneseTts.speaking && JapaneseTts.speakingTag == tag

    /** То, что подсвечивать в этой линии. */
    val karaoke: JpSelection?
        @Composable get() = karaokeSelectionFor(plan, tag)

    /**
     * stop() is called only while this tag is the one speaking; otherwise the whole plan is spoken
     * under this tag.
     */
    fun toggle() {
        // плей/стоп
        if (speaking) JapaneseTts.stop()
        else JapaneseTts.speakAll(plan.map { it.text }, tag)
    }
}
