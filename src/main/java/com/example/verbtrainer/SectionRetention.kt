package com.example.verbtrainer

/** Удержание по разделу: n ответов, из них ok верных. */
data class SectionRetention(val section: String, val n: Int, val ok: Int)
