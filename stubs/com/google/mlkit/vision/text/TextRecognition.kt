// Stand-in for the engine seam of ML Kit text recognition. The served library (play-services-mlkit-
// text-recognition-common) keeps Text, TextRecognizer and InputImage; its own TextRecognition.getClient
// binds the recognizer to a native OCR pipeline (libmlkit_google_ocr_pipeline.so, built for Android
// only) or to a Play services module, and neither loads on this host. This class replaces that one
// factory: its recognizer reads the image with Debian's Tesseract (packages tesseract-ocr and
// tesseract-ocr-jpn; `tesseract … tsv` gives words with their boxes) and hands the result back as
// ML Kit's Text blocks, lines and elements.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.media.Image
import com.google.android.gms.common.Feature
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.odml.image.MlImage
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.interfaces.Detector
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer =
        TesseractTextRecognizer(if (options.languageHint == "ja") "jpn+eng" else "eng")
}

private class TesseractTextRecognizer(private val languages: String) : TextRecognizer {
    private val executor = Executors.newSingleThreadExecutor()

    override fun process(image: InputImage): Task<Text> {
        val bmp = image.bitmapInternal
            ?: return Tasks.forException(IllegalArgumentException("only bitmap images are read"))
        return Tasks.call(executor) { read(bmp) }
    }

    override fun process(bitmap: Bitmap, rotationDegrees: Int): Task<Text> =
        process(InputImage.fromBitmap(bitmap, rotationDegrees))

    override fun process(image: MlImage): Task<Text> = unsupported()
    override fun process(image: Image, rotationDegrees: Int): Task<Text> = unsupported()
    override fun process(image: Image, rotationDegrees: Int, matrix: Matrix): Task<Text> = unsupported()
    override fun process(buffer: ByteBuffer, width: Int, height: Int, rotationDegrees: Int, format: Int): Task<Text> =
        unsupported()

    private fun unsupported(): Task<Text> =
        Tasks.forException(IllegalArgumentException("only bitmap images are read"))

    override fun getDetectorType() = Detector.TYPE_TEXT_RECOGNITION
    override fun getOptionalFeatures(): Array<Feature> = emptyArray()
    override fun close() = executor.shutdown()

    /** Runs Tesseract on the bitmap and groups its words (TSV rows, level 5) by block and line. */
    private fun read(bmp: Bitmap): Text {
        val png = File.createTempFile("ocr", ".png")
        try {
            png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // --psm 11: text anywhere on the photo, with no page layout assumed (3 finds no page in a single line).
            val proc = ProcessBuilder("tesseract", png.path, "stdout", "-l", languages, "--psm", "11", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            val out = proc.inputStream.bufferedReader().readText()
            if (proc.waitFor() != 0) throw IllegalStateException("tesseract failed")
            return toText(out)
        } finally {
            png.delete()
        }
    }

    private class Word(val block: Int, val line: Int, val text: String, val box: Rect)

    private fun toText(tsv: String): Text {
        val words = tsv.lineSequence().drop(1).mapNotNull { row ->
            val c = row.split('\t')
            if (c.size < 12 || c[0] != "5" || c[11].isBlank()) return@mapNotNull null
            val (l, t, w, h) = (6..9).map { c[it].toInt() }
            // Paragraph and line numbers together name a line within the block.
            Word(c[2].toInt(), c[3].toInt() * 1000 + c[4].toInt(), c[11].trim(), Rect(l, t, l + w, t + h))
        }.toList()
        val blocks = words.groupBy { it.block }.values.map { inBlock ->
            val lines = inBlock.groupBy { it.line }.values.map { inLine ->
                val elements = inLine.map {
                    Text.Element(it.text, it.box, emptyList<Any>(), "ja", null, 0f, 0f, emptyList<Any>())
                }
                Text.Line(joined(inLine.map { it.text }), union(inLine.map { it.box }), emptyList<Any>(), "ja", null,
                    elements, 0f, 0f)
            }
            Text.TextBlock(lines.joinToString("\n") { it.text }, union(lines.map { it.boundingBox!! }), emptyList<Any>(),
                "ja", null, lines)
        }
        return Text(blocks.joinToString("\n") { it.text }, blocks)
    }

    /** Japanese words join without spaces; others keep one. */
    private fun joined(parts: List<String>) = buildString {
        parts.forEach {
            if (isNotEmpty() && !(last().code >= 0x3000 && it.first().code >= 0x3000)) append(' ')
            append(it)
        }
    }

    private fun union(boxes: List<Rect>) = Rect(boxes.first()).apply { boxes.forEach { union(it) } }
}
