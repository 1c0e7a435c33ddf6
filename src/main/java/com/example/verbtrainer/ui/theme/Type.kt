package com.example.verbtrainer.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import com.example.verbtrainer.FontWeights
import com.example.verbtrainer.R

/**
 * Noto Sans JP with the four user weights: text asking for Normal, Medium, SemiBold or Bold is
 * drawn at the given 'wght' value of the variable font.
 */
fun notoFamily(normal: Int, medium: Int, semiBold: Int, bold: Int): FontFamily = FontFamily(
    notoFont(FontWeight.Normal, normal),
    notoFont(FontWeight.Medium, medium),
    notoFont(FontWeight.SemiBold, semiBold),
    notoFont(FontWeight.Bold, bold),
)

/** Noto Sans JP drawn at one 'wght' value, whatever weight the text asks for. */
fun notoJpAt(weight: Int): FontFamily = FontFamily(notoFont(FontWeight(weight), weight))

@OptIn(ExperimentalTextApi::class)
private fun notoFont(slot: FontWeight, wght: Int) = Font(
    R.font.noto_sans_jp,
    weight = slot,
    variationSettings = FontVariation.Settings(FontVariation.weight(wght)),
)

/** Material 3 type scale with every style set in [family]. */
fun notoTypography(family: FontFamily): Typography {
    val base = Typography()
    return Typography(
        displayLarge = base.displayLarge.copy(fontFamily = family),
        displayMedium = base.displayMedium.copy(fontFamily = family),
        displaySmall = base.displaySmall.copy(fontFamily = family),
        headlineLarge = base.headlineLarge.copy(fontFamily = family),
        headlineMedium = base.headlineMedium.copy(fontFamily = family),
        headlineSmall = base.headlineSmall.copy(fontFamily = family),
        titleLarge = base.titleLarge.copy(fontFamily = family),
        titleMedium = base.titleMedium.copy(fontFamily = family),
        titleSmall = base.titleSmall.copy(fontFamily = family),
        bodyLarge = base.bodyLarge.copy(fontFamily = family),
        bodyMedium = base.bodyMedium.copy(fontFamily = family),
        bodySmall = base.bodySmall.copy(fontFamily = family),
        labelLarge = base.labelLarge.copy(fontFamily = family),
        labelMedium = base.labelMedium.copy(fontFamily = family),
        labelSmall = base.labelSmall.copy(fontFamily = family),
    )
}

/** Type scale of [VerbTrainerTheme]: Noto Sans JP at the default weights. */
val Typography: Typography = FontWeights().let { notoTypography(notoFamily(it.normal, it.medium, it.semiBold, it.bold)) }
