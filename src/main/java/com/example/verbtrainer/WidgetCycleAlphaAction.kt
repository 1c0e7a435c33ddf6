/*
 * Steps the widget's stored opacity down by 10 on each tap, wrapping back to 100 once it reaches 0
 * or below, and then redraws the widget so the new value shows.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class WidgetCycleAlphaAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        updateAppWidgetState(context, glanceId) { prefs ->
            val cur = prefs[WidgetKeys.ALPHA] ?: 80
            // 100 -> 90 -> ... -> 0 -> 100
            val next = if (cur <= 0) 100 else (cur - 10)
            prefs[WidgetKeys.ALPHA] = next
        }
        // The redraw runs after the state edit has finished, so the widget reads the new value.
        JCoreWidget().update(context, glanceId)
    }
}
