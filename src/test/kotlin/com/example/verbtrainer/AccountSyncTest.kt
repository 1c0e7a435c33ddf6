package com.example.verbtrainer

import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Google sign-in and sync across devices, with the stand-in server running in-process and the
 * app pointed at it. Two app instances (devices) take turns on this host: each has its own
 * database file and preferences, swapped in while the other is stopped. The phone signs in, syncs
 * and signs out through the settings sheet's account rows, which then show the errors of a server
 * that is down and of a closed account picker.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AccountSyncTest {

    @get:Rule
    val standIn = StandInServerRule(StandInCredentialProvider.Account("200", "learner@example.com", "Learner"))
    private val server get() = standIn.server
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val prefsName = "verbtrainer_prefs"

    private fun AppHost.vm() = ViewModelProvider(activity)[QuizViewModel::class.java]

    /** A device's own data while another one runs: its database files and its preferences. */
    private inner class Device(val name: String) {
        var prefs: Map<String, *>? = null

        fun dbFiles(dir: File) = listOf("", "-wal", "-shm").map { File(dir, "verbtrainer.db$it") }

        /** Stops [host] and puts this device's data aside. */
        fun park(host: AppHost) {
            host.controller.pause().stop().destroy()
            host.settle(500)
            AppHost.closeDatabase()
            val aside = File(app.filesDir.parentFile, "device_$name").apply { mkdirs() }
            dbFiles(app.getDatabasePath("x").parentFile!!).zip(dbFiles(aside)).forEach { (live, kept) ->
                kept.delete()
                if (live.exists()) live.renameTo(kept)
            }
            val p = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            prefs = HashMap(p.all)
            p.edit().clear().commit()
        }

        /** Puts this device's data back (a device never parked starts from [fresh]). */
        fun restore(fresh: Device) {
            val from = if (prefs == null) fresh else this
            val aside = File(app.filesDir.parentFile, "device_${from.name}")
            dbFiles(aside).zip(dbFiles(app.getDatabasePath("x").parentFile!!)).forEach { (kept, live) ->
                live.delete()
                if (kept.exists()) kept.copyTo(live)
            }
            val e = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear()
            for ((k, v) in from.prefs!!) {
                // A new device gets its own device id.
                if (from === fresh && k == "stats_device_id") continue
                when (v) {
                    is String -> e.putString(k, v)
                    is Int -> e.putInt(k, v)
                    is Long -> e.putLong(k, v)
                    is Boolean -> e.putBoolean(k, v)
                    is Float -> e.putFloat(k, v)
                    is Set<*> -> e.putStringSet(k, v.map { it.toString() }.toSet())
                }
            }
            e.commit()
        }
    }

    private fun startApp(): AppHost = AppHost().also { h ->
        h.settleUntil { h.vm().allVerbs.isNotEmpty() }
    }

    private fun serverBackup(token: String): JSONObject {
        val c = URL(server.baseUrl() + "/api/sync").openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", "Bearer $token")
        return JSONObject(c.inputStream.bufferedReader().use { it.readText() })
    }

    /** The tablet's push while it is parked: the server's favourites and [key], as a whole backup. */
    private fun pushFromTablet(token: String, key: String) {
        val favs = serverBackup(token).getJSONArray("favorites")
        favs.put(JSONObject(favs.getJSONObject(0).toString()).put("itemKey", key))
        val c = URL(server.baseUrl() + "/api/favorites").openConnection() as HttpURLConnection
        c.requestMethod = "PUT"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer $token")
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(JSONObject().put("favorites", favs).toString().toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    private fun favKeys(host: AppHost) = host.vm().favorites.map { it.itemKey }.toSet()

    /** What the windows show once drawn (the settings sheet over the page too). */
    private fun shown(host: AppHost) = ReaderUi(host).texts()

    /** [text] tapped where it shows in the settings sheet (opened from the header's gear if need be),
     *  once the sheet has come to rest (a tap while it slides in only stops it). */
    private fun tapInSheet(host: AppHost, text: String) {
        if (text !in shown(host)) SettingsDriver.openSettings(host)
        var last: Any? = null
        host.settleUntil(10_000) {
            val b = ReaderUi(host).nodes().firstOrNull { n -> host.labels(n).any { it == text } }?.boundsInWindow
            (b != null && b == last).also { last = b }
        }
        host.tapInText { it == text }
        host.settle(1_000)
    }

    /** Back closes the settings sheet; the dictionary's row of [word] (found by a search), long-pressed,
     *  opens its menu, and «Add to favorites» bookmarks it. */
    private fun bookmark(host: AppHost, word: String) {
        host.pressBack()
        val field = host.allNodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(word))
        // The search's rows once laid out (the word may stand elsewhere in the list before).
        host.settle(1_500)
        val b = ReaderUi(host).nodes().first { n ->
            n.config.getOrNull(SemanticsProperties.EditableText) == null &&
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text.substringBefore("  ") == word } == true
        }.boundsInWindow
        host.longPress((b.left + b.right) / 2f, (b.top + b.bottom) / 2f)
        host.tapInText { it == "Add to favorites" }
    }

    /** «Sign in with Google» in the settings sheet; waits for the sign-in to end. */
    private fun signInThroughSheet(host: AppHost) {
        tapInSheet(host, "Sign in with Google")
        host.settleUntil { host.vm().isSignedIn || shown(host).any { it == "No connection" || it == "Sign-in failed" } }
    }

    @Test
    fun signInSyncAcrossDevicesConflictSignOutAndErrors() {
        val fresh = Device("fresh")
        val phone = Device("phone")
        val tablet = Device("tablet")
        // The screensaver off on every device: the journey's starts are longer than its idle time.
        app.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean("screensaver_on", false).commit()

        // The phone signs in: the account is stored where the stats ping reads it.
        var host = startApp()
        fresh.park(host)
        fresh.restore(fresh)
        host = startApp()
        signInThroughSheet(host)
        val vm = host.vm()
        assertTrue(vm.isSignedIn)
        assertTrue(shown(host).toString(), shown(host).containsAll(listOf("Learner", "learner@example.com", "Sync now", "Sign out")))
        assertEquals("200", app.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("account_sub", null))

        // A word bookmarked on the phone is pushed.
        bookmark(host, "食べる")
        host.settleUntil { serverBackup(vm.accountToken).getJSONArray("favorites").length() == 1 }
        val phoneVersion = serverBackup(vm.accountToken).getInt("version")
        assertEquals(phoneVersion, vm.syncVersion)
        phone.park(host)

        // The tablet signs in to the same account: sign-in merges what the server holds.
        tablet.restore(fresh)
        host = startApp()
        assertNull(host.signIn())
        assertEquals(setOf("食べる"), favKeys(host))
        // The tablet adds its own favourite.
        host.vm().toggleFavorite(FavoriteEntity("verb", "飲む", translationEn = "to drink"))
        val tabletToken = host.vm().accountToken
        host.settleUntil { serverBackup(tabletToken).getJSONArray("favorites").length() == 2 }
        val tabletVersion = serverBackup(tabletToken).getInt("version")
        tablet.park(host)

        // Back on the phone: on its return to the app it pulls what the tablet pushed.
        phone.restore(fresh)
        host = startApp()
        val phoneVm = host.vm()
        host.settleUntil { "飲む" in favKeys(host) }
        assertEquals(tabletVersion, phoneVm.syncVersion)

        // The tablet pushes again while the phone runs: the phone's next push is based on an older
        // version, so it is refused (409) and the server keeps what it had.
        pushFromTablet(tabletToken, "書く")
        val newest = serverBackup(tabletToken).getInt("version")
        phoneVm.toggleFavorite(FavoriteEntity("verb", "見る", translationEn = "to see"))
        phoneVm.toggleGrammarStudied("L1")
        host.settle(2_000)
        assertEquals(newest, serverBackup(phoneVm.accountToken).getInt("version"))
        assertEquals(tabletVersion, phoneVm.syncVersion)

        // Sync now pulls the server's backup (the tablet's new favourite reaches the phone, and the
        // phone's refused favourite and studied lesson stay), then pushes.
        tapInSheet(host, "Sync now")
        host.settleUntil { "Synced" in shown(host) }
        assertTrue(shown(host).toString(), "Synced" in shown(host))
        assertTrue(favKeys(host).toString(), favKeys(host).containsAll(listOf("書く", "見る")))
        assertTrue(phoneVm.grammarStudied.toString(), "L1" in phoneVm.grammarStudied)
        assertEquals(serverBackup(phoneVm.accountToken).getInt("version"), phoneVm.syncVersion)

        // Sign-out clears the account.
        tapInSheet(host, "Sign out")
        assertFalse(phoneVm.isSignedIn)
        assertTrue(shown(host).toString(), "Sign in with Google" in shown(host) && "learner@example.com" !in shown(host))
        val p = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        assertNull(p.getString("account_token", null))
        assertNull(p.getString("account_sub", null))
        assertEquals(0, phoneVm.syncVersion)

        // The server down: the connection message under the button, nothing stored.
        ServerConfig.override = StandInServer(0).also { it.stop() }.baseUrl()
        signInThroughSheet(host)
        assertTrue(shown(host).toString(), "No connection" in shown(host))
        assertFalse(phoneVm.isSignedIn)
        assertNull(p.getString("account_token", null))
        // The picker closed: the sign-in-failed message.
        StandInCredentialProvider.account = null
        signInThroughSheet(host)
        assertTrue(shown(host).toString(), "Sign-in failed" in shown(host))
        assertFalse(phoneVm.isSignedIn)
    }
}
