package com.example.verbtrainer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.RemoteInput
import kotlinx.coroutines.launch

// Handles answers from review notifications without opening the app. The
// review outcome is written straight to the database.
class ReviewAnswerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The application context is used because the database work runs after onReceive has
        // returned.
        val app = context.applicationContext
        val type = intent.getStringExtra("type") ?: return
        val key = intent.getStringExtra("key") ?: return
        val skipped = intent.action == "com.example.verbtrainer.REVIEW_DONT_KNOW"
        // "Don't know" carries no typed text, so the reply is not read and an empty string is
        // logged.
        val given = if (skipped) "" else {
            RemoteInput.getResultsFromIntent(intent)
                ?.getCharSequence("reply")?.toString()?.trim().orEmpty()
        }
        // An empty reply is ignored unless it came from "don't know".
        if (!skipped && given.isEmpty()) return

        // goAsync keeps the broadcast alive after onReceive returns, and the finally block
        // finishes it on every path, including the early returns.
        val pr = goAsync()
        ReviewNotifications.dbScope.launch {
            try {
                val db = AppDatabase.getDatabase(app, ReviewNotifications.dbScope)
                val ru = ReviewNotifications.uiRu(app)
                // Stop if the reviewed word no longer exists.
                val grading = ReviewNotifications.rowFor(db, type, key) ?: return@launch
                // The correct answer shown with the result: at most 3 senses.
                val correctAnswer = if (ru) grading.translationRu else grading.translationEn
                val shownAnswer = AnswerCheck.splitSenses(correctAnswer)
                    .take(3).joinToString("; ")

                // Graded when skipped, correct, or clearly wrong; a near miss is asked again.
                val typedCorrect = !skipped && AnswerCheck.meaningMatches(
                    correctAnswer, grading.type, grading.word, given)
                // A skip is always graded, while a wrong answer is graded only when it is not near
                // the correct one.
                if (skipped || typedCorrect || !AnswerCheck.meaningNear(correctAnswer, given)) {
                    val now = System.currentTimeMillis()
                    val wsDao = db.wordStatDao()
                    // The stat before applying is kept for the review log.
                    val oldStat = wsDao.get(type, key) ?: WordStatEntity(type, key)
                    val (updated) = SrsEngine.apply(oldStat, typedCorrect,
                        LexDirection.JP_TO_RU, skipped, now)
                    wsDao.upsert(updated)
                    // SHADOW: mirror the notification answer into the FSRS twin.
                    // Isolated in runCatching so FSRS errors never affect real grading.
                    runCatching {
                        // Log result code: -1 for skipped, 1 for correct, 0 for wrong.
                        val rb = if (skipped) -1 else if (typedCorrect) 1 else 0
                        val fs = FsrsShadow.observe(db.fsrsStateDao(), type, key, "JP_TO_RU",
                            rb, oldStat.ivlJp, oldStat.lastSeen, now)
                        // The logged reply is capped at 200 characters, and the elapsed time is -1
                        // when the card was never seen.
                        db.reviewLogDao().insert(ReviewLogEntity(
                            0L, now, type, key, "JP_TO_RU", rb, given.take(200), -1L,
                            oldStat.ivlJp,
                            if (oldStat.lastSeen > 0) now - oldStat.lastSeen else -1,
                            "notif", fs))
                    }
                } else {
                    // Text close to the answer but wrong: ask the question again instead of grading.
                    ReviewQuizNotice.show(app, type, key, grading, ru)
                    // Returning here leaves the pending question and the ignore count unchanged.
                    return@launch
                }

                ReviewNotifications.setPending(app, null)
                ReviewNotifications.setIgnored(app, 0)

                val result = when {
                    typedCorrect -> (if (ru) "✓ Верно · " else "✓ Correct · ") + grading.word
                    skipped -> grading.word
                    else -> (if (ru) "✗ Неверно · " else "✗ Wrong · ") + grading.word
                }
                ReviewQuizNotice.showResult(app, result, shownAnswer)
            } finally {
                pr.finish()
            }
        }
    }
}
