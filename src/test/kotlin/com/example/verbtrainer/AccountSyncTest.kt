package com.example.verbtrainer

import android.app.Application
import android.content.Context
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
 * J61: Google sign-in and sync across devices, with the stand-in server running in-process and the
 * app pointed at it. Two app instances (devices) take turns on this host: each has its own
 * database file and preferences, swapped in while the other is stopped.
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

    @Test
    fun signInSyncAcrossDevicesConflictAndSignOut() {
        val fresh = Device("fresh")
        val phone = Device("phone")
        val tablet = Device("tablet")

        // The phone signs in: the account is stored where the stats ping reads it.
        var host = startApp()
        fresh.park(host)
        fresh.restore(fresh)
        host = startApp()
        assertNull(host.signIn())
        val vm = host.vm()
        assertTrue(vm.isSignedIn)
        assertEquals("learner@example.com", vm.accountEmail)
        assertEquals("Learner", vm.accountName)
        assertEquals("200", app.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("account_sub", null))

        // A favourite added on the phone is pushed.
        vm.toggleFavorite(FavoriteEntity("verb", "食べる", translationEn = "to eat"))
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
        host.settle(2_000)
        assertEquals(newest, serverBackup(phoneVm.accountToken).getInt("version"))
        assertEquals(tabletVersion, phoneVm.syncVersion)

        // Sync now pulls the server's backup (the tablet's new favourite reaches the phone), then pushes.
        var synced: Boolean? = null
        phoneVm.syncNow { synced = it }
        host.settleUntil { synced != null }
        assertEquals(true, synced)
        assertTrue(favKeys(host).toString(), "書く" in favKeys(host))
        assertEquals(serverBackup(phoneVm.accountToken).getInt("version"), phoneVm.syncVersion)

        // Sign-out clears the account.
        phoneVm.signOut()
        assertFalse(phoneVm.isSignedIn)
        val p = app.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        assertNull(p.getString("account_token", null))
        assertNull(p.getString("account_sub", null))
        assertEquals(0, phoneVm.syncVersion)
    }

    @Test
    fun refusedTokenAndClosedPickerShowTheirErrors() {
        val host = startApp()
        // An ID token the server refuses (expired): the connection message, nothing stored.
        StandInCredentialProvider.tokenLifetimeSeconds = -60
        assertEquals("no connection", host.signIn())
        assertFalse(host.vm().isSignedIn)
        assertNull(app.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("account_token", null))
        // The picker closed: the sign-in-failed message.
        StandInCredentialProvider.account = null
        assertEquals("sign-in failed", host.signIn())
        assertFalse(host.vm().isSignedIn)
    }
}
