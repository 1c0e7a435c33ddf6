package com.example.verbtrainer

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.mlkit.common.sdkinternal.MlKitContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowContextImpl
import java.io.File
import java.time.Duration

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

    private fun composeRoot(v: View): ViewRootForTest? = when {
        v is ViewRootForTest -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { composeRoot(v.getChildAt(it)) }
        else -> null
    }

    /** Every text on screen, in semantics order. */
    fun texts(): List<String> {
        val root = composeRoot(activity.window.decorView) ?: return emptyList()
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            n.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /** A tap at a point of the window, in pixels. */
    fun tap(x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        val view = activity.window.decorView
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(500)
    }

    fun screenshot(file: File) {
        val view = activity.window.decorView
        val bmp = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
