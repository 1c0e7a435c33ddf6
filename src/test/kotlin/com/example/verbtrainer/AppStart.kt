package com.example.verbtrainer

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=AppStart).
 * -Dshare=TEXT starts the app as the Share sheet would; -DopenType=T -DopenKey=K as the widget's
 * open-word action does. Writes target/app-start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppStart {
    @Test
    fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("share")?.let {
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, it)
        }
        val type = System.getProperty("openType")
        val key = System.getProperty("openKey")
        if (type != null && key != null) {
            intent.putExtra(MainActivity.EXTRA_OPEN_WORD_TYPE, type)
            intent.putExtra(MainActivity.EXTRA_OPEN_WORD_KEY, key)
        }
        val host = AppHost(intent)
        // Until the word lists are loaded (the bundled import at the first start takes some seconds).
        host.settleUntil { ViewModelProvider(host.activity)[QuizViewModel::class.java].dictRefreshTick > 0 }
        host.settle(2_000)
        val png = File("target/app-start.png")
        host.screenshot(png)
        println("screenshot: ${png.absolutePath}")
        host.texts().forEach { println("text: $it") }
    }
}
