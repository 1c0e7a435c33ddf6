package com.example.verbtrainer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** A photo picked beside the search field is read by OCR; its text goes to the search or the reader. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PhotoOcrTest {

    private val host = AppHost()
    private val ui = ReaderUi(host)
    private val vm = ViewModelProvider(host.activity)[QuizViewModel::class.java]

    /** A photo of a printed Japanese line, drawn in the app's own Japanese font. */
    private fun photo(text: String): Uri {
        val bmp = Bitmap.createBitmap(900, 240, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            typeface = Typeface.createFromFile(File("src/main/res/font/noto_sans_jp.ttf").absoluteFile)
            textSize = 96f
            color = Color.BLACK
            isAntiAlias = true
        }
        Canvas(bmp).apply { drawColor(Color.WHITE); drawText(text, 40f, 160f, paint) }
        val file = File(host.activity.cacheDir, "photo.png")
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Taps the photo button and picks [uri] in the system's photo picker; waits for the recognised text. */
    private fun pickPhoto(uri: Uri) {
        ui.click("Text from photo")
        val pick = shadowOf(host.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.action)
        shadowOf(host.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertTrue(ui.texts().toString(), ui.waitFor("All", 60_000))
    }

    @Test
    fun aPickedPhotoIsReadIntoTheSearchOrTheReader() {
        host.settleUntil { vm.dictRefreshTick > 0 }
        val uri = photo("日本語を読む")

        // Insert: the marked text becomes the query.
        pickPhoto(uri)
        ui.click("All")
        val shown = ui.texts()
        ui.click("Insert")
        assertTrue(vm.searchQuery, "日本" in vm.searchQuery && vm.searchQuery in shown)
        assertTrue(ui.texts().none { it == "Insert" })

        // Read: the reader page opens with the text.
        pickPhoto(uri)
        ui.click("All")
        ui.click("Read")
        // The reader takes it and shows it with its readings (the search field holds the text too).
        host.settleUntil(20_000) { vm.readerIncomingText == null && ui.texts().any { it.startsWith("にほん") } }
        assertTrue(ui.texts().toString(), ui.texts().any { it.startsWith("にほん") })
        assertTrue(ui.texts().none { it == "Insert" })
    }
}
