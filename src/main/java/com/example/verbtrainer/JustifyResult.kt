package com.example.verbtrainer

/** Justified paragraph: laid-out lines + overflow flag. */
internal class JustifyResult(val lines: List<JustifiedLine>, val overfull: Boolean)
