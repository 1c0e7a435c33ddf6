/*
 * Defines two fixed colour sets for the dictionary screens, one light and one dark, and maps the
 * app theme to them through dictPalette, which returns null for any theme but LIGHT and DARK. Each
 * palette is built on a private Material ColorScheme of matching brightness. Its scheme and
 * cardScheme fields are that same object, while chromeScheme is a copy whose surface is set to the
 * palette's screenBg. Many single colours repeat scheme values (light cardText and onSurface are
 * both 0xFF241026), so changing one usually means changing the other too.
 */
package com.example.verbtrainer

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Holds all colours a dictionary screen reads: plain colours for single elements plus three
 * ColorSchemes. Being a data class, two palettes are equal when every field is equal.
 */
data class DictPalette(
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

/**
 * Palette of the dictionary themes: LIGHT and DARK (SYSTEM and CLASSIC reach the screens as one of
 * them). Any other theme gives null, and the screens then use the Material colour scheme.
 */
fun dictPalette(theme: AppTheme): DictPalette? = when (theme) {
    AppTheme.LIGHT -> DictLightPalette
    AppTheme.DARK -> DictDarkPalette
    else -> null
}

/**
 * Sets only the roles listed here. Every other role keeps the lightColorScheme default, so screens
 * reading, say, tertiary get stock Material colours rather than this purple family.
 */
private val DictLightScheme = lightColorScheme(
    primary = Color(0xFF6A1B9A),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFF6E9F9),
    onPrimaryContainer = Color(0xFF5E2A75),
    secondary = Color(0xFF8E5BA6),
    background = Color(0xFFFAF7FC),
    onBackground = Color(0xFF241026),
    surface = Color.White,
    onSurface = Color(0xFF241026),
    surfaceVariant = Color(0xFFF6EEFA),
    onSurfaceVariant = Color(0xFF6E5C76),
    outline = Color(0xFFD9C9DE),
    outlineVariant = Color(0xFFECE0F1),
    error = Color(0xFF8B1A3A),
)

/**
 * Mirrors the light scheme role for role, and likewise leaves all unlisted roles at
 * darkColorScheme defaults.
 */
private val DictDarkScheme = darkColorScheme(
    primary = Color(0xFFC48BE0),
    onPrimary = Color(0xFF1C1B22),
    primaryContainer = Color(0xFF3A2A44),
    onPrimaryContainer = Color(0xFFD7B8E6),
    secondary = Color(0xFFD7B8E6),
    background = Color(0xFF121216),
    onBackground = Color(0xFFECEAF2),
    surface = Color(0xFF1C1B22),
    onSurface = Color(0xFFECEAF2),
    surfaceVariant = Color(0xFF26242E),
    onSurfaceVariant = Color(0xFFB6B4B0),
    outline = Color(0xFF3A3744),
    outlineVariant = Color(0xFF2E2C36),
    error = Color(0xFFE0796F),
)

/**
 * Reads DictLightScheme, so it must stay below that declaration. Top-level properties in a file
 * are initialised in textual order, and moving this above would let it see an uninitialised
 * scheme.
 */
private val DictLightPalette = DictPalette(
    screenBg = Color(0xFFFAF7FC),
    cardBg = Color.White,
    cardBorder = Color(0xFFECE0F1),
    raisedSurface = Color(0xFFF6E9F9),
    inputBg = Color.White,
    searchText = Color(0xFF241026),
    searchIcon = Color(0xFF8E7A96),
    count = Color(0xFF9E9E9E),
    hint = Color(0xFF9E9E9E),
    legendBg = Color.White,
    legendLabel = Color(0xFF6E5C76),
    searchBorder = Color(0xFFD9C9DE),
    scheme = DictLightScheme,
    chromeScheme = DictLightScheme.copy(surface = Color(0xFFFAF7FC)),
    cardScheme = DictLightScheme,
    cardText = Color(0xFF241026),
    cardText2 = Color(0xFF6E5C76),
    cardError = Color(0xFF8B1A3A),
    exampleBg = Color(0xFFFBF8FD),
    zebra = Color(0xFFFBF8FD),
    kanjiHl = Color(0xFFF6E9F9),
    ruTag = Color(0xFF3B6FB6),
    enTag = Color(0xFF3B8F4E),
    jpTag = Color(0xFFB3492E),
    popupBg = Color.White,
    popupBorder = Color(0xFFF5F4ED),
    band = Color(0xFFF6EEFA),
    bandText = Color(0xFF5E2A75),
    groupBorder = Color(0xFFECE0F1),
    groupCurBorder = Color(0xFF6A1B9A),
    popupHeader = Color(0xFF9A8FA6),
    noteWarnBg = Color(0xFFFBF1E6)
)

/**
 * Dark counterpart, built the same way from DictDarkScheme. popupHeader is the one field with the
 * same value as the light palette. In both palettes count and hint share a colour.
 */
private val DictDarkPalette = DictPalette(
    screenBg = Color(0xFF121216),
    cardBg = Color(0xFF1C1B22),
    cardBorder = Color(0xFF2E2C36),
    raisedSurface = Color(0xFF26242E),
    inputBg = Color(0xFF1C1B22),
    searchText = Color(0xFFECEAF2),
    searchIcon = Color(0xFF9C98A6),
    count = Color(0xFF8A8794),
    hint = Color(0xFF8A8794),
    legendBg = Color(0xFF1C1B22),
    legendLabel = Color(0xFFB6B4B0),
    searchBorder = Color(0xFF3A3744),
    scheme = DictDarkScheme,
    chromeScheme = DictDarkScheme.copy(surface = Color(0xFF121216)),
    cardScheme = DictDarkScheme,
    cardText = Color(0xFFECEAF2),
    cardText2 = Color(0xFFB6B4B0),
    cardError = Color(0xFFE0796F),
    exampleBg = Color(0xFF22212A),
    zebra = Color(0xFF201F27),
    kanjiHl = Color(0xFF3A2A44),
    ruTag = Color(0xFF7FA8E0),
    enTag = Color(0xFF6CC080),
    jpTag = Color(0xFFE0796F),
    popupBg = Color(0xFF1C1B22),
    popupBorder = Color(0xFF2E2C36),
    band = Color(0xFF2A2232),
    bandText = Color(0xFFD7B8E6),
    groupBorder = Color(0xFF34303C),
    groupCurBorder = Color(0xFFC48BE0),
    popupHeader = Color(0xFF9A8FA6),
    noteWarnBg = Color(0xFF33291C)
)
