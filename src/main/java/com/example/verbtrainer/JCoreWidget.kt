/*
 * Draws a home-screen widget that shows one word with its reading and translation over a
 * background picture or a translucent palette colour, with a coloured level stripe at the left.
 * provideGlance first fills in any missing per-instance state (the word and the slideshow start
 * time). It then reads the app theme and the picture pool size once, and composes the UI from the
 * instance's current Preferences. WideLayout reads the same Preferences for the source, count,
 * level chips, word block and next button. Tapping the body starts MainActivity; every other tap
 * target runs a callback action class.
 */
package com.example.verbtrainer

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.glance.action.actionParametersOf
import androidx.glance.layout.Column
import androidx.glance.text.FontWeight
import androidx.glance.text.TextAlign
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import kotlinx.coroutines.flow.first

/**
 * Домашний виджет тренажёра: слово с цветной полоской уровня на фоне-картине.
 * Тап по телу открывает приложение; кнопки в углу — смена темы и цикл
 * прозрачности фона. Состояние хранится per-instance в Preferences.
 */
class JCoreWidget : GlanceAppWidget() {
    /**
     * Single mode composes one layout for the widget, so the layout does not switch variants when
     * the widget is resized.
     */
    override val sizeMode = SizeMode.Single

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The snapshot taken here only decides whether a write is needed, so an instance that
        // already has both keys is not rewritten on every render.
        val prefs0 = getAppWidgetState(context, PreferencesGlanceStateDefinition, id)
        // nowMs is captured once, so the seeded ART_STARTED value and the fallback passed to
        // indexAt below use the same instant.
        val nowMs = System.currentTimeMillis()
        // первый запуск / только что поставленный инстанс — слово и старт слайдшоу
        if (prefs0[WidgetKeys.WORD] == null || prefs0[WidgetKeys.ART_STARTED] == null) {
            // Each key is checked again on the live mutable prefs, so a value written between the
            // snapshot and this update is kept and not overwritten.
            updateAppWidgetState(context, id) { p ->
                if (p[WidgetKeys.WORD] == null) WidgetWordRepo.pickInto(context, p)
                if (p[WidgetKeys.ART_STARTED] == null) p[WidgetKeys.ART_STARTED] = nowMs
            }
        }
        // тема по умолчанию, если в состоянии инстанса своя не задана
        val notifyDark = widgetIsDark(context)
        // The pool size is read once here, outside composition, and every picture index is reduced
        // against it.
        val poolSize = WidgetBackdrop.poolSize(context)
        provideContent {
            // Reading currentState makes the content recompose whenever a callback updates this
            // instance's Preferences.
            val state = currentState<Preferences>()
            // A per-instance DARK value, set by the theme toggle, takes priority over the app
            // theme.
            val dark = state[WidgetKeys.DARK] ?: notifyDark
            val pal = WPal(dark)
            val level = state[WidgetKeys.LEVEL].orEmpty()
            // Missing alpha defaults to 80 percent, and stored values are clamped first: 130
            // becomes 100, giving alpha 1.0, and 80 gives 0.8.
            val alphaPct = (state[WidgetKeys.ALPHA] ?: 80).coerceIn(0, 100)
            val alpha = alphaPct / 100f
            // фон = картина из пула, номер зависит от времени и общей стартовой
            // точки; ключи — индекс/тема/прозрачность
            val artNum = WidgetBackdrop.indexAt(
                System.currentTimeMillis(),
                state[WidgetKeys.ART_STARTED] ?: nowMs, poolSize)
            // The three keys restart the producer when any of them changes; artNum is computed
            // only during composition, so the picture only advances when a recomposition happens.
            val bg by produceState<Bitmap?>(
                null, artNum, dark, alphaPct) {
                // при смене ключей сначала сброс в null: пока картина грузится,
                // виден цветной фон
                value = null
                // If load returns null, bg stays null and the palette colour fallback below
                // remains visible.
                value = WidgetBackdrop.load(context, artNum, dark, alphaPct)
            }
            Box(modifier = GlanceModifier.fillMaxSize().padding(0.dp)) {
                // bg is a delegated property and cannot be smart-cast, so it is copied into a
                // local val for the null check inside the lambda.
                val bitmap = bg
                // Without a bitmap, the body colour is pal.bg at the chosen alpha, so alphaPct 0
                // makes the body fully transparent.
                Box(
                    modifier = GlanceModifier.fillMaxSize()
                        .let { m ->
                            if (bitmap != null) m.background(ImageProvider(bitmap), contentScale = ContentScale.Crop)
                            else m.background(ColorProvider(pal.bg.copy(alpha = alpha)))
                        }
                        // закругление тела через appwidget-расширение
                        .cornerRadius(8.dp)
                        // тап по телу открывает приложение
                        .clickable(actionStartActivity<MainActivity>()),
                ) {
                    // цветная полоска уровня у левого края
                    Image(provider = ImageProvider(R.drawable.widget_level_fade), contentDescription = null,
                        modifier = GlanceModifier.width(10.dp).fillMaxHeight(),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(ColorProvider(levelStripeColor(level, dark))))
                    // полноэкранный центр — WideLayout
                    Box(modifier = GlanceModifier.fillMaxSize()) {
                        // The same alpha is passed down so that text outlines use the same
                        // translucent background colour as the body.
                        WideLayout(state, pal, alpha)
                    }
                    // в правом верхнем углу — переключатель темы и цикл
                    // прозрачности фона
                    Box(modifier = GlanceModifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
                        // The buttons are laid out left to right as theme toggle, then alpha
                        // cycle, then a fixed spacer.
                        Row {
                        Box(
                            modifier = GlanceModifier.size(20.dp)
                                .clickable(actionRunCallback<WidgetToggleThemeAction>()),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The glyph uses the secondary text colour, so it follows the resolved
                            // theme.
                            Text("◐", style = TextStyle(color = ColorProvider(pal.text2), fontSize = 10.sp))
                        }
                        // цикл прозрачности фона
                        Box(
                            modifier = GlanceModifier.size(20.dp)
                                .clickable(actionRunCallback<WidgetCycleAlphaAction>()),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("▒", style = TextStyle(color = ColorProvider(pal.text2), fontSize = 10.sp))
                        }
                        // The trailing 14dp spacer keeps both buttons away from the right edge.
                        Spacer(GlanceModifier.width(14.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * The order of this list sets the order of the level chips, from N5 at the left to N1 at the
 * right.
 */
internal val JLPT_LEVELS = listOf("N5", "N4", "N3", "N2", "N1")

// ── Palette ────────────────────────────────────────────────────────────────

internal val Washi     = Color(0xFFF7F1E6)
internal val Sumi      = Color(0xFF2A241C)
internal val Sumi2     = Color(0xFF7C7060)
internal val Vermilion = Color(0xFFCE3B30)

// Levels are stored as a comma separated string; blank entries are dropped.
private fun selectedLevels(prefs: Preferences): List<String> =
    (prefs[WidgetKeys.LEVELS] ?: "").split(",").filter { it.isNotBlank() }

/**
 * N1, N2, N3 and N5 keep one colour in both themes. N4 and any other value, including the empty
 * string for a missing level, change with dark.
 */
internal fun levelStripeColor(level: String, dark: Boolean): Color = when (level) {
    "N1" -> Color(0xFF8E24AA)
    "N2" -> Color(0xFFC2367A)
    "N3" -> Color(0xFFC77A12)
    "N4" -> if (dark) Color(0xFF2E7DD1) else Color(0xFF2196F3)
    "N5" -> Color(0xFF2E9E5B)
    else -> if (dark) Color(0xFF9AA0A6) else Color(0xFF6B6B72)
}

// Reads the app theme from the settings DataStore; a read failure falls back
// to the default theme.
internal suspend fun widgetIsDark(context: Context): Boolean {
    // first() takes the current settings snapshot and stops collecting; a failed read leaves theme
    // null.
    val theme = try {
        context.settingsDataStore.data.first()[SettingsKeys.THEME]
    } catch (_: Exception) { null }

    // Any theme other than DARK or SYSTEM gives the light look.
    return when (AppTheme.fromCode(theme)) {
        AppTheme.DARK -> true
        // SYSTEM follows the night-mode bits of the configuration of the context passed in.
        AppTheme.SYSTEM ->
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES
        else -> false
    }
}

/**
 * Any source other than fav, learned or random, including the default "review", gets the "to
 * study" label.
 */
private fun srcLabel(src: String, isRu: Boolean): String = when (src) {
    "fav" -> if (isRu) "Избранные" else "Favorites"
    "learned" -> if (isRu) "✓ Выученные" else "✓ Learned"
    "random" -> if (isRu) "⚄ Случайное" else "⚄ Random"
    else -> if (isRu) "⟳ Для изучения" else "⟳ To study"
}

/**
 * Random mode ignores wordsCount and always shows the whole-base label; for example, review with
 * 12 gives "12 to review".
 */
private fun countLabel(src: String, wordsCount: Int, isRu: Boolean): String = when (src) {
    "random" -> if (isRu) "Вся база" else "whole base"
    "review" -> if (isRu) "$wordsCount на повтор" else "$wordsCount to review"
    else -> if (isRu) "$wordsCount слов" else "$wordsCount words"
}

// ── Layout ─────────────────────────────────────────────────────────────────

@Composable
internal fun WideLayout(
    preferences: Preferences,
    pal: WPal,
    backgroundAlpha: Float,
) {
    // When a key is missing, the defaults are Russian text, the "review" source, empty strings and
    // a count of 0.
    val isRu = preferences[WidgetKeys.RU] ?: true
    val src = preferences[WidgetKeys.SRC] ?: "review"
    val word = preferences[WidgetKeys.WORD].orEmpty()
    val reading = preferences[WidgetKeys.READING].orEmpty()
    val translation = preferences[WidgetKeys.TR].orEmpty()
    val wordsCount = preferences[WidgetKeys.COUNT] ?: 0

    // The row splits into a weighted content column and a fixed 48dp next button at the right.
    Row(
        modifier = GlanceModifier.fillMaxSize(),
    ) {
        // defaultWeight gives the column all width left over after the 48dp button; the 18dp start
        // padding keeps the text clear of the 10dp level stripe.
        Column(
            modifier = GlanceModifier
                .defaultWeight()
                .fillMaxHeight()
                .padding(start = 18.dp, top = 3.dp, bottom = 5.dp),
        ) {
            Row(
                GlanceModifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the source label runs WidgetCycleSourceAction; the label is limited to
                // one line so the header row keeps its 20dp height.
                Box(
                    modifier = GlanceModifier
                        .height(20.dp)
                        .clickable(actionRunCallback<WidgetCycleSourceAction>()),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        srcLabel(src, isRu),
                        maxLines = 1,
                        style = TextStyle(
                            color = ColorProvider(pal.accent),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }
                Spacer(GlanceModifier.width(8.dp))
                // In random mode the count label resets the selected levels.
                val countModifier = GlanceModifier.height(20.dp)
                // Outside random mode the count box has no click handler, so tapping it does
                // nothing.
                Box(
                    modifier = if (src == "random")
                        countModifier.clickable(actionRunCallback<WidgetResetLevelsAction>())
                    else
                        countModifier,
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        countLabel(src, wordsCount, isRu),
                        maxLines = 1,
                        style = TextStyle(
                            color = ColorProvider(pal.text2),
                            fontSize = 10.sp,
                        ),
                    )
                }
                // Level chips are shown only in random mode, the only mode whose count label also
                // resets the levels.
                if (src == "random") {
                    // Blank entries are dropped, so "N5,,N3" gives [N5, N3].
                    val levels = selectedLevels(preferences)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        for (level in JLPT_LEVELS) {
                            // Membership is an exact string match against the JLPT_LEVELS entries.
                            val active = level in levels
                            // Each chip passes its own level as the LEVEL parameter, so one
                            // callback class handles all five chips.
                            Box(
                                modifier = GlanceModifier
                                    .width(22.dp)
                                    .height(20.dp)
                                    .clickable(
                                        actionRunCallback<WidgetToggleLevelAction>(
                                            actionParametersOf(
                                                WidgetToggleLevelAction.LEVEL to level,
                                            )
                                        )
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Active chips are drawn bold in their stripe colour; inactive
                                // chips use the secondary text colour.
                                WidgetTextOutline(
                                    text = level,
                                    foreground = if (active) levelStripeColor(level, pal.dark) else pal.text2,
                                    outline = pal.bg.copy(alpha = backgroundAlpha),
                                    fontSizeSp = 10f,
                                    bold = active,
                                    wrapWidth = true,
                                    modifier = GlanceModifier,
                                )
                            }
                        }
                    }
                }
            }

            // With no word, the whole remaining area shows an empty-list hint and runs
            // WidgetOpenWordAction when tapped.
            if (word.isBlank()) {
                Box(
                    modifier = GlanceModifier
                        .fillMaxWidth()
                        .defaultWeight()
                        .clickable(actionRunCallback<WidgetOpenWordAction>()),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        if (isRu) "Список пуст – добавьте слова долгим тапом в избранном"
                        else "List is empty – long-tap words in favorites to add",
                        maxLines = 2,
                        style = TextStyle(
                            color = ColorProvider(pal.text2),
                            fontSize = 11.sp,
                            textAlign = TextAlign.Center,
                        ),
                    )
                }
            } else {
                Column(
                    modifier = GlanceModifier
                        .fillMaxWidth()
                        .defaultWeight(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        GlanceModifier.fillMaxWidth().height(44.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The font size steps down with the character count: "食べる" (3) gives 34sp,
                        // "勉強する" (4) gives 30sp and a 6-character word gives 25sp; length counts
                        // UTF-16 units.
                        val kanjiSize = if (word.length <= 3) 34f else if (word.length <= 5) 30f else 25f
                        // Only the word itself runs WidgetOpenWordAction, so taps on the reading
                        // or the translation do not open the word.
                        WidgetTextOutline(
                            text = word,
                            foreground = pal.text,
                            outline = pal.bg.copy(alpha = backgroundAlpha),
                            fontSizeSp = kanjiSize,
                            bold = true,
                            wrapWidth = true,
                            modifier = GlanceModifier.clickable(actionRunCallback<WidgetOpenWordAction>()),
                        )

                        // The reading takes the remaining row width through defaultWeight and is
                        // left out entirely when blank, along with its spacer.
                        if (reading.isNotBlank()) {
                            Spacer(GlanceModifier.width(10.dp))
                            WidgetTextOutline(
                                text = reading,
                                foreground = pal.text2,
                                outline = pal.bg.copy(alpha = backgroundAlpha),
                                fontSizeSp = 13f,
                                modifier = GlanceModifier.defaultWeight(),
                            )
                        }
                    }

                    // A blank translation leaves only the word row, centred vertically in the
                    // column.
                    if (translation.isNotBlank()) {
                        WidgetTextOutline(
                            text = translation,
                            foreground = pal.text,
                            outline = pal.bg.copy(alpha = backgroundAlpha),
                            fontSizeSp = 12f,
                        )
                    }
                }
            }
        }

        // The next button spans the full height at a fixed 48dp width, so its tap target is a
        // whole strip and not only the glyph.
        Box(
            modifier = GlanceModifier
                .width(48.dp)
                .fillMaxHeight()
                .clickable(actionRunCallback<WidgetNextAction>()),
            contentAlignment = Alignment.Center,
        ) {
            // The arrow uses the accent colour, the same colour as the source label.
            Text(
                "›",
                style = TextStyle(
                    color = ColorProvider(pal.accent),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
    }
}
