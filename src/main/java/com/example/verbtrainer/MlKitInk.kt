package com.example.verbtrainer

import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.common.model.RemoteModelManager
import com.google.mlkit.vision.digitalink.DigitalInkRecognition
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModel
import com.google.mlkit.vision.digitalink.DigitalInkRecognitionModelIdentifier
import com.google.mlkit.vision.digitalink.DigitalInkRecognizer
import com.google.mlkit.vision.digitalink.DigitalInkRecognizerOptions
import com.google.mlkit.vision.digitalink.Ink
import com.google.mlkit.vision.digitalink.RecognitionContext
import com.google.mlkit.vision.digitalink.WritingArea
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

private const val PRE_CONTEXT_MAX = 8

/**
 * Распознавание японского рукописного ввода через ML Kit Digital Ink
 * (on-device модель; при наличии размеров площадки передаётся контекст
 * распознавания: pre-context + writing area).
 *
 * Модель скачивается при вызове ensureModel(), если её ещё нет на устройстве.
 * Если загрузка не удалась, recognize() молча вернёт пустой список.
 */
object MlKitInk {
    enum class State { IDLE, DOWNLOADING, READY, UNAVAILABLE }

    @Volatile
    private var recognizer: DigitalInkRecognizer? = null

    @Volatile
    var state: State = State.IDLE
        private set

    /** Причина последней ошибки, чтобы UI мог её показать. */
    @Volatile
    var error: String? = null
        private set

    /**
     * Evaluated once per process, so a missing tag or a builder failure leaves the model null for
     * good, with the reason kept in error.
     */
    private val model by lazy {
        try {
            // null, если тег не распознан
            val id = DigitalInkRecognitionModelIdentifier.fromLanguageTag("ja") ?: return@lazy null
            DigitalInkRecognitionModel.builder(id).build()
        } catch (t: Throwable) {
            error = t.message
            null
        }
    }
    private val manager: RemoteModelManager by lazy { RemoteModelManager.getInstance() }

    private fun recognizerOrNull(): DigitalInkRecognizer? {
        // Fast path reads the volatile field without locking. The lock below ensures only one
        // client is ever created.
        recognizer?.let { return it }
        val m = model ?: return null
        synchronized(this) {
            if (recognizer == null) {
                recognizer = DigitalInkRecognition.getClient(
                    DigitalInkRecognizerOptions.builder(m).build()
                )
            }
            return recognizer
        }
    }

    /** Скачивает модель, если её ещё нет на устройстве. Возвращает готовность модели. */
    suspend fun ensureModel(): Boolean {
        val m = model
        if (m == null) {
            state = State.UNAVAILABLE
            error = error ?: "модель японского недоступна"
            return false
        }
        // Only READY short-circuits. After UNAVAILABLE, a later call checks and downloads again.
        if (state == State.READY) return true
        val installed = suspendCancellableCoroutine { cont ->
            manager.isModelDownloaded(m)
                .addOnSuccessListener { cont.resume(it) }
                .addOnFailureListener { cont.resume(false) }
        }
        if (installed) {
            state = State.READY
            return true
        }
        state = State.DOWNLOADING
        val ok = suspendCancellableCoroutine { cont ->
            manager.download(m, DownloadConditions.Builder().build())
                .addOnSuccessListener { cont.resume(true) }
                .addOnFailureListener {
                    error = it.message
                    cont.resume(false)
                }
        }
        state = if (ok) State.READY else State.UNAVAILABLE
        return ok
    }

    /**
     * Список кандидатов, предложенных моделью для нарисованных штрихов.
     * Пустой список, если штрихов нет, модель недоступна или распознавание
     * завершилось ошибкой.
     *
     * @param areaW / @param areaH размер writing area; если хотя бы один из них
     * не больше 0, контекст распознавания не задаётся.
     */
    suspend fun recognize(
        strokes: List<InkStroke>,
        areaW: Float = 0f,
        areaH: Float = 0f,
        preContext: String = ""
    ): List<String> {
        if (strokes.isEmpty()) return emptyList()
        // The first call may suspend for the whole model download.
        if (!ensureModel()) return emptyList()
        val rec = recognizerOrNull() ?: return emptyList()
        val ink = Ink.builder().let { b ->
            strokes.forEach { s ->
                if (s.points.size < 2) return@forEach
                val sb = Ink.Stroke.builder()
                s.points.forEachIndexed { i, p ->
                    sb.addPoint(Ink.Point.create(p.x, p.y, s.times[i].toLong()))
                }
                b.addStroke(sb.build())
            }
            b.build()
        }
        // Context is sent only when both sides are positive. For example, a 300×0 area gets plain
        // recognition.
        val context = if (areaW > 0f && areaH > 0f) {
            try {
                RecognitionContext.builder()
                    .setWritingArea(WritingArea(areaW, areaH))
                    .setPreContext(preContext.takeLast(PRE_CONTEXT_MAX))
                    .build()
            } catch (t: Throwable) {
                error = t.message
                null
            }
        } else null

        // Recognition errors, reported or thrown, end up as an empty list with the message in
        // error.
        return try {
            suspendCancellableCoroutine { cont ->
                val task = if (context != null) rec.recognize(ink, context) else rec.recognize(ink)
                task
                    .addOnSuccessListener { result -> cont.resume(result.candidates.map { it.text }) }
                    .addOnFailureListener {
                        error = it.message
                        cont.resume(emptyList())
                    }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            error = t.message
            emptyList()
        }
    }
}
