package com.example.verbtrainer

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.cancellation.CancellationException

/** Engine preferences + one-shot translation. */
internal class TrSettings(private val app: Context) {
    var useLocal by mutableStateOf(TranslatorPrefs.get(app, "local", true))
    var useCloud by mutableStateOf(TranslatorPrefs.get(app, "cloud", true))
    var showBoth by mutableStateOf(TranslatorPrefs.get(app, "both", false))
    var live by mutableStateOf(TranslatorPrefs.get(app, "live", true))
    var gloss by mutableStateOf(TranslatorPrefs.get(app, "gloss", true))
    /** Speak each phrase aloud in the verb dialogues. */
    var speakDialog by mutableStateOf(TranslatorPrefs.get(app, "dlg_speak", true))
    /** Japanese translation style, persisted under "jp_style". */
    var jpStyle by mutableStateOf(TranslatorPrefs.getS(app, "jp_style", ""))
    /**
     * Empty means the cloud engine is skipped.
     */
    var token = ""
    private val mutex = Mutex()
    fun save(key: String, v: Boolean) = TranslatorPrefs.set(app, key, v)

    fun saveJpStyle(v: String) { jpStyle = v; TranslatorPrefs.setS(app, "jp_style", v) }

    /** Button-driven one-shot: cloud (online) first, on-device model (offline) as fallback, or
     *  device-first when [deviceFirst]. Serialized by a mutex; cancellation is rethrown. */
    suspend fun once(text: String, src: String, dst: String, deviceFirst: Boolean = false): TrOnce = mutex.withLock {
        val t = text.trim()
        // Whitespace-only input returns an empty result with no error and never reaches either
        // engine.
        if (t.isEmpty()) return TrOnce("", "", "")

        // A device attempt that throws or gives empty text falls through to the cloud instead of
        // failing.
        if (deviceFirst && useLocal && LocalTranslator.state == LocalTranslator.State.READY && t.length <= 600) {
            try {
                val r = LocalTranslator.translate(t, src, dst) { }
                if (r.text.isNotEmpty()) return TrOnce(r.text, "device", "")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // fall through to the cloud
            }
        }

        var cloudFail = ""
        if (useCloud && token.isNotEmpty()) {
            // Cloud is skipped above 1500 chars. Such text also exceeds the 600-char local limit,
            // so a 1600-char text ends with "long".
            if (t.length > 1500) cloudFail = "long"
            else when (val r = CloudTranslator.translate(token, t, src, dst)) {
                is CloudTranslation.Ok  -> return TrOnce(r.text, "cloud", "")
                is CloudTranslation.Err -> cloudFail = r.kind
            }
        }

        if (useLocal && LocalTranslator.state == LocalTranslator.State.READY && t.length <= 600) {
            try {
                val r = LocalTranslator.translate(t, src, dst) { }
                return TrOnce(r.text, "device", "")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A local failure here reports "unavailable", replacing any cloud error reason.
                return TrOnce("", "", "unavailable")
            }
        }

        // A cloud error reason takes precedence over the local-engine state.
        val err = when {
            cloudFail.isNotEmpty() -> cloudFail
            useLocal && TranslatorModels.installed == null -> "no_model"
            useLocal && t.length > 600 -> "long"
            // Reached when a model is installed but not READY.
            useLocal -> "loading"
            token.isEmpty() -> "session"
            else -> "off"
        }
        return TrOnce("", "", err)
    }
}
