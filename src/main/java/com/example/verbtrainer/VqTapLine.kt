/*
 * Holds one line as its tap tokens plus a separate plain-text string.
 */
package com.example.verbtrainer

internal class VqTapLine(val tokens: List<VqTapTok>, val plain: String)
