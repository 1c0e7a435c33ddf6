/*
 * Opens MainActivity when the widget is tapped. It reads the widget's state without changing it.
 * When a word is stored, it passes that word and its type as extras.
 */
package com.example.verbtrainer

import android.content.Context
import android.content.Intent
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition

class WidgetOpenWordAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
        val word = prefs[WidgetKeys.WORD].orEmpty()
        val intent = Intent(context, MainActivity::class.java).apply {
            // This flag is needed because the launch starts from a plain Context, not from an
            // Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // With no stored word or a blank one, the app opens with no extras; the type may still
            // be empty even when a word is present.
            if (word.isNotBlank()) {
                putExtra("open_word_type", prefs[WidgetKeys.TYPE].orEmpty())
                putExtra("open_word_key", word)
            }
        }
        context.startActivity(intent)
    }
}
