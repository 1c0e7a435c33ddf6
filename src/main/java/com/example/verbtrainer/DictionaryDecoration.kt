package com.example.verbtrainer

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * Декор темы «Словарь»: задник [DictionarySakuraBackdrop] и приглушение плашек.
 * [DICT_CARD_ALPHA] — заливка плашек, [DICT_TEXT_PLATE_K] — доля под текстом.
 */

const val BACKDROP_IDLE_ANSWER_MS = 180000L
const val BACKDROP_IDLE_MS = 60000L
const val BACKDROP_IDLE_TICK_MS = 1000L
const val BACKDROP_PEEK_EXIT_MS = 800
const val BACKDROP_PEEK_MS = 420

const val DICT_CARD_ALPHA_DEF = 0.75f
const val DICT_CHROME_ALPHA_DEF = 0.7f
const val DICT_SAKURA_ALPHA_DARK_DEF = 0.2f
const val DICT_SAKURA_ALPHA_DEF = 0.4f
const val DICT_SEARCH_ALPHA_DEF = 0.85f

/** Включён ли декор «Словаря» на этом участке дерева. */
val LocalDictionaryDecoration: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

// Альфы читаются из [BackdropStore.tune] в момент вызова.

val DICT_CARD_ALPHA: Float get() = BackdropStore.tune.cardAlpha
val DICT_CHROME_ALPHA: Float get() = BackdropStore.tune.chromeAlpha
val DICT_SEARCH_ALPHA: Float get() = BackdropStore.tune.searchAlpha
/** Доля прозрачности карточки, которая остаётся у подложки под текстом. */
const val DICT_TEXT_PLATE_K = 0.35f
/**
 * Example: with cardAlpha 0.75, 1 − 0.25 × 0.35 = 0.9125. The plate under text stays more opaque
 * than the card itself.
 */
val DICT_TEXT_PLATE_ALPHA: Float get() = 1f - (1f - DICT_CARD_ALPHA) * DICT_TEXT_PLATE_K

/** Сила пейзажного положения: 1 при [pos] = 1, спадает до 0 на расстоянии 1. */
fun quizLandscapeStrength(pos: Float): Float {
    // Example: pos 1.5 or 0.5 gives 0.5, and pos ≤ 0 or ≥ 2 gives 0.
    return (1f - abs(pos - 1f)).coerceIn(0f, 1f)
}

/** Заливка плашки: с декором альфа умножается на [DICT_CARD_ALPHA], без него [color] как есть. */
@Composable
fun decorPlate(color: Color): Color =
    if (LocalDictionaryDecoration.current) color.copy(alpha = color.alpha * DICT_CARD_ALPHA) else color

/** Хром: с декором альфа умножается на [DICT_CHROME_ALPHA]. */
@Composable
fun decorChrome(color: Color): Color =
    if (LocalDictionaryDecoration.current) color.copy(alpha = color.alpha * DICT_CHROME_ALPHA) else color

/** Строка ввода: с декором альфа умножается на [DICT_SEARCH_ALPHA]. */
@Composable
fun decorInput(color: Color): Color =
    if (LocalDictionaryDecoration.current) color.copy(alpha = color.alpha * DICT_SEARCH_ALPHA) else color

/** Мягкая заливка под текстом; без декора — [Color.Transparent]. */
@Composable
fun decorTextPlate(color: Color): Color =
    if (LocalDictionaryDecoration.current) color.copy(alpha = color.alpha * DICT_TEXT_PLATE_ALPHA)
    else Color.Transparent

/** Фон контрола: с декором [paper] смешивается с [tint], без него — [tint] с долей альфы [alpha]. */
@Composable
fun decorControl(paper: Color, tint: Color, alpha: Float): Color =
    if (LocalDictionaryDecoration.current) lerp(paper, tint, alpha)
    else tint.copy(alpha = tint.alpha * alpha)

/** С декором — [paper], без него — прозрачный. */
@Composable
fun decorControl(paper: Color): Color =
    if (LocalDictionaryDecoration.current) paper else Color.Transparent

/**
 * Задник «Словаря». [alphaScale] множит анимированную альфу темы; при [revealK] > 0
 * поверх рисуется второй слой с альфой [revealK].
 */
@Composable
fun DictionarySakuraBackdrop(modifier: Modifier = Modifier, alphaScale: Float = 1f, revealK: Float = 0f) {
    val dark = LocalAppTheme.current == AppTheme.DARK
    val tune = BackdropStore.tune
    // Animating the target alpha makes a theme switch fade the backdrop instead of jumping.
    val animatedAlpha by animateFloatAsState(if (dark) tune.alphaDark else tune.alphaLight, label = "backdrop")
    val alpha = animatedAlpha * alphaScale
    BackdropLayer(dark, alpha, modifier)
    // The second layer uses revealK directly as its alpha. It ignores alphaScale and the theme
    // alpha.
    if (revealK > 0f) BackdropLayer(peekShowsDarkBackdrop(dark), revealK, modifier)
}

const val BACKDROP_QUIZ_TAB = 1

/** Один слой задника: выбранный букет из [BackdropStore], иначе встроенная картинка. */
@Composable
private fun BackdropLayer(dark: Boolean, alpha: Float, modifier: Modifier) {
    val ctx = LocalContext.current
    // Выбранный букет; тема и ширина экрана — ключи декодирования.
    val backdropId = BackdropStore.currentId
    // Декодируем вне UI-потока; пока не готово, ничего не рисуем.
    val density = LocalDensity.current
    // Screen width in pixels is used as the decode size, so a rotation or density change triggers
    // a new decode.
    val screenPx = with(density) {
        LocalConfiguration.current.screenWidthDp.dp.roundToPx()
    }
    // The state holds (ready, bitmap). The producer restarts when the bouquet id, theme or screen
    // width changes, because the decode depends on all three.
    val (ready, recovered) = produceState<Pair<Boolean, ImageBitmap?>>(false to null,
        backdropId, dark, screenPx
    ) {
        // With no bouquet selected nothing is decoded. The state becomes ready with a null bitmap,
        // so the built-in image is used.
        value = if (backdropId == null) true to null else
            true to withContext(Dispatchers.IO) { BackdropStore.decode(ctx, backdropId, dark, screenPx) }
    }.value
    // Until the first result arrives neither branch matches and nothing is drawn. A failed decode
    // also reaches the ready branch.
    when {
        // Свой букет.
        recovered != null -> Image(recovered, null, modifier, contentScale = ContentScale.Crop, alpha = alpha)
        // Букета нет или он не декодировался — встроенная картинка под тему.
        ready -> Image(
            painterResource(if (dark) R.drawable.dictionary_sakura_dark else R.drawable.dictionary_sakura),
            null,
            modifier,
            contentScale = ContentScale.Crop,
            alpha = alpha,
        )
    }
}

/** Тёмный ли задник у второго слоя; пока совпадает с темой. */
fun peekShowsDarkBackdrop(themeDark: Boolean): Boolean = themeDark

/**
 * Маска-затухание краёв прокрутки через [BlendMode.DstIn] на offscreen-слое
 * ([CompositingStrategy.Offscreen]).
 *
 * [horizontal] — края слева/справа вместо верха/низа. [startFadeDelay] — прозрачный
 * отступ перед началом затухания у верхнего края.
 */
fun Modifier.dictionaryScrollFade(
    startVisible: Boolean, endVisible: Boolean,
    horizontal: Boolean = false, startFadeHeight: Dp = 18.dp, startFadeDelay: Dp = 0.dp,
): Modifier {
    // With neither edge faded, no offscreen layer is allocated and the modifier is returned
    // unchanged.
    if (!(startVisible || endVisible)) return this
    // The offscreen layer is required for BlendMode.DstIn: the masks then cut alpha only from this
    // node's own content, not from the backdrop already drawn behind it.
    return graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }.drawWithCache {
        val span = if (horizontal) size.width else size.height
        // Both fades are capped at the span, so on a view shorter than the fade endStart stays at
        // or above zero.
        val fadePx = (if (horizontal) 24.dp else startFadeHeight).toPx().coerceAtMost(span)
        val endPx = (if (horizontal) 30.dp else 18.dp).toPx().coerceAtMost(span)
        val endStart = span - endPx
        // Отступ как доля высоты затухания.
        val delayFrac = (startFadeDelay.toPx() / fadePx.coerceAtLeast(1f)).coerceIn(0f, 1f)
        val fadeStartH = if (horizontal)
            Brush.horizontalGradient(listOf(Color.Transparent, Color.Black), endX = fadePx)
        else if (delayFrac == 0f) Brush.verticalGradient(listOf(Color.Transparent, Color.Black), endY = fadePx)
        else Brush.verticalGradient(
            0f to Color.Transparent, delayFrac to Color.Transparent, 1f to Color.Black, endY = fadePx,
        )
        val fadeEndB = if (horizontal)
            Brush.horizontalGradient(listOf(Color.Black, Color.Transparent), startX = endStart, endX = span)
        else Brush.verticalGradient(listOf(Color.Black, Color.Transparent), startY = endStart, endY = span)
        onDrawWithContent {
            drawContent()
            if (startVisible && fadePx > 0f) drawRect(
                fadeStartH, size = if (horizontal) Size(fadePx, size.height) else Size(size.width, fadePx), blendMode = BlendMode.DstIn,
            )
            if (endVisible && endPx > 0f) drawRect(
                fadeEndB, topLeft = if (horizontal) Offset(endStart, 0f) else Offset(0f, endStart),
                size = if (horizontal) Size(endPx, size.height) else Size(size.width, endPx), blendMode = BlendMode.DstIn,
            )
        }
    }
}

/**
 * Затухание краёв списка цветом [color]: полоса 18 dp сверху, пока список прокручен вниз, и снизу,
 * пока ниже есть элементы.
 */
fun Modifier.lazyEdgeFade(state: LazyListState, color: Color): Modifier = drawWithContent {
    drawContent()
    val fadePx = 18.dp.toPx().coerceAtMost(size.height)
    if (state.canScrollBackward) drawRect(
        Brush.verticalGradient(listOf(color, color.copy(alpha = 0f)), endY = fadePx),
        size = Size(size.width, fadePx),
    )
    if (state.canScrollForward) drawRect(
        Brush.verticalGradient(listOf(color.copy(alpha = 0f), color), startY = size.height - fadePx, endY = size.height),
        topLeft = Offset(0f, size.height - fadePx),
        size = Size(size.width, fadePx),
    )
}

/** С декором — маска [dictionaryScrollFade], без него — [lazyEdgeFade] с цветом [fade]. */
@Composable
fun Modifier.decorListFade(state: LazyListState, fade: Color): Modifier =
    if (LocalDictionaryDecoration.current)
        /**
         * When the list fits on screen, both flags are false and no mask is applied.
         */
        dictionaryScrollFade(state.canScrollBackward, state.canScrollForward)
    else lazyEdgeFade(state, fade)
