package com.example.verbtrainer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.Locale

/**
 * Thin, app-scoped wrapper around the platform Text-To-Speech engine so any
 * screen can speak Japanese with a single call:
 *
 *   JapaneseTts.speak("魚を食べる")
 *
 * Implementation notes:
 *  - The engine is created once in [init] and kept until [shutdown].
 *  - [speak] re-selects the voice on every call (advancing the rotation when
 *    several voices are configured).
 *  - After the system's voice-data installer returns, [refreshAvailability]
 *    re-checks whether Japanese speech is usable.
 */
object JapaneseTts {
    private var tts: TextToSpeech? = null

    private val availableState = mutableStateOf(false)

    /** Whether any Japanese text-to-speech engine/voice is currently usable. */
    var available: Boolean by availableState
        private set

    private val speakingState = mutableStateOf(false)

    /** Whether speech is currently playing. */
    var speaking: Boolean by speakingState
        internal set

    private val voiceDataMissingState = mutableStateOf(false)

    /**
     * The "Japanese speech isn't installed" signal, taken from querying the
     * LANGUAGE ([TextToSpeech.setLanguage] → LANG_MISSING_DATA). [available]
     * is not derived from the `voices` list.
     */
    var voiceDataMissing: Boolean by voiceDataMissingState
        private set

    /**
     * Queue index (0 = first) of the utterance currently being spoken by a
     * [speakAll] queue, or -1 when idle / between parts / playing a single
     * [speak]. Any stop path that sets [speaking] false also resets
     * [spokenIndex], [spokenRange] and [speakingTag] (see [finishAll]).
     */
    private val spokenIndexState = mutableStateOf(-1)
    var spokenIndex: Int by spokenIndexState
        internal set

    /**
     * Word/char span currently being spoken within the active part, driven by
     * the engine's `onRangeStart`. Cleared on each new part. Null when the
     * engine doesn't report ranges.
     */
    private val spokenRangeState = mutableStateOf<IntRange?>(null)
    var spokenRange: IntRange? by spokenRangeState
        internal set

    /**
     * Tag of the speech currently playing, so a button can flip to "stop" only
     * when its own text is playing. Empty when idle.
     */
    private val speakingTagState = mutableStateOf("")
    var speakingTag: String by speakingTagState
        private set

    private val everAvailableState = mutableStateOf(false)

    /**
     * True once Japanese TTS has been seen ready at least once; persisted
     * across process death.
     */
    var everAvailable: Boolean by everAvailableState
        private set

    private const val PREF_EVER_AVAILABLE = "tts_ever_available"

    private var appPrefs: SharedPreferences? = null

    /** Latch [everAvailableState] + persist it the first time TTS is seen ready. */
    private fun noteEverAvailable() {
        // The latch only goes from false to true and is written to prefs once. Nothing here resets
        // it.
        if (available && !everAvailableState.value) {
            everAvailableState.value = true
            appPrefs?.edit()?.putBoolean(PREF_EVER_AVAILABLE, true)?.apply()
        }
    }

    // Queue ids carry the part index so we can map an utterance back to its row.
    private const val QUEUE_ID_PREFIX = "jcore_q_"
    private var lastQueueId = ""
    // Utterance id used by both speak() and speakWithVoice() (via startSingle).
    private const val SINGLE_QUEUE_ID = "jcore_tts"

    private const val FOCUS_PAUSE_OTHERS = false

    // Grace window before audio focus is abandoned after speech ends, so
    // chained queue parts keep the focus.
    private const val FOCUS_RELEASE_DELAY_MS = 250L
    private val mainHandler = Handler(Looper.getMainLooper())
    private val releaseFocusRunnable = Runnable { abandonFocus() }

    /**
     * A short silent utterance played before the real speech when audio focus
     * was just granted, giving the audio route time to come up.
     */
    private const val PREROLL_ID = "jcore_pre"
    private const val FOCUS_PREROLL_MS = 350L

    // Speech rate bounds, default and step.
    const val RATE_MIN = 0.5f
    const val RATE_MAX = 1.5f
    const val RATE_DEFAULT = 1.0f
    const val RATE_STEP = 0.1f

    private var rate = 1.0f

    // User voice choice. One name = that voice for all speech;
    // several = rotated per utterance; empty = auto-select. Validated
    // against the live voice list at selection time so a missing/removed voice
    // silently falls back to auto instead of breaking TTS.
    private var voiceNames: List<String> = emptyList()
    private var rotationIndex = 0

    // User preference: lower other apps' volume while Japanese is spoken. On by
    // default.
    private var duckOthers = true

    private var focusRequest: AudioFocusRequest? = null
    private var audioManager: AudioManager? = null

    // True only while we actually hold an audio-focus grant; abandonFocus()
    // and the grace-release timer gate on this.
    private var hasFocus = false

    /**
     * AudioManager reports focus loss as -1 (permanent) or -2 (transient). Ducking (-3) is left
     * alone, so speech keeps playing at lower volume.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        // Losing the focus ends playback.
        if (change == -2 || change == -1) {
            // This is cleared before stop(). finishAll() then finds no focus and schedules no
            // release for a grant the system has already taken back.
            hasFocus = false
            if (speaking) stop()
        }
    }

    private val voicesState = mutableStateOf<List<JpVoice>>(emptyList())

    /** Installed Japanese voices on this device, best quality first (for Settings). */
    var voices: List<JpVoice>
        get() = voicesState.value
        private set(value) { voicesState.value = value }

    data class JpVoice(val name: String, val quality: Int, val needsNetwork: Boolean)

    private val voiceNeedsNetworkState = mutableStateOf(false)

    /** True when the voice currently selected on the engine needs a network connection. */
    var voiceNeedsNetwork: Boolean
        get() = voiceNeedsNetworkState.value
        private set(value) { voiceNeedsNetworkState.value = value }

    fun init(context: Context) {
        // A second init() does nothing, so the first caller's context decides the prefs and audio
        // service.
        if (tts != null) { return }
        val appContext = context.applicationContext
        audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        appPrefs = appContext.getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)
        // Seed the latch from a prior process.
        everAvailableState.value = appPrefs?.getBoolean(PREF_EVER_AVAILABLE, false) ?: false
        tts = TextToSpeech(appContext) { status ->
            if (status == TextToSpeech.SUCCESS) {
                // Detect "language known?" vs "voice data installed?" via
                // setLanguage, and treat MISSING_DATA (-1) AND NOT_SUPPORTED (-2)
                // as unavailable. Availability is not derived from `voices`.
                val langResult = tts?.setLanguage(Locale.JAPANESE)
                // LANG_NOT_SUPPORTED makes the engine unavailable but leaves this false. Only
                // missing data should offer the installer.
                voiceDataMissing = langResult == TextToSpeech.LANG_MISSING_DATA
                available = langResult != TextToSpeech.LANG_MISSING_DATA &&
                    langResult != TextToSpeech.LANG_NOT_SUPPORTED
                noteEverAvailable()
            } else {
                voiceDataMissing = false   // generic failure, not a missing-data signal
                available = false
            }
            // The rate is applied whatever the status, so a setRate() made before init still
            // reaches the engine.
            tts?.setSpeechRate(rate)
            refreshVoices()
            prepareVoice(false)
            tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    speaking = true
                    // "jcore_tts" and "jcore_pre" have no numeric suffix and map to -1.
                    spokenIndex = queueIndexOf(utteranceId)
                    spokenRange = null          // new part → no stale word highlight
                    KeepAwake.ping()
                }
                override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
                    // Ranges count only for the part that is current. A single speak() has index
                    // -1 on both sides, so its ranges apply too.
                    if (queueIndexOf(utteranceId) == spokenIndex) spokenRange = start until end
                }
                override fun onDone(utteranceId: String?) { finishIfLast(utteranceId) }
                @Deprecated("deprecated in API level 21")
                override fun onError(utteranceId: String?) { finishIfLast(utteranceId) }
                override fun onError(utteranceId: String?, errorCode: Int) { finishIfLast(utteranceId) }
                override fun onStop(utteranceId: String?, interrupted: Boolean) { finishIfLast(utteranceId) }
            })
        }
    }

    /** Set the playback speed (0.5x–1.5x). Applies to the engine if it is
     * already created and is used when it is created later. */
    fun setRate(value: Float) {
        // For example, 2.0 becomes 1.5 and 0.2 becomes 0.5.
        rate = value.coerceIn(RATE_MIN, RATE_MAX)
        tts?.setSpeechRate(rate)
    }

    /** The device's installed Japanese voices, best first — what manual selection lists.
     * Voices that are not installed (`notInstalled`) or that only work over a
     * network (`isNetworkConnectionRequired`) are left out. */
    private fun refreshVoices() {
        // Any engine exception yields an empty list. Sorting by quality and then by name keeps
        // equal-quality voices in a stable order.
        voices = try {
            (tts?.voices ?: emptySet())
                .filter { it.locale?.language == Locale.JAPANESE.language }
                .filter { !it.isNetworkConnectionRequired }
                .filter { it.features?.contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED) != true }
                .map { JpVoice(it.name, it.quality, it.isNetworkConnectionRequired) }
                .sortedWith(compareByDescending<JpVoice> { it.quality }.thenBy { it.name })
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /** Re-derive [voiceNeedsNetwork] from the engine's currently-selected voice. */
    private fun refreshVoiceNetworkFlag() {
        voiceNeedsNetwork = try {
            tts?.voice?.isNetworkConnectionRequired == true
        } catch (_: Throwable) { false }
    }

    /** Select one specific voice by name on the engine, if it currently exists
     * in this device's voice list; a no-op (leaving whatever voice is already
     * set untouched) otherwise — never falls back to a different voice here,
     * that decision is [prepareVoice]'s alone. */
    private fun applyVoiceNamed(name: String) {
        val engine = tts ?: return
        if (name.isBlank()) { return }
        val match = try {
            engine.voices?.firstOrNull { it.name == name }
        } catch (_: Throwable) { null }
        // If setting the voice throws, the previously selected voice stays.
        if (match != null) { try { engine.voice = match } catch (_: Throwable) {} }
    }

    /** Change which voices are in rotation. Re-points the engine immediately so
     * the new selection is audible on the very next speak() without restarting
     * the app. */
    fun setVoiceNames(names: List<String>) {
        // For example, ["A", " ", "A", "B"] becomes ["A", "B"]. An unchanged list returns before
        // the rotation is reset.
        val cleaned = names.filter { it.isNotBlank() }.distinct()
        if (cleaned == voiceNames) return
        voiceNames = cleaned
        rotationIndex = 0
        prepareVoice(false)
    }

    /** The user's selection that is still present on-device (removes stale
     * entries so we never try to select a voice that isn't installed). */
    private fun activeVoices(): List<String> {
        if (voiceNames.isEmpty()) return emptyList()
        val present = voices.map { it.name }.toSet()
        // The user's order is kept, so rotation follows it.
        return voiceNames.filter { it in present }
    }

    /** Point the engine at the right voice: the next rotation voice if more than
     * one is configured, otherwise the single chosen voice, otherwise the
     * engine's default Japanese voice (auto). rotate=true advances the rotation
     * (called per read-aloud utterance); UI-driven changes pass rotate=false.
     * Refreshes [voiceNeedsNetwork] afterwards. */
    private fun prepareVoice(rotate: Boolean) {
        val engine = tts ?: return
        val active = activeVoices()
        if (active.isEmpty()) {
            // Setting only the language lets the engine pick its default Japanese voice.
            runCatching { engine.language = Locale.JAPANESE }   // auto
        } else {
            // Rotation advances before speaking. With [A, B] and rotationIndex 0 after
            // setVoiceNames, the first speak() uses B, then A, then B.
            if (rotate && active.size > 1) rotationIndex = (rotationIndex + 1) % active.size
            // The modulo keeps the index in range if voices vanished from the device. For example,
            // rotationIndex 2 with 2 active voices selects index 0.
            applyVoiceNamed(active[rotationIndex % active.size])
        }
        refreshVoiceNetworkFlag()
    }

    /** Enable/disable lowering other apps' volume while Japanese is spoken.
     * Disabling releases any currently-held focus immediately. */
    fun setDuckOthers(on: Boolean) {
        duckOthers = on
        // Turning ducking on requests nothing until the next utterance.
        if (!on) abandonFocus()
    }

    /** Request TRANSIENT_MAY_DUCK focus so other apps are ducked while
     * Japanese is spoken. Returns true only when focus was freshly granted. */
    private fun requestFocus(): Boolean {
        // With ducking off, no focus is requested, so no pre-roll is played either.
        if (!duckOthers) return false
        // A new utterance (or a chained queue part) is starting — cancel any
        // pending end-of-burst release so focus isn't dropped mid-sentence.
        mainHandler.removeCallbacks(releaseFocusRunnable)
        // Focus is already held, so the audio route is up and no pre-roll is played.
        if (hasFocus) return false   // already held; no warm-up needed
        val am = audioManager ?: return false
        // The request is built once and reused, because abandonAudioFocusRequest needs the same
        // object that was granted.
        val req = focusRequest ?: AudioFocusRequest.Builder(
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
        ).setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANT)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
        ).setWillPauseWhenDucked(false)
            .setOnAudioFocusChangeListener(focusListener)
            .build()
            .also { focusRequest = it }
        // A FAILED or DELAYED result, or an exception, counts as not held.
        hasFocus = runCatching { am.requestAudioFocus(req) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED }
            .getOrDefault(false)
        return hasFocus
    }

    /** Queue a short silent utterance ahead of the real speech — see
     * [PREROLL_ID]. Returns whether it was queued successfully, so the caller
     * only appends to the queue when it actually landed. */
    private fun playPreroll(engine: TextToSpeech): Boolean =
        runCatching {
            // QUEUE_FLUSH drops whatever was queued. The real speech then goes in with QUEUE_ADD
            // so it plays after this silence.
            engine.playSilentUtterance(FOCUS_PREROLL_MS, TextToSpeech.QUEUE_FLUSH, PREROLL_ID)
        }.getOrDefault(TextToSpeech.ERROR) != TextToSpeech.ERROR

    /** Release the held audio focus after [FOCUS_RELEASE_DELAY_MS]. */
    private fun scheduleFocusRelease() {
        if (!hasFocus) return
        // This keeps at most one release pending. A requestFocus() within 250 ms cancels it.
        mainHandler.removeCallbacks(releaseFocusRunnable)
        mainHandler.postDelayed(releaseFocusRunnable, FOCUS_RELEASE_DELAY_MS)
    }

    private fun abandonFocus() {
        mainHandler.removeCallbacks(releaseFocusRunnable)
        val am = audioManager
        val req = focusRequest
        if (hasFocus && am != null && req != null) {
            runCatching { am.abandonAudioFocusRequest(req) }
        }
        // This is cleared even when abandoning threw, so no later path tries to release it again.
        hasFocus = false
    }

    /** Opens the system's "install voice data" screen. Returns whether it
     * could be launched, so callers must handle failure. */
    fun requestVoiceData(context: Context): Boolean {
        return try {
            val intent = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /** Re-checks availability after the system's voice-data installer returns. */
    fun refreshAvailability() {
        val engine = tts ?: return
        val langResult = engine.setLanguage(Locale.JAPANESE)
        voiceDataMissing = langResult == TextToSpeech.LANG_MISSING_DATA
        available = langResult != TextToSpeech.LANG_MISSING_DATA &&
            langResult != TextToSpeech.LANG_NOT_SUPPORTED
        noteEverAvailable()
        refreshVoices()
        prepareVoice(false)
    }

    /** Parse the queue index back out of an utterance id (-1 if unknown). */
    internal fun queueIndexOf(utteranceId: String?): Int =
        utteranceId?.removePrefix(QUEUE_ID_PREFIX)?.toIntOrNull() ?: -1

    /** A part finished; clear the active state only once the LAST part is done
     * (or when no last id is recorded), so a highlight never vanishes between
     * chained utterances. The single-utterance path records [SINGLE_QUEUE_ID]
     * as its last id. */
    internal fun finishIfLast(utteranceId: String?) {
        // Only the last recorded id ends the state. With three parts lastQueueId is "jcore_q_2",
        // so onDone for "jcore_q_0", "jcore_q_1" or the "jcore_pre" silence returns early. An
        // empty lastQueueId lets any id through.
        if (utteranceId != lastQueueId && lastQueueId.isNotEmpty()) return
        finishAll()
    }

    /** Queue fully drained/stopped: clear the playing AND all highlight state
     * together and schedule release of the audio focus. Every natural
     * end/error/cancel of a queue (and [stop]) funnels here. */
    internal fun finishAll() {
        scheduleFocusRelease()
        speaking = false
        spokenIndex = -1
        spokenRange = null
        speakingTag = ""
        lastQueueId = ""
    }

    fun speak(
        text: String,
        tag: String = "",   // identifies which button started this, so a
                            // sibling speaker button doesn't light up too —
                            // callers with more than one speak button on
                            // screen at a time should pass something
                            // meaningful (e.g. the word's text) here
    ) {
        // Guard on availability, not `voices` emptiness.
        val engine = tts
        // Blank text, no engine, or an unavailable engine leaves every state untouched.
        if (engine != null && available && text.isNotBlank()) {
            prepareVoice(true)
            startSingle(engine, text, tag)
        }
    }

    /** Speak [text] with one FIXED installed voice ([voice] = its engine name)
     * instead of the main voice / rotation; a blank [voice] uses the engine's
     * default Japanese voice. */
    fun speakWithVoice(text: String, voice: String) {
        val engine = tts ?: return
        if (!available || text.isBlank()) return
        if (voice.isBlank()) runCatching { engine.language = Locale.JAPANESE }
        else applyVoiceNamed(voice)
        refreshVoiceNetworkFlag()
        // The text doubles as the tag, so isSpeaking(text) and toggleSpeak(text) match this
        // playback.
        startSingle(engine, text, text)
    }

    /**
     * Shared setup + dispatch for [speak]/[speakWithVoice]: marks the
     * single-utterance flow under way ([lastQueueId] = [SINGLE_QUEUE_ID]),
     * requests focus + the pre-roll when freshly granted, then issues the
     * utterance on [SINGLE_QUEUE_ID].
     */
    private fun startSingle(engine: TextToSpeech, text: String, tag: String) {
        // This is recorded before engine.speak, so an onDone that fires quickly still matches in
        // finishIfLast.
        lastQueueId = SINGLE_QUEUE_ID
        spokenIndex = -1
        spokenRange = null
        speakingTag = tag
        speaking = true
        val justGranted = requestFocus()
        val preroll = justGranted && playPreroll(engine)
        // Without a pre-roll the utterance flushes any earlier speech itself.
        val queueMode = if (preroll) TextToSpeech.QUEUE_ADD else TextToSpeech.QUEUE_FLUSH
        // On ERROR no progress callback will arrive, so the state is cleared here.
        if (engine.speak(text, queueMode, null, SINGLE_QUEUE_ID) == TextToSpeech.ERROR) {
            finishAll()
        }
    }

    /** True while THIS exact string is the tag of what is playing; any idle
     * state returns false. */
    fun isSpeaking(text: String): Boolean = speaking && speakingTag == text && text.isNotBlank()

    /** Toggle THIS text's single speaker: start it if idle (same path as
     * [speak]), stop everything if it is the one currently playing. */
    fun toggleSpeak(text: String) {
        // The text is used as the tag, so the same call can later stop it.
        if (isSpeaking(text)) stop() else speak(text, text)
    }

    /** Read several Japanese lines back-to-back, queued so the engine speaks
     * them in order rather than each preempting the last. Blank lines are
     * skipped; availability is gated.
     *
     * Sets the "speaking" state (with [speakingTag]) the moment the queue
     * is enqueued, not only on the first UtteranceProgressListener onStart.
     */
    fun speakAll(
        parts: List<String>,   // text parts to read back-to-back, in order
        tag: String = "",      // identifies which row started this — see speak()
    ) {
        val engine = tts
        if (engine == null || !available) return
        val clean = parts.filter { it.isNotBlank() }
        if (clean.isEmpty()) return
        prepareVoice(true)
        spokenIndex = -1
        spokenRange = null  // new part → no stale word highlight
        speakingTag = tag
        speaking = true
        // This is set before enqueueing, so the last part's onDone matches even if it arrives at
        // once. For example, 3 clean parts give "jcore_q_2".
        lastQueueId = "$QUEUE_ID_PREFIX${clean.size - 1}"
        val justGranted = requestFocus()
        val preroll = justGranted && playPreroll(engine)
        var enqueueFailed = false
        clean.forEachIndexed { i, part ->
            val mode = if (i == 0 && !preroll) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
            val r = engine.speak(part, mode, null, "$QUEUE_ID_PREFIX$i")
            if (r == TextToSpeech.ERROR) enqueueFailed = true
        }
        // Clear the state only if enqueueing failed and no part has started yet.
        if (enqueueFailed && spokenIndex < 0) {
            finishAll()
        }
    }

    /** Stops anything currently queued, so a sentence being read can be
     * cancelled by the user. Highlight state is cleared via [finishAll] so the
     * UI never lingers on a stopped row. */
    fun stop() {
        // The engine may report onStop, which calls finishAll() a second time with the same
        // result.
        tts?.stop()
        finishAll()
    }

    fun shutdown() {
        // Focus is released at once rather than after the grace delay. The finishAll() below then
        // finds no focus and schedules nothing.
        abandonFocus()
        tts?.stop()
        tts?.shutdown()
        tts = null
        available = false
        voiceDataMissing = false
        finishAll()
    }
}
