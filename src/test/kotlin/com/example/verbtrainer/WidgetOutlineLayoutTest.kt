/*
 * Builds both outline layouts as RemoteViews and sets one text on the main view and two of its
 * copies. It inflates each into a FrameLayout and reads the text back.
 */
package com.example.verbtrainer

import android.content.Context
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The widget's outlined text: the layouts aapt built carry the views WidgetTextOutline binds, under the first commit's ids. */
@RunWith(RobolectricTestRunner::class)
class WidgetOutlineLayoutTest {
    @Test
    fun outlineLayoutsShowTheBoundText() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // This pins the generated id of widget_tr_text to one exact value, so the test fails if
        // that id changes.
        assertEquals(2131296596, R.id.widget_tr_text)
        for (layout in listOf(R.layout.widget_translation_outline, R.layout.widget_word_outline)) {
            val rv = RemoteViews(ctx.packageName, layout)
            for (id in listOf(R.id.widget_tr_nw, R.id.widget_tr_se, R.id.widget_tr_text)) rv.setTextViewText(id, "食べる")
            val view = rv.apply(ctx, FrameLayout(ctx))
            // The !! fails the test if a layout lacks the view.
            assertEquals("食べる", view.findViewById<TextView>(R.id.widget_tr_text)!!.text.toString())
            assertEquals("食べる", view.findViewById<TextView>(R.id.widget_tr_nw)!!.text.toString())
        }
    }
}
