package com.example.verbtrainer

import android.Manifest
import android.content.pm.PackageManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * J64 from the sheet: switching the reminder on asks for POST_NOTIFICATIONS while it is missing and
 * turns it on once granted; the reminder time and the notification quiz schedule their work.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReviewNotificationSettingsTest {
    private fun state(host: AppHost, name: String): WorkInfo.State? =
        WorkManager.getInstance(host.activity).getWorkInfosForUniqueWork(name).get().lastOrNull()?.state

    @Test
    fun remindersAndQuizAskThePermissionAndSchedule() {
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

        // With the permission there, the quiz switch turns on at once.
        SettingsDriver.clickAfter(host, "Quiz in a notification")
        assertTrue(vm.reviewQuizOn)
        host.settle(1_000)
        assertTrue(state(host, "review_quiz") != null)
    }
}
