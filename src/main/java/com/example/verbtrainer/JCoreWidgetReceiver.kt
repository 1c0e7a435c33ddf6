package com.example.verbtrainer

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** Home-screen widget host. Enabling the first widget schedules the
 *  refresh worker; disabling the last cancels it. */
class JCoreWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = JCoreWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Called once when the first instance is placed, not for each added widget.
        WidgetUpdateWorker.schedule(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // Called only after the last instance is removed.
        WidgetUpdateWorker.cancel(context)
    }
}
