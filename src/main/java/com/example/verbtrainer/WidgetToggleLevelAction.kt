/*
 * Glance widget click handler that adds or removes one level from the stored comma-separated
 * filter. It then picks a new word under the new filter and redraws the widget.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class WidgetToggleLevelAction : ActionCallback {
  companion object {
    /**
     * The key that carries the level this button toggles.
     */
    val LEVEL = ActionParameters.Key<String>("level")
  }
  override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
    // When the parameter is absent, the state is left alone and no redraw happens.
    val lvl = parameters[LEVEL] ?: return
    updateAppWidgetState(context, glanceId) { prefs ->
      val current = prefs[WidgetKeys.LEVELS].orEmpty().split(",").filter { it.isNotBlank() }
      val next = if (lvl in current) current - lvl else current + lvl
      // Stored in the order of JLPT_LEVELS, not in toggle order
      prefs[WidgetKeys.LEVELS] = JLPT_LEVELS.filter { it in next }.joinToString(",")
      WidgetWordRepo.pickInto(context, prefs)
    }
    JCoreWidget().update(context, glanceId)
  }
}
