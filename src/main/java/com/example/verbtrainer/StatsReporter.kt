/*
 * Tracks how long the app process stays in the foreground each UTC day and reports it, along with
 * a per-device random id, the stored db_version and an optional account_sub, as a JSON POST to a
 * stats server. init must be called first: it registers a process lifecycle observer whose onStop
 * adds elapsed seconds to a day-keyed counter in shared preferences, and it schedules
 * StatsPingWorker work through WorkManager. sendPing reads that same counter, and on success
 * writes the marker that init checks before it queues a one-off ping.
 */
package com.example.verbtrainer

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Anonymous app usage statistics keyed by a random per-device UUID.
 */
object StatsReporter {

    /**
     * One preference file holds the device id, the daily counter and the ping marker; db_version
     * and account_sub are read from it but never written by this object.
     */
    private const val PREFS = "verbtrainer_prefs"
    private const val WORK_NAME = "stats_daily_ping"
    private const val VERSION_WORK_NAME = "stats_version_ping"
    private const val SERVER = "https://api.stats-host.example"
    /**
     * Used for both the connect and the read timeout, so a ping can wait up to 15 s in each phase.
     */
    private const val TIMEOUT_MS = 15_000

    /**
     * Ensures repeated init calls add only one observer; the work scheduling in init still runs on
     * every call.
     */
    private var lifecycleObserverRegistered = false

    internal fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The day key is compared as a string, so a new day starts at UTC midnight regardless of the
     * device time zone.
     */
    private fun todayUtc(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }

    /** Stable per-device UUID. Created on first call. */
    fun deviceId(context: Context): String {
        val p = prefs(context)
        p.getString("stats_device_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        p.edit().putString("stats_device_id", id).apply()
        return id
    }

    /** Adds foreground seconds to today's (UTC) total; the total restarts on a new day. */
    fun addForegroundSeconds(context: Context, seconds: Long) {
        // Sessions shorter than one second arrive as 0 after the integer division in onStop and
        // are dropped here.
        if (seconds <= 0) return
        val p = prefs(context)
        val day = todayUtc()
        // Same day: a stored 300 plus 120 gives 420; a different or missing day discards the old
        // total, so only 120 is stored.
        val stored = if (p.getString("stats_last_day", null) == day)
            p.getLong("stats_session_seconds_today", 0L) else 0L
        p.edit()
            .putString("stats_last_day", day)
            .putLong("stats_session_seconds_today", stored + seconds)
            .apply()
    }

    /** Accumulated foreground seconds for today (UTC), 0 if none were recorded today. */
    internal fun sessionSecondsToday(context: Context): Long {
        val p = prefs(context)
        // A total left over from an earlier day reads as 0 but is not cleared until
        // addForegroundSeconds next writes.
        if (p.getString("stats_last_day", null) == todayUtc())
            return p.getLong("stats_session_seconds_today", 0L)
        return 0L
    }

    /** POST a ping. Returns true on HTTP 200, false otherwise or on error. */
    suspend fun sendPing(context: Context): Boolean = withContext(Dispatchers.IO) {
        // The catch turns both preference and network failures into false.
        try {
            val p = prefs(context)
            val dbVersion = p.getInt("db_version", 0)
            val accountSub = p.getString("account_sub", null)

            val body = JSONObject().apply {
                put("device_id", deviceId(context))
                put("app_version", "")
                put("db_version", dbVersion)
                put("session_seconds", sessionSecondsToday(context))
                if (accountSub != null) put("account_sub", accountSub)
            }

            val conn = URL(ServerConfig.url(SERVER, "/api/stats/ping")).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // use closes the stream before responseCode is read.
                conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                // Only exactly 200 counts; other 2xx codes such as 204 return false.
                val ok = conn.responseCode == HttpURLConnection.HTTP_OK
                if (ok) p.edit().putString("stats_last_version", "").apply()
                ok
            } finally { conn.disconnect() }
        } catch (e: Exception) {
            false
        }
    }

    /** Registers the foreground-time observer once and schedules the ping jobs. */
    fun init(context: Context) {
        if (!lifecycleObserverRegistered) {
            lifecycleObserverRegistered = true
            // Shared by both callbacks; 0 means no onStart has been seen since the last onStop.
            var startMs = 0L
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    startMs = System.currentTimeMillis()
                }
                override fun onStop(owner: LifecycleOwner) {
                    // Example: onStart at 10,000 ms and onStop at 75,500 ms add 65 s; resetting to
                    // 0 makes a repeated onStop add nothing.
                    if (startMs > 0) {
                        addForegroundSeconds(context.applicationContext,
                            (System.currentTimeMillis() - startMs) / 1000L)
                        startMs = 0L
                    }
                }
            })
        }

        // Periodic: once per 24 h
        val request = PeriodicWorkRequestBuilder<StatsPingWorker>(
            PING_INTERVAL_HOURS, TimeUnit.HOURS
        ).build()

        val wm = WorkManager.getInstance(context.applicationContext)
        // KEEP leaves an existing schedule untouched, so calling init again does not restart the
        // 24 h period.
        wm.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)

        // One-off ping once a network is available, unless a successful ping
        // has already been recorded.
        val p = prefs(context.applicationContext)
        // A stored null, meaning no marker has been written yet, also queues the one-off ping.
        if (p.getString("stats_last_version", null) != "") {
            val immediate = OneTimeWorkRequestBuilder<StatsPingWorker>()
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            // REPLACE cancels any pending one-off with this name and queues this new request.
            wm.enqueueUniqueWork(
                VERSION_WORK_NAME, ExistingWorkPolicy.REPLACE, immediate
            )
        }
    }

    private const val PING_INTERVAL_HOURS = 24L
}
