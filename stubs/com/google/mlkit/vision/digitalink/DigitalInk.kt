// Stand-in for com.google.mlkit:digital-ink-recognition, which the package registry does not serve.
// It holds only the members MlKitInk calls. The real recognizer runs a downloaded on-device model;
// this one matches the drawn strokes against the app's own kanji stroke data (assets/stroke_refs.txt,
// read through StrokeRefs), and its "model" counts as downloaded when that data is there.
package com.google.mlkit.vision.digitalink

import com.example.verbtrainer.KanjiStrokeData
import com.example.verbtrainer.StrokeRefs
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.inject.Provider
import com.google.mlkit.common.MlKitException
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.common.sdkinternal.ModelType
import com.google.mlkit.common.sdkinternal.model.RemoteModelManagerInterface
import kotlin.math.abs
import kotlin.math.hypot

class DigitalInkRecognitionModelIdentifier private constructor(val languageTag: String) {
    companion object {
        /** Only Japanese has stroke data here; other tags give null, as an unknown tag does. */
        fun fromLanguageTag(tag: String): DigitalInkRecognitionModelIdentifier? =
            if (tag == "ja") DigitalInkRecognitionModelIdentifier(tag) else null
    }
}

class DigitalInkRecognitionModel private constructor(val identifier: DigitalInkRecognitionModelIdentifier) :
    com.google.mlkit.common.model.RemoteModel(identifier.languageTag, null, ModelType.DIGITAL_INK) {
    class Builder internal constructor(private val id: DigitalInkRecognitionModelIdentifier) {
        fun build() = DigitalInkRecognitionModel(id)
    }

    companion object {
        fun builder(id: DigitalInkRecognitionModelIdentifier) = Builder(id)
    }
}

class DigitalInkRecognizerOptions private constructor(val model: DigitalInkRecognitionModel) {
    class Builder internal constructor(private val model: DigitalInkRecognitionModel) {
        fun build() = DigitalInkRecognizerOptions(model)
    }

    companion object {
        fun builder(model: DigitalInkRecognitionModel) = Builder(model)
    }
}

object DigitalInkRecognition {
    /**
     * The options are ignored, so every client matches against the app's stroke data whatever
     * model was chosen, whereas ML Kit returns a recognizer bound to the model in the options.
     */
    fun getClient(options: DigitalInkRecognizerOptions): DigitalInkRecognizer = DigitalInkRecognizer()
}

class Ink private constructor(val strokes: List<Stroke>) {
    class Point private constructor(val x: Float, val y: Float, val t: Long?) {
        companion object {
            fun create(x: Float, y: Float, t: Long) = Point(x, y, t)
        }
    }

    class Stroke private constructor(val points: List<Point>) {
        class Builder internal constructor() {
            private val points = ArrayList<Point>()
            fun addPoint(p: Point): Builder { points.add(p); return this }
            fun build() = Stroke(points.toList())
        }

        companion object {
            fun builder() = Builder()
        }
    }

    class Builder internal constructor() {
        private val strokes = ArrayList<Stroke>()
        fun addStroke(s: Stroke): Builder { strokes.add(s); return this }
        fun build() = Ink(strokes.toList())
    }

    companion object {
        fun builder() = Builder()
    }
}

class WritingArea(val width: Float, val height: Float)

class RecognitionContext private constructor(val preContext: String, val writingArea: WritingArea?) {
    class Builder internal constructor() {
        private var preContext = ""
        private var area: WritingArea? = null
        fun setPreContext(s: String): Builder { preContext = s; return this }
        fun setWritingArea(a: WritingArea): Builder { area = a; return this }
        fun build() = RecognitionContext(preContext, area)
    }

    companion object {
        fun builder() = Builder()
    }
}

class RecognitionCandidate(val text: String, val score: Float?)

class RecognitionResult(val candidates: List<RecognitionCandidate>)

/**
 * Matches the ink as one character: both the ink and each reference glyph are scaled into a unit
 * square (aspect kept, centred), every stroke is resampled to [SAMPLES] points, and strokes are
 * compared in drawing order. A glyph with another stroke count pays [COUNT_PENALTY] per stroke.
 */
class DigitalInkRecognizer internal constructor() {
    fun recognize(ink: Ink): Task<RecognitionResult> = recognize(ink, null)

    /**
     * The context is never read, so pre-context and writing area leave the result unchanged,
     * unlike ML Kit, which uses both when ranking candidates.
     */
    fun recognize(ink: Ink, context: RecognitionContext?): Task<RecognitionResult> {
        val refs = StrokeRefs.load(MlKitContext.getInstance().applicationContext)
        if (refs.isEmpty()) {
            return Tasks.forException(MlKitException("no stroke data", MlKitException.UNAVAILABLE))
        }
        val drawn = ink.strokes.map { s -> s.points.map { it.x to it.y } }.filter { it.size >= 2 }
        if (drawn.isEmpty()) return Tasks.forResult(RecognitionResult(emptyList()))
        val input = shape(drawn)
        val ranked = refs.entries
            .filter { abs(it.value.strokes.size - drawn.size) <= MAX_COUNT_GAP }
            .map { it.key to distance(input, shape(it.value.strokes)) }
            .sortedBy { it.second }
            .take(MAX_CANDIDATES)
        return Tasks.forResult(RecognitionResult(ranked.map { RecognitionCandidate(it.first.toString(), it.second) }))
    }

    private fun distance(a: List<List<Pair<Float, Float>>>, b: List<List<Pair<Float, Float>>>): Float {
        val n = minOf(a.size, b.size)
        var sum = 0f
        for (i in 0 until n) {
            for (k in 0 until SAMPLES) {
                sum += hypot(a[i][k].first - b[i][k].first, a[i][k].second - b[i][k].second)
            }
        }
        return sum / (n * SAMPLES) + COUNT_PENALTY * abs(a.size - b.size)
    }

    private fun shape(strokes: List<List<Pair<Float, Float>>>): List<List<Pair<Float, Float>>> {
        val all = strokes.flatten()
        val minX = all.minOf { it.first }; val maxX = all.maxOf { it.first }
        val minY = all.minOf { it.second }; val maxY = all.maxOf { it.second }
        val side = maxOf(maxX - minX, maxY - minY).coerceAtLeast(1e-3f)
        val cx = (minX + maxX) / 2f; val cy = (minY + maxY) / 2f
        return strokes.map { s ->
            resample(s.map { (x, y) -> ((x - cx) / side + 0.5f) to ((y - cy) / side + 0.5f) })
        }
    }

    private fun resample(pts: List<Pair<Float, Float>>): List<Pair<Float, Float>> {
        val seg = (1 until pts.size).map { hypot(pts[it].first - pts[it - 1].first, pts[it].second - pts[it - 1].second) }
        val total = seg.sum()
        if (total <= 0f) return List(SAMPLES) { pts.first() }
        val out = ArrayList<Pair<Float, Float>>(SAMPLES)
        var i = 0
        var walked = 0f
        for (k in 0 until SAMPLES) {
            val target = total * k / (SAMPLES - 1)
            while (i < seg.size - 1 && walked + seg[i] < target) { walked += seg[i]; i++ }
            val f = if (seg[i] > 0f) ((target - walked) / seg[i]).coerceIn(0f, 1f) else 0f
            val (x0, y0) = pts[i]; val (x1, y1) = pts[i + 1]
            out.add((x0 + (x1 - x0) * f) to (y0 + (y1 - y0) * f))
        }
        return out
    }

    private companion object {
        const val SAMPLES = 8
        const val MAX_COUNT_GAP = 2
        const val COUNT_PENALTY = 0.25f
        const val MAX_CANDIDATES = 10
    }
}

/** The "model" is the app's stroke data: downloaded when assets/stroke_refs.txt has glyphs. */
private object StrokeDataModelManager : RemoteModelManagerInterface<DigitalInkRecognitionModel> {
    private fun present() = StrokeRefs.load(MlKitContext.getInstance().applicationContext).isNotEmpty()

    override fun isModelDownloaded(model: DigitalInkRecognitionModel): Task<Boolean> = Tasks.forResult(present())

    /**
     * The download conditions are ignored: the task succeeds at once when stroke data exists,
     * while ML Kit downloads the model only when those conditions are met.
     */
    override fun download(model: DigitalInkRecognitionModel, conditions: DownloadConditions): Task<Void> =
        if (present()) Tasks.forResult(null)
        else Tasks.forException(MlKitException("no stroke data", MlKitException.UNAVAILABLE))

    /**
     * Deleting does nothing here, so isModelDownloaded still reports true afterwards, unlike ML
     * Kit, which removes the model from the device.
     */
    override fun deleteDownloadedModel(model: DigitalInkRecognitionModel): Task<Void> = Tasks.forResult(null)

    /**
     * Always an empty set, even while isModelDownloaded reports true, whereas ML Kit lists the
     * models that are on the device.
     */
    override fun getDownloadedModels(): Task<Set<DigitalInkRecognitionModel>> = Tasks.forResult(emptySet())
}

/** Registers the stand-in model manager with ML Kit, as the real library's registrar does. */
class DigitalInkRegistrar : ComponentRegistrar {
    override fun getComponents(): List<Component<*>> = listOf(
        Component.intoSet(
            RemoteModelManager.RemoteModelManagerRegistration(
                DigitalInkRecognitionModel::class.java,
                Provider<RemoteModelManagerInterface<DigitalInkRecognitionModel>> { StrokeDataModelManager },
            ),
            RemoteModelManager.RemoteModelManagerRegistration::class.java,
        )
    )
}
