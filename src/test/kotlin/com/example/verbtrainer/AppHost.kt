package com.example.verbtrainer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowContextImpl
import java.io.File
import java.time.Duration
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Robolectric as the app's host: starts MainActivity from an intent the way the launcher, the
 * Share sheet or the widget would, lets it settle, and reads what it shows.
 */
class AppHost(intent: Intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)) {
    init {
        // On a device androidx.startup's provider sets WorkManager up at process start; Robolectric
        // starts no provider, so the host does it.
        if (!WorkManager.isInitialized()) WorkManager.initialize(ApplicationProvider.getApplicationContext(), Configuration.Builder().build())
        // ML Kit's provider (MlKitInitProvider in the manifest) sets its context up at process start
        // on a device; here the host does it.
        MlKitContext.initializeIfNeeded(ApplicationProvider.getApplicationContext())
        // The factory of AndroidViewModels keeps the first Application it saw in a static; each test
        // has its own Application, so an activity's VM must not get an earlier one (its prefs and
        // database would be the earlier test's).
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Frames come at the display's pace as the clock advances: the app's endless animations
        // (blinking chips) would otherwise run frame after frame without the clock moving.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    val activity: MainActivity get() = controller.get()

    init {
        // Robolectric answers an inert framework credential service (its requests never return); as
        // on a device without one, CredentialManager then asks the provider the manifest names: the
        // stand-in sign-in service in stubs/.
        Shadow.extract<ShadowContextImpl>(activity.baseContext).removeSystemService("credential")
        // Robolectric reads the manifest's services as disabled; on a device that holder is enabled.
        activity.packageManager.setComponentEnabledSetting(
            ComponentName(activity, "androidx.credentials.playservices.CredentialProviderMetadataHolder"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP,
        )
    }

    /** Runs frames and lets background work (the bundled import on Dispatchers.IO) finish. */
    fun settle(millis: Long = 3_000) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Settles until [done] holds (the bundled import takes some seconds here), at most [maxMillis]. */
    fun settleUntil(maxMillis: Long = 60_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + maxMillis
        while (!done() && System.currentTimeMillis() < end) settle(250)
    }

    private fun composeRoots(v: View): List<ViewRootForTest> = when {
        v is ViewRootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every window's root view with its Compose roots: the activity's first, then its dialogs and popups. */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<Pair<View, ViewRootForTest>> {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val inst = wmg.getMethod("getInstance").invoke(null)
        val roots = (wmg.getDeclaredField("mViews").apply { isAccessible = true }.get(inst) as List<View>).toList()
        return roots.flatMap { r -> composeRoots(r).map { r to it } }
    }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** The semantics nodes of every window, in tree order. */
    fun allNodes(): List<SemanticsNode> = windows().flatMap { it.second.semanticsOwner.unmergedRootSemanticsNode.all() }

    /** The texts a node shows (its text and a field's content). */
    fun labels(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text on screen (the activity's window and the dialogs over it), in semantics order. */
    fun texts(): List<String> = allNodes().flatMap(::labels)

    /**
     * A click on the innermost clickable node that shows (itself or below) a text matching [what],
     * in the topmost window that has one (a menu or dialog over the page first); a field's content
     * is no such text.
     */
    fun click(what: (String) -> Boolean) {
        fun SemanticsNode.clickable() = config.getOrNull(SemanticsActions.OnClick) != null
        fun SemanticsNode.shows() = all().any { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { what(it.text) } == true }
        val topFirst = windows().reversed().flatMap { it.second.semanticsOwner.unmergedRootSemanticsNode.all() }
        var n = topFirst.firstOrNull { it.clickable() && it.shows() } ?: error("nothing clickable shows it: ${texts()}")
        while (true) n = n.all().drop(1).firstOrNull { it.clickable() && it.shows() } ?: break
        n.config[SemanticsActions.OnClick].action!!.invoke()
        settle(500)
    }

    /** A tap inside the text matching [what], at [fx] of its width, in whichever window shows it. */
    fun tapInText(fx: Float = 0.5f, what: (String) -> Boolean) {
        val (root, node) = windows().firstNotNullOf { (r, c) ->
            c.semanticsOwner.unmergedRootSemanticsNode.all().firstOrNull { n -> labels(n).any(what) }?.let { r to it }
        }
        val b = node.boundsInWindow
        tap(b.left + (b.right - b.left) * fx, (b.top + b.bottom) / 2f, root)
    }

    /** A tap in the middle of the node described [desc] (an icon), in the topmost window that shows one. */
    fun tapDescribed(desc: String) {
        val (root, node) = windows().reversed().firstNotNullOf { (r, c) ->
            c.semanticsOwner.unmergedRootSemanticsNode.all()
                .firstOrNull { n -> n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(desc) == true }?.let { r to it }
        }
        val b = node.boundsInWindow
        tap((b.left + b.right) / 2f, (b.top + b.bottom) / 2f, root)
    }

    /** A press held at a point of the activity's window, in pixels, until a long press takes. */
    fun longPress(x: Float, y: Float) {
        val view = activity.window.decorView
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        settle(1_000)
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        settle(500)
    }

    /** The system Back key, to the topmost window (a sheet or dialog over the activity, else the activity). */
    fun pressBack() {
        val root = windows().last().first
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        settle(1_000)
    }

    /** Two taps at a point of the activity's window, in pixels, close enough for a double tap. */
    fun doubleTap(x: Float, y: Float) {
        val view = activity.window.decorView
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 160, MotionEvent.ACTION_UP, x, y, 0))
        settle(500)
    }

    /** A tap at a point of the window, in pixels. */
    fun tap(x: Float, y: Float, view: View = activity.window.decorView) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(500)
    }

    /** Draws a frame: the drawing lays out what the last input changed (subcompositions included). */
    fun draw() {
        val view = activity.window.decorView
        if (view.width > 0 && view.height > 0) view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
    }

    fun screenshot(file: File) {
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /** Closes and forgets the app's database singleton, so the next cold start opens its own. */
        fun closeDatabase() {
            val f = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
            (f.get(null) as AppDatabase?)?.close()
            f.set(null, null)
        }

        /** Runs [W] once with input `id` = [id], as WorkManager would. */
        inline fun <reified W : CoroutineWorker> runWorker(ctx: Context, id: String?): ListenableWorker.Result {
            val params = WorkerParameters(
                UUID.randomUUID(), if (id == null) workDataOf() else workDataOf("id" to id), emptyList(),
                WorkerParameters.RuntimeExtras(), 1, 0, Executors.newSingleThreadExecutor(), Dispatchers.Default,
                WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), object : WorkerFactory() {
                    override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker? = null
                },
                { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
                { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            )
            val worker = W::class.java.getConstructor(Context::class.java, WorkerParameters::class.java)
                .newInstance(ctx.applicationContext, params)
            return runBlocking { worker.doWork() }
        }
    }
}
