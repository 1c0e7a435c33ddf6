/*
 * A WorkManager job that, when quizzes are enabled and the local hour is 9 through 21, posts one
 * due lexicon item through ReviewQuizNotice.show and records it as pending. A pending marker left
 * from the previous run counts as an ignored quiz, and three ignored quizzes stop sending. The job
 * shares this state with other code through ReviewNotifications. Every path returns success, so
 * WorkManager never retries a run.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.util.Calendar

/** Fires a review quiz item as an interactive notification. */
class ReviewQuizWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        val ctx = applicationContext
        val prefs = ReviewNotifications.prefs(ctx)
        if (!prefs.getBoolean("review_quiz_on", false) ||
            !ReviewNotifications.canNotify(ctx)) return Result.success()
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // At 21:59 the hour is 21 and the job runs. At 22:00 or 08:59 it exits.
        if (hour < 9 || hour >= 22) return Result.success()

        // Anti-spam: three unanswered quiz nudges in a row → stop sending.
        if (ReviewNotifications.pending(ctx) != null) {
            // A marker still set means the last quiz got no answer that cleared it.
            ReviewNotifications.setIgnored(ctx, ReviewNotifications.ignored(ctx) + 1)
        }
        // With a count of 2 and a marker set, this run makes it 3, cancels the quiz and clears the
        // marker. Later runs no longer increment the count, but they still stop here while it
        // stays at 3 or more.
        if (ReviewNotifications.ignored(ctx) >= 3) {
            NotificationManagerCompat.from(ctx).cancel(4602)
            ReviewNotifications.setPending(ctx, null)
            return Result.success()
        }

        val dao = AppDatabase.getDatabase(ctx, ReviewNotifications.dbScope)
        val ru = ReviewNotifications.uiRu(ctx)

        // Lexicon-only pick: the first due item whose gloss has usable senses.
        val now = System.currentTimeMillis()
        // The sequence is lazy: rows are looked up one candidate at a time until the first usable
        // one. Candidates with no row are dropped.
        val pick = dao.wordStatDao()
            .getDueLexicon(now, 40, 1, 0, 0, LEX_SKIP_WORDS)
            .asSequence()
            .mapNotNull { s -> ReviewNotifications.rowFor(dao, s.itemType, s.itemKey)?.let { s to it } }
            .firstOrNull { (_, e) ->
                val gloss = if (ru) e.translationRu else e.translationEn
                // The gloss is in the UI language, and it must still have senses that AnswerCheck
                // accepts.
                gloss.isNotBlank() && AnswerCheck.usableSenses(gloss, e.type).isNotEmpty()
            }
        if (pick == null) {
            // Clearing the marker keeps an empty run from counting as ignored next time.
            ReviewNotifications.setPending(ctx, null)
            return Result.success()
        }
        val (stat, entry) = pick
        ReviewQuizNotice.show(ctx, stat.itemType, stat.itemKey, entry, ru)
        // The marker format is "type|key".
        ReviewNotifications.setPending(ctx, "${stat.itemType}|${stat.itemKey}")
        return Result.success()
    }
}
