package com.example.verbtrainer

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * From the settings sheet, with the stand-in server offering a newer app: the row shows its
 * version, and "download and install" downloads the APK, checks it against its size and SHA-256
 * and starts the system installer with it; a file that fails the check starts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppUpdateTest {

    @get:Rule
    val standIn = StandInServerRule()
    private val server get() = standIn.server
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Test
    fun appUpdateDownloadsTheCheckedApkAndOpensTheInstaller() {
        val apk = ByteArray(300_000) { (it * 31 + 7).toByte() }
        server.publishApp(2196, "1.1", "Fixes", apk)
        val host = AppHost()
        SettingsDriver.openSettings(host)
        SettingsDriver.click(host, "Check now")
        host.settleUntil(20_000) { SettingsDriver.texts().contains("1.0 → 1.1") }
        assertTrue(SettingsDriver.texts().toString(), SettingsDriver.texts().contains("1.0 → 1.1"))

        SettingsDriver.click(host, "Download and install")
        // The network is up: the callbacks WorkManager registered for the download's network
        // constraint hear of it, as on a device (Robolectric calls none by itself).
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!); it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        val vm = SettingsDriver.vm(host)
        host.settleUntil(30_000) { vm.apkDownloadProgress == "done" }
        assertEquals(WorkManager.getInstance(app).getWorkInfosForUniqueWork("apk_download").get().toString(), "done", vm.apkDownloadProgress)
        val file = app.cacheDir.resolve("apk/update-2196.apk")
        assertTrue(file.readBytes().contentEquals(apk))
        // The system installer is started with the checked file.
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.example.verbtrainer.fileprovider/apk/update-2196.apk", install.data.toString())

        // A newer release whose file does not match its SHA-256: the download fails, nothing is started.
        server.publishApp(2197, "1.2", "Fixes", apk)
        server.route("/api/app/apk") { StandInServer.Reply(200, "application/vnd.android.package-archive", apk.reversedArray()) }
        SettingsDriver.click(host, "Check now")
        host.settleUntil(20_000) { SettingsDriver.texts().contains("1.0 → 1.2") }
        SettingsDriver.click(host, "Download and install")
        host.settleUntil(30_000) { !vm.apkDownloadInProgress }
        assertEquals(WorkInfo.State.FAILED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("apk_download").get().single().state)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
