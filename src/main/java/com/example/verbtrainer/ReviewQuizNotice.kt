/*
 * Builds and posts a quiz notification for one review item, with an inline-reply answer action and
 * a "don't know" action. Both actions are broadcasts to ReviewAnswerReceiver that carry the item's
 * type and key as extras. show builds the two actions through showIntent. showResult later posts
 * feedback under the same notification id, so it replaces the quiz on screen.
 */
package com.example.verbtrainer

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput

/**
 * A review item pushed to the notification shade: "what does X mean?" with
 * an inline answer action and a "don't know" action.
 */
object ReviewQuizNotice {

    /**
     * Both show and showResult post under this id. ReviewQuizWorker cancels the literal 4602, so
     * the two numbers must stay equal.
     */
    private const val REVIEW_NOTIF_ID = 4602
    const val ACTION_ANSWER = "com.example.verbtrainer.REVIEW_ANSWER"
    const val ACTION_DONT_KNOW = "com.example.verbtrainer.REVIEW_DONT_KNOW"
    const val EXTRA_TYPE = "type"
    const val EXTRA_KEY = "key"
    const val KEY_REPLY = "reply"

    fun show(ctx: Context, itemType: String, itemKey: String, e: WordEntity, ru: Boolean) {
        ReviewNotifications.ensureChannel(ctx)
        val reply = RemoteInput.Builder(KEY_REPLY)
            .setLabel(if (ru) "Перевод" else "Translation").build()
        // Request code 1 with FLAG_UPDATE_CURRENT means each new quiz rewrites the extras of the
        // existing answer intent. A tap on an older quiz's action therefore reports the latest
        // item.
        val answerAction = NotificationCompat.Action.Builder(
            0, if (ru) "Ответить" else "Answer",
            showIntent(ctx, itemType, itemKey, ACTION_ANSWER, 1),
        ).addRemoteInput(reply).build()
        val dontKnowAction = NotificationCompat.Action.Builder(
            0, if (ru) "Не знаю" else "Don't know",
            showIntent(ctx, itemType, itemKey, ACTION_DONT_KNOW, 2),
        ).build()
        // A reading is shown only when it is non-blank and differs from the word. Word "X" with
        // reading "Y" gives the title "X · Y". A reading equal to the word gives just "X".
        val reading = if (e.reading.isBlank() || e.reading == e.word) "" else " · ${e.reading}"
        val notification = NotificationCompat.Builder(ctx, "jcore_reviews")
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle("${e.word}$reading")
            .setContentText(if (ru) "Что это значит?" else "What does it mean?")
            .setContentIntent(ReviewNotifications.openAppIntent(ctx))
            .addAction(answerAction)
            .addAction(dontKnowAction)
            .setOnlyAlertOnce(true)
            .build()
        // If posting throws SecurityException, nothing is shown and the caller is not told.
        try {
            NotificationManagerCompat.from(ctx).notify(REVIEW_NOTIF_ID, notification)
        } catch (_: SecurityException) {
        }
    }

    private fun showIntent(
        ctx: Context, type: String, key: String, action: String, code: Int,
    ): PendingIntent {
        // Explicit component, so only ReviewAnswerReceiver gets the broadcast.
        val intent = Intent(ctx, ReviewAnswerReceiver::class.java)
            .setAction(action)
            .putExtra(EXTRA_TYPE, type)
            .putExtra(EXTRA_KEY, key)
        // The answer action must stay mutable so the RemoteInput reply can be attached.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (action == ACTION_ANSWER) (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
            else PendingIntent.FLAG_IMMUTABLE)
        // Below API 31 the answer intent carries only FLAG_UPDATE_CURRENT. The "don't know" intent
        // is always immutable.
        return PendingIntent.getBroadcast(ctx, code, intent, flags)
    }

    /**
     * The result dismisses on tap or after 10 × 60,000 ms, which is ten minutes.
     */
    fun showResult(ctx: Context, title: String, text: String) {
        val notification = NotificationCompat.Builder(ctx, "jcore_reviews")
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(ReviewNotifications.openAppIntent(ctx))
            .setAutoCancel(true)
            .setTimeoutAfter(10 * 60_000L)
            .build()
        try {
            NotificationManagerCompat.from(ctx).notify(REVIEW_NOTIF_ID, notification)
        } catch (_: SecurityException) {
        }
    }
}
