/*
 * Picks a fresh word from the current source into the widget's stored state, then redraws the
 * widget to show it.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class WidgetNextAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        updateAppWidgetState(context, glanceId) { prefs ->
            WidgetWordRepo.pickInto(context, prefs)
        }
        // This runs after the edit above has finished, so the redraw sees the newly picked word.
        JCoreWidget().update(context, glanceId)
    }
}
