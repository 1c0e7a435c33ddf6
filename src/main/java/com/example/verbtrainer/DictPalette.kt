package com.example.verbtrainer

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/**
 * No field has a default, so a new color must be supplied at every construction site. As a data
 * class, it lets copy() replace single colors and compares palettes by value.
 */
internal data class DictPalette(
    val screenBg: Color,
    val cardBg: Color,
    val cardBorder: Color,
    val raisedSurface: Color,
    val inputBg: Color,
    val searchText: Color,
    val searchIcon: Color,
    val count: Color,
    val hint: Color,
    val legendBg: Color,
    val legendLabel: Color,
    val searchBorder: Color,
    val scheme: ColorScheme,
    val chromeScheme: ColorScheme,
    val cardScheme: ColorScheme,
    val cardText: Color,
    val cardText2: Color,
    val cardError: Color,
    val exampleBg: Color,
    val zebra: Color,
    val kanjiHl: Color,
    val ruTag: Color,
    val enTag: Color,
    val jpTag: Color,
    val popupBg: Color,
    val popupBorder: Color,
    val band: Color,
    val bandText: Color,
    val groupBorder: Color,
    val groupCurBorder: Color,
    val popupHeader: Color,
    val noteWarnBg: Color
)
