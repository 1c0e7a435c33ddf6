package com.example.verbtrainer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp

private val metalWords = listOf(
    MetalWord(IntRect(70, 229, 468, 402), IntRect(64, 225, 470, 405)),
    MetalWord(IntRect(552, 229, 1006, 402), IntRect(550, 226, 1011, 404)),
    MetalWord(IntRect(1100, 233, 1472, 404), IntRect(1103, 230, 1483, 408)),
    MetalWord(IntRect(66, 623, 493, 790), IntRect(59, 597, 498, 770)),
    MetalWord(IntRect(584, 621, 981, 796), IntRect(583, 597, 993, 776)),
    MetalWord(IntRect(1082, 620, 1473, 792), IntRect(1085, 597, 1477, 772)),
)

private const val STYLE_E_DUE_MAX = 100f
const val STYLE_E_DUE_RATIO = 0.62f

private val STYLE_E_DUE_GREEN = Color(0xFF43A047)
private val STYLE_E_DUE_YELLOW = Color(0xFFFBC02D)
private val STYLE_E_DUE_RED = Color(0xFFE53935)
private val STYLE_E_DUE_STRIPE = 2.dp

/**
 * Однострочное меню стиля E: лейблы на фоне легенды словаря (или поверхности темы),
 * прозрачность фона задаётся backgroundAlpha; под меню — тонкий разделитель.
 */
@Composable
fun StyleEMenuBar(
    selected: Int,
    pagePosition: Float,
    onSelect: (Int) -> Unit,
    labels: List<String>,
    dotAt: Int,
    dotColor: Color,
    backgroundAlpha: Float,
) {
    val appTheme = LocalAppTheme.current
    val dark = appTheme == AppTheme.DARK
    val palette = dictPalette(appTheme)
    // Themes without a dictionary palette fall back to the theme surface colour.
    val barBg = palette?.legendBg ?: MaterialTheme.colorScheme.surface
    // Only the dark theme takes its accent and inactive colours from LocalMenuStyle; other themes
    // always use these fixed colours.
    val accent = if (dark) LocalMenuStyle.current.accent else Color(0xFFEF2929)
    val inactive = if (dark) LocalMenuStyle.current.textSecondary else Color(0xFF757472)
    // Для русского языка в меню два пункта, для остальных — пять.
    val count = if (LocalStrings.current.lang == AppLanguage.RU) 2 else 5
    val katakanaSilver = ImageBitmap.imageResource(id = R.drawable.menu_katakana_silver)
    val katakanaGold = ImageBitmap.imageResource(id = R.drawable.menu_katakana_gold)
    // The palette's own alpha is scaled rather than replaced, so a background at 0.8 alpha with
    // backgroundAlpha 0.5 is drawn at 0.4.
    Surface(color = barBg.copy(alpha = barBg.alpha * backgroundAlpha)) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Padding sits before the content measures, so maxWidth inside is the bar width minus
            // 20dp, e.g. 360dp gives 340dp.
            BoxWithConstraints(Modifier.fillMaxWidth().padding(horizontal = 10.dp)) {
                styleEMenuBarBoxContent(labels, count, selected, pagePosition, inactive, accent, onSelect, katakanaSilver, katakanaGold, dotAt, dotColor)
            }
            // The divider sits inside the Surface, so it is drawn over the same scaled background.
            HorizontalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f))
        }
    }
}
