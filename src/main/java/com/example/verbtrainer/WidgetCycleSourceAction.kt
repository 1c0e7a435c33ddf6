/*
 * Moves the widget to the next word source in WidgetWordRepo.CYCLE and picks a word from that
 * source, both in a single state edit. It then redraws the widget.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.updateAppWidgetState

class WidgetCycleSourceAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        updateAppWidgetState(context, glanceId) { prefs ->
            val cur = prefs[WidgetKeys.SRC] ?: "review"
            // A value not found in CYCLE gives -1 here, so the next index is (-1 + 1) % size = 0,
            // the first entry; the last entry wraps to 0 the same way.
            val idx = WidgetWordRepo.CYCLE.indexOf(cur)
            val next = WidgetWordRepo.CYCLE[(idx + 1) % WidgetWordRepo.CYCLE.size]
            prefs[WidgetKeys.SRC] = next
            // Pick a word from the new source right away
            WidgetWordRepo.pickInto(context, prefs)
        }
        // Re-render with the updated state
        JCoreWidget().update(context, glanceId)
    }
}
