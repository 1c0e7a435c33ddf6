/*
 * Runs as a background worker that checks whether any review items are due and, if so, posts a
 * reminder notification in Russian or English. It reads the reminder switch from
 * ReviewNotifications' preferences and queries the word-stat DAO for due lexicon first, then due
 * conjugations. When something is due, it builds the notification on the channel prepared by
 * ensureChannel. Every run ends by asking ReviewNotifications to schedule the next one.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

class ReviewReminderWorker(
    ctx: Context, params: WorkerParameters
) : CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        try {
            // Both the user switch (off when never set) and the permission check must pass;
            // otherwise nothing is posted, but the next run is still scheduled.
            if (ReviewNotifications.prefs(ctx).getBoolean("review_reminder_on", false) && ReviewNotifications.canNotify(ctx)) {
                val db = AppDatabase.getDatabase(ctx, ReviewNotifications.dbScope)
                val now = System.currentTimeMillis()
                val dao = db.wordStatDao()
                // Only whether the returned list is empty matters here, and the same
                // LEX_SKIP_WORDS value is passed to both queries.
                val lexDue = dao.getDueLexicon(
                    now, 1, 1, 1, 1, LEX_SKIP_WORDS).isNotEmpty()
                // спряжения проверяются, только если лексика пуста
                val due = lexDue || dao.countDueConj(
                    now, LEX_SKIP_WORDS) > 0
                if (due) {
                    val ru = ReviewNotifications.uiRu(ctx)
                    // The channel is prepared right before building, and only on the path that
                    // actually posts.
                    ReviewNotifications.ensureChannel(ctx)
                    val n = NotificationCompat.Builder(ctx, "jcore_reviews")
                        .setSmallIcon(android.R.drawable.ic_popup_reminder)
                        .setContentTitle(if (ru) "Пора повторить" else "Time to review")
                        .setContentText(if (ru) "Слова ждут в «Тесте» – хватит пяти минут."
                            else "Words are waiting in the Quiz – five minutes will do.")
                        .setContentIntent(ReviewNotifications.openAppIntent(ctx))
                        .setAutoCancel(true)
                        .build()
                    // A fixed id means a new reminder replaces one still showing instead of
                    // stacking a second notification.
                    NotificationManagerCompat.from(ctx).notify(4601, n)
                }
            }
        } catch (_: SecurityException) {
        } finally {
            // The schedule call runs after success, after a swallowed SecurityException and after
            // any other thrown exception, so the reminder chain continues even when posting fails.
            ReviewNotifications.schedule(ctx)
        }
        return Result.success()
    }
}
