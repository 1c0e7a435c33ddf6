/*
 * Holds parallel lists of ids and their widths for one layout.
 */
package com.example.verbtrainer

data class StyleEPosLayout(
    val ids: List<String>,
    val widths: List<Float>
)
