package com.example.verbtrainer

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.os.bundleOf
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Calendar
import java.util.TimeZone

/**
 * From the sheet: switching the reminder on asks for POST_NOTIFICATIONS while it is missing and
 * turns it on once granted; the reminder time and the notification quiz schedule their work. With a
 * word due, the reminder and the quiz question are posted, and a reply typed into the question is
 * graded without opening the app.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReviewNotificationSettingsTest {
    private fun state(host: AppHost, name: String): WorkInfo.State? =
        WorkManager.getInstance(host.activity).getWorkInfosForUniqueWork(name).get().lastOrNull()?.state

    @Test
    fun remindersAndQuizAskThePermissionAndSchedule() {
        // The quiz worker sends from 09:00 to 21:59 local time: the test's zone puts now at noon.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%+d".format(12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))))
        try {
            journey()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    private fun journey() {
        val host = AppHost()
        SettingsDriver.openSettings(host)
        val vm = SettingsDriver.vm(host)
        SettingsDriver.clickAfter(host, "Daily review reminder")
        // Asked, not yet on.
        val asked = shadowOf(host.activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
        assertFalse(vm.reviewReminderOn)
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        host.settle(1_000)
        assertTrue(vm.reviewReminderOn)
        assertEquals(WorkInfo.State.ENQUEUED, state(host, "review_reminder"))

        SettingsDriver.typeAfter(host, "Reminder time", "08:30")
        assertEquals(8 * 60 + 30, vm.reviewReminderMin)

        // A bundled verb falls due.
        host.settleUntil { vm.dictRefreshTick > 0 }
        val db = AppDatabase.getDatabase(host.activity, ReviewNotifications.dbScope)
        val (word, meaning) = db.openHelper.readableDatabase
            .query("SELECT word, translationEn FROM words WHERE type = 'verb' AND level != '' LIMIT 1")
            .use { it.moveToFirst(); it.getString(0) to it.getString(1) }
        val now = System.currentTimeMillis()
        runBlocking { db.wordStatDao().upsert(WordStatEntity("lex:verb", word, dueDate = now - 60_000, dueJp = now - 60_000)) }

        // The reminder's run (at its time) posts "Time to review".
        AppHost.runWorker<ReviewReminderWorker>(host.activity, null)
        val shade = shadowOf(host.activity.getSystemService(NotificationManager::class.java))
        assertEquals("Time to review", shade.getNotification(4601).extras.getString(Notification.EXTRA_TITLE))

        // With the permission there, the quiz switch turns on at once, and its first run asks the word.
        SettingsDriver.clickAfter(host, "Quiz in a notification")
        assertTrue(vm.reviewQuizOn)
        host.settleUntil(20_000) { shade.getNotification(4602) != null }
        assertTrue(state(host, "review_quiz") != null)
        val quiz = shade.getNotification(4602)
        assertTrue(quiz.extras.getString(Notification.EXTRA_TITLE)!!.startsWith(word))

        // The reply typed into the notification is graded: the stat is written and the result replaces the question.
        val answer = quiz.actions[0]
        val reply = Intent()
        RemoteInput.addResultsToIntent(answer.remoteInputs, reply, bundleOf("reply" to AnswerCheck.splitSenses(meaning).first()))
        answer.actionIntent.send(host.activity, 0, reply)
        host.settleUntil(20_000) { shade.getNotification(4602)?.extras?.getString(Notification.EXTRA_TITLE)?.startsWith("✓") == true }
        assertEquals("✓ Correct · $word", shade.getNotification(4602).extras.getString(Notification.EXTRA_TITLE))
        assertEquals(1, runBlocking { db.wordStatDao().get("lex:verb", word) }!!.repsJp)
    }
}
