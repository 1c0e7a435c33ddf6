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

/**
 * Домашний виджет тренажёра: слово с цветной полоской уровня на фоне-картине.
 * Тап по телу открывает приложение; кнопки в углу — смена темы и цикл
 * прозрачности фона. Состояние хранится per-instance в Preferences.
 */
class JCoreWidget : GlanceAppWidget() {
    /**
     * With Single, the content is composed once for the widget's minimum size rather than once per
     * reported size.
     */
    override val sizeMode = SizeMode.Single

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val prefs0 = getAppWidgetState(context, PreferencesGlanceStateDefinition, id)
        // Captured once and reused as the ART_STARTED fallback below, so the first frame computes
        // the same picture index that gets stored.
        val nowMs = System.currentTimeMillis()
        // первый запуск / только что поставленный инстанс — слово и старт слайдшоу
        if (prefs0[WidgetKeys.WORD] == null || prefs0[WidgetKeys.ART_STARTED] == null) {
            // Each key is re-checked inside the update because prefs0 is a snapshot taken before
            // it. Only missing keys are written, so an existing word or slideshow start is never
            // replaced.
            updateAppWidgetState(context, id) { p ->
                if (p[WidgetKeys.WORD] == null) WidgetWordRepo.pickInto(context, p)
                if (p[WidgetKeys.ART_STARTED] == null) p[WidgetKeys.ART_STARTED] = nowMs
            }
        }
        // тема по умолчанию, если в состоянии инстанса своя не задана
        val notifyDark = widgetIsDark(context)
        // Computed once per session, so a change in pool size only shows after the widget content
        // is provided again.
        val poolSize = WidgetBackdrop.poolSize(context)
        provideContent {
            // Reading state here recomposes the content after the theme and opacity callbacks
            // update this instance's preferences.
            val state = currentState<Preferences>()
            // A theme stored for this instance overrides the default. The default is read once per
            // session, outside composition.
            val dark = state[WidgetKeys.DARK] ?: notifyDark
            val pal = WPal(dark)
            val level = state[WidgetKeys.LEVEL].orEmpty()
            // A missing value defaults to 80, and stored values are clamped to 0..100. For
            // example, 80 gives alpha 0.8f, and 130 is treated as 100.
            val alphaPct = (state[WidgetKeys.ALPHA] ?: 80).coerceIn(0, 100)
            val alpha = alphaPct / 100f
            // фон = картина из пула, номер зависит от времени и общей стартовой
            // точки; ключи — индекс/тема/прозрачность
            val artNum = WidgetBackdrop.indexAt(
                System.currentTimeMillis(),
                state[WidgetKeys.ART_STARTED] ?: nowMs, poolSize)
            // Reloads whenever the picture index, theme or opacity percent changes. Passing the
            // integer percent rather than the float keeps the key stable.
            val bg by produceState<Bitmap?>(
                null, artNum, dark, alphaPct) {
                // при смене ключей сначала сброс в null: пока картина грузится,
                // виден цветной фон
                value = null
                value = WidgetBackdrop.load(context, artNum, dark, alphaPct)
            }
            Box(modifier = GlanceModifier.fillMaxSize().padding(0.dp)) {
                // Copied into a local because a delegated property can't be smart-cast, and the
                // null check below needs that.
                val bitmap = bg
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
                        WideLayout(state, pal, alpha)
                    }
                    // в правом верхнем углу — переключатель темы и цикл
                    // прозрачности фона
                    Box(modifier = GlanceModifier.fillMaxSize(), contentAlignment = Alignment.TopEnd) {
                        Row {
                        Box(
                            modifier = GlanceModifier.size(20.dp)
                                .clickable(actionRunCallback<WidgetToggleThemeAction>()),
                            contentAlignment = Alignment.Center,
                        ) {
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
                        // Keeps the two corner buttons inset from the rounded right edge.
                        Spacer(GlanceModifier.width(14.dp))
                        }
                    }
                }
            }
        }
    }
}
