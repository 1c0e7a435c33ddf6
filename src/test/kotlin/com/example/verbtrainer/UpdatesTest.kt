package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * From the settings sheet, with the stand-in server serving a newer dictionary: check now, the
 * delta update, the fall-back when the delta's state hash does not match, the forced re-download,
 * the update workers.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdatesTest {

    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val bundled by lazy { app.assets.open("words.csv").bufferedReader().readText() }

    /** The bundled words as dictionary version [version], with [extra] CSV rows added. */
    private fun words(version: Int, vararg extra: String) =
        bundled.replaceFirst("#version,1", "#version,$version").trimEnd() + "\n" + extra.joinToString("\n") + "\n"

    @Before
    fun start() {
        server.publishWords(words(1))
    }

    private fun prefs() = app.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)

    /** Changes a row on the device, so the server's state hash no longer matches after a delta. */
    private fun tamper() = AppDatabase.getDatabase(app, ReviewNotifications.dbScope).openHelper.writableDatabase
        .execSQL("UPDATE words SET translationEn = ? WHERE word = ?", arrayOf("tampered", "開ける"))

    private fun translationOf(word: String) = AppDatabase.getDatabase(app, ReviewNotifications.dbScope).openHelper
        .readableDatabase.query("SELECT translationEn FROM words WHERE word = ?", arrayOf(word))
        .use { if (it.moveToFirst()) it.getString(0) else null }

    @Test
    fun checkUpdateFallBackForceAndWorkers() {
        server.publishWords(words(2, "新語,しんご,,shingo,noun,,,N3,неологизм,new coinage,,,,,,,"))
        val host = AppHost()
        SettingsDriver.openSettings(host)
        val vm = SettingsDriver.vm(host)

        // Check now sees version 2; the update applies it as a delta.
        SettingsDriver.click(host, "Check now")
        host.settleUntil(20_000) { vm.updateAvailable }
        assertTrue(SettingsDriver.texts().toString(), SettingsDriver.texts().contains("v1 → v2"))
        vm.dismissUpdateMessage()
        SettingsDriver.click(host, "Update")
        host.settleUntil(30_000) { vm.updateMessage != null }
        assertEquals("Dictionary delta-updated: 1 changes (v2)", vm.updateMessage)
        assertEquals(2, prefs().getInt("db_version", 0))
        vm.searchQuery = "new coinage"
        host.settleUntil(20_000) { host.texts().any { it.startsWith("新語") } }
        assertTrue(host.texts().toString(), host.texts().any { it.startsWith("新語") })

        // A delta that leaves the device's rows unlike the server's falls back to the full download.
        server.publishWords(words(3, "新語,しんご,,shingo,noun,,,N3,неологизм,new coinage,,,,,,,", "古語,こご,,kogo,noun,,,N1,архаизм,archaic word,,,,,,,"))
        tamper()
        SettingsDriver.click(host, "Check now")
        host.settleUntil(20_000) { vm.updateAvailable }
        vm.dismissUpdateMessage()
        SettingsDriver.click(host, "Update")
        host.settleUntil(30_000) { vm.updateMessage != null }
        assertEquals("updated", vm.updateMessage)
        assertEquals(3, prefs().getInt("db_version", 0))
        assertEquals("to open (something)", translationOf("開ける"))

        // What holding the version row for 5 s runs: the whole dictionary downloaded anew.
        tamper()
        vm.dismissUpdateMessage()
        vm.forceRedownloadDictionary {}
        host.settleUntil(30_000) { vm.updateMessage != null }
        assertEquals("updated", vm.updateMessage)
        assertEquals("to open (something)", translationOf("開ける"))

        // The auto-update switch schedules both workers; run as WorkManager runs them, the 6-hourly
        // one applies a delta and the nightly one falls back to the full download.
        SettingsDriver.clickAfter(host, "Update the dictionary automatically")
        val wm = WorkManager.getInstance(app)
        assertTrue(wm.getWorkInfosForUniqueWork("db_auto_update").get().any { it.state == WorkInfo.State.ENQUEUED })
        assertTrue(wm.getWorkInfosForUniqueWork("db_delta_update").get().isNotEmpty())
        server.publishWords(words(4, "古語,こご,,kogo,noun,,,N1,архаизм,archaic word,,,,,,,"))
        assertEquals(ListenableWorker.Result.success(), AppHost.runWorker<DeltaUpdateWorker>(app, null))
        assertEquals(4, prefs().getInt("db_version", 0))
        assertEquals(null, translationOf("新語"))
        server.publishWords(words(5))
        tamper()
        assertEquals(ListenableWorker.Result.success(), AppHost.runWorker<DbUpdateWorker>(app, null))
        assertEquals(5, prefs().getInt("db_version", 0))
        assertEquals("to open (something)", translationOf("開ける"))
        assertEquals(null, translationOf("古語"))
    }
}
