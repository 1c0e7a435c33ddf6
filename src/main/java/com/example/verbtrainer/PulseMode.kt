/*
 * Three pulse styles, border, fill and opacity, with no behaviour attached.
 */
package com.example.verbtrainer

enum class PulseMode { BORDER, FILL, OPACITY }
