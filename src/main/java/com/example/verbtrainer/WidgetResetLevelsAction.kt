/*
 * Glance widget click handler that clears the stored level filter, picks a new word under the
 * emptied filter, and then redraws the widget.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class WidgetResetLevelsAction : ActionCallback {
  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    updateAppWidgetState(context, glanceId) { prefs ->
      if (prefs[WidgetKeys.LEVELS].isNullOrBlank()) return@updateAppWidgetState
      // This is reached only when levels are stored, so a tap with no filter set changes no state
      // but still redraws.
      prefs[WidgetKeys.LEVELS] = ""
      WidgetWordRepo.pickInto(context, prefs)
    }
    JCoreWidget().update(context, glanceId)
  }
}
