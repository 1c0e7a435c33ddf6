package com.example.verbtrainer

/**
 * Направление лексического вопроса. По‑японски отвечают только в RU_TO_JP.
 */
enum class LexDirection {
    JP_TO_RU, RU_TO_JP, AUDIO_TO_RU;
    /**
     * JP_TO_RU and AUDIO_TO_RU both expect the answer in Russian.
     */
    val answerInJp get() = this == RU_TO_JP
}
