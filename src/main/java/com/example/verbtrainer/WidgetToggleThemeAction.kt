/*
 * Glance widget click handler that flips the widget's stored dark-theme flag and then redraws the
 * widget with it.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class WidgetToggleThemeAction : ActionCallback {
  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    updateAppWidgetState(context, glanceId) { prefs ->
      val currentDark = prefs[WidgetKeys.DARK] ?: widgetIsDark(context)
      prefs[WidgetKeys.DARK] = !currentDark
    }
    // This runs after the state write finishes, so the redraw reads the flipped flag.
    JCoreWidget().update(context, glanceId)
  }
}
