package com.example.verbtrainer

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

/**
 * Review notifications: the daily reminder ([ReviewReminderWorker], id 4601) and the quiz nudges
 * ([ReviewQuizWorker] → [ReviewQuizNotice], id 4602), both on channel [CHANNEL]. Settings live in
 * the app prefs (`review_reminder_on`, `review_reminder_min`, `review_quiz_on`), next to the quiz
 * nudge's pending item and ignored count.
 */
object ReviewNotifications {

    private const val CHANNEL = "jcore_reviews"
    const val DEFAULT_ON = false
    /** 19:00 local time. */
    const val DEFAULT_MINUTE_OF_DAY = 19 * 60
    const val DEFAULT_REVIEW_QUIZ = false

    private const val REMINDER_WORK = "review_reminder"
    private const val QUIZ_WORK = "review_quiz"
    /** A quiz nudge at most every 3 hours (the worker itself keeps to 09:00–21:59). */
    private const val QUIZ_EVERY_HOURS = 3L

    /** Scope for database work of the workers and the answer receiver. */
    val dbScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The app prefs, where the view model keeps these settings. */
    fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)

    /** Whether the UI language is Russian (the view model mirrors it into prefs `ui_lang`). */
    fun uiRu(ctx: Context): Boolean =
        AppLanguage.fromCode(prefs(ctx).getString("ui_lang", null)) == AppLanguage.RU

    /** Notifications are enabled and, from Android 13, the permission is granted. */
    fun canNotify(ctx: Context): Boolean =
        NotificationManagerCompat.from(ctx).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(
                ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)

    fun ensureChannel(ctx: Context) {
        val ru = uiRu(ctx)
        NotificationManagerCompat.from(ctx).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(if (ru) "Повторение" else "Reviews")
                .build()
        )
    }

    /** Tap on a notification: opens the app. */
    fun openAppIntent(ctx: Context): PendingIntent {
        val intent = Intent(ctx, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return PendingIntent.getActivity(ctx, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Follows the settings: the reminder as one-time work at the next `review_reminder_min`
     * (the worker calls this again after each run), the quiz as periodic work; a setting that is
     * off cancels its work.
     */
    fun schedule(ctx: Context) {
        val p = prefs(ctx)
        val wm = WorkManager.getInstance(ctx)
        if (p.getBoolean("review_reminder_on", DEFAULT_ON)) {
            val minute = p.getInt("review_reminder_min", DEFAULT_MINUTE_OF_DAY).coerceIn(0, 24 * 60 - 1)
            val now = Calendar.getInstance()
            val next = (now.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, minute / 60)
                set(Calendar.MINUTE, minute % 60)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                // A time already passed (or due within the minute) means tomorrow.
                if (timeInMillis <= now.timeInMillis + 60_000L) add(Calendar.DAY_OF_YEAR, 1)
            }
            val request = OneTimeWorkRequestBuilder<ReviewReminderWorker>()
                .setInitialDelay(next.timeInMillis - now.timeInMillis, TimeUnit.MILLISECONDS)
                .build()
            wm.enqueueUniqueWork(REMINDER_WORK, ExistingWorkPolicy.REPLACE, request)
        } else {
            wm.cancelUniqueWork(REMINDER_WORK)
        }
        if (p.getBoolean("review_quiz_on", DEFAULT_REVIEW_QUIZ)) {
            val request = PeriodicWorkRequestBuilder<ReviewQuizWorker>(QUIZ_EVERY_HOURS, TimeUnit.HOURS).build()
            wm.enqueueUniquePeriodicWork(QUIZ_WORK, ExistingPeriodicWorkPolicy.UPDATE, request)
        } else {
            wm.cancelUniqueWork(QUIZ_WORK)
        }
    }

    /** The quiz item awaiting an answer, as "itemType|itemKey", or null. */
    fun pending(ctx: Context): String? = prefs(ctx).getString("review_quiz_pending", null)

    fun setPending(ctx: Context, item: String?) {
        prefs(ctx).edit().apply {
            if (item == null) remove("review_quiz_pending") else putString("review_quiz_pending", item)
        }.apply()
    }

    /** Quiz nudges left unanswered in a row. */
    fun ignored(ctx: Context): Int = prefs(ctx).getInt("review_quiz_ignored", 0)

    fun setIgnored(ctx: Context, count: Int) {
        prefs(ctx).edit().putInt("review_quiz_ignored", count).apply()
    }

    /**
     * The dictionary row of a lexicon stat, looked up as the quiz does (`QuizViewModel.lexRowFor`).
     * Blocking (the quiz worker calls it from a lazy sequence): call it off the main thread.
     */
    fun rowFor(db: AppDatabase, itemType: String, itemKey: String): WordEntity? = runBlocking {
        val dao = db.wordDao()
        when (itemType.removePrefix("lex:")) {
            "verb" -> dao.byWordAndType(itemKey, "verb")
            "adjective" -> dao.byWordAndType(itemKey, "adj")
            "kanji" -> null
            else -> dao.nounByWord(itemKey)
        }
    }
}
