package com.example.verbtrainer

/** Оценка одного касания против медианы. */
data class WriteScore(
    val dev: Float,      // среднее отклонение пути от медианы
    val cover: Float,    // какая доля медианы пройдена пальцем, 0..1
    val dStart: Float,   // где начали касание — к началу медианы
    val dEnd: Float,     // где закончили — к концу медианы
    val dirOk: Boolean,  // направление начало→конец
)
