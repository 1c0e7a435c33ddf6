package com.example.verbtrainer

/** Уровень речи: обычный / уважительный (尊敬語) / скромный (謙譲語) / вежливый (丁寧語). */
enum class KeigoLevel { PLAIN, SONKEI, KENJOU, TEINEI }
