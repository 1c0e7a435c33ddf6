package com.example.verbtrainer

import androidx.compose.ui.geometry.Offset

/** One finger stroke: points + per-point timestamps. */
data class InkStroke(val points: List<Offset>, val times: List<Long>)
