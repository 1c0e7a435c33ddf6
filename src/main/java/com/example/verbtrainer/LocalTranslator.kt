package com.example.verbtrainer

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Фасад нативного движка: загрузка модели → состояние → перевод.
 * Один единственный движок на всё приложение (хендл + state в object).
 * Весь вход в нативку — на ОДНОМ выделенном потоке (engineThread): загрузка,
 * генерация и nativeFree строго последовательны.
 */
object LocalTranslator {
    enum class State { OFF, LOADING, READY, ERROR }

    var state by mutableStateOf(State.OFF)
    var error by mutableStateOf("")
    var loadSeconds by mutableStateOf(0.0)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val engineThread: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { Thread(it, "jcore-llama") }.asCoroutineDispatcher()

    @Volatile private var handle = 0L
    private var libLoaded = false
    private var modelPath = ""           // ключ модели|адаптер — чтобы не грузить повторно
    // номер текущей генерации: смена прерывает идущую генерацию
    private val generation = AtomicLong(0)
    // номер текущей загрузки: stopNow() во время загрузки инкрементит его
    private val loadToken = AtomicLong(0)
    // направления (src-dst), для которых загружен адаптер
    private var loraDirs = emptySet<String>()
    private var loadJob: Job? = null

    // таймер idle-выгрузки
    private var idleJob: Job? = null

    @Volatile var users = 0   // сколько активных пользователей держат модель
    @Volatile var appForeground = true     // приложение на переднем плане

    fun available(ctx: Context): Boolean =
        File(ctx.applicationInfo.nativeLibraryDir, "libjcore_llama.so").exists()

    /** Потоки (генерация, батч): генерация — по числу быстрых ядер (1..3), батч — все ядра, не больше 8. */
    private fun threadCounts(): Pair<Int, Int> {
        val n = Runtime.getRuntime().availableProcessors().coerceAtLeast(1)
        val perf = (0 until n).mapNotNull {
            runCatching {
                File("/sys/devices/system/cpu/cpu$it/cpufreq/cpuinfo_max_freq")
                    .readText().trim().toLong()
            }.getOrNull()
        }
        // Only used when every core's max frequency was readable and they differ; counts cores
        // above the slowest, e.g. 4 slow, 3 mid and 1 fast core give 4, clamped to 3.
        val topCores = if (perf.size == n && perf.distinct().size > 1) {
            perf.count { it > perf.min() }
        } else 4.coerceAtMost(n)                 // нет cpufreq или ядра одинаковые → до четырёх
        return topCores.coerceIn(1, 3) to n.coerceAtMost(8)
    }

    /** Запустить (или переключить модель) если изменился путь/адаптер.
     *  markUsed=false — не обновлять время последнего использования. */
    fun ensureStarted(
        ctx: Context, model: File, adapter: File?, dirs: Set<String>,
        warmDir: Pair<String, String>?, markUsed: Boolean = true
    ) {
        // Stops a pending idle unload from stopping the model that is being started.
        idleJob?.cancel()      // пока идёт запуск, idle-выгрузка не нужна
        val app = ctx.applicationContext
        if (markUsed) {        // время последнего использования — для preloadIfRecent
            app.getSharedPreferences("translator_prefs", Context.MODE_PRIVATE).edit()
                .putLong("last_used_ms", System.currentTimeMillis()).apply()
        }
        val key = model.absolutePath + "|" + (adapter?.absolutePath ?: "")
        // The same model and adapter already loading or ready are not reloaded; OFF or ERROR
        // retries.
        if (modelPath == key && (state == State.LOADING || state == State.READY)) return
        stopNow()
        modelPath = key
        // направления адаптера — только если адаптер действительно загружается
        loraDirs = if (adapter == null) emptySet() else dirs
        state = State.LOADING; error = ""
        // Read before the launch, so a stopNow() while the cores are probed already counts as a stop.
        val myLoad = loadToken.get()
        loadJob = scope.launch {
            try {
                val (tGen, tBatch) = threadCounts()
                val startNs = System.nanoTime()
                // NonCancellable lets the block finish even though stopNow() cancels loadJob, so a
                // handle returned by nativeInit is always either kept or freed, never dropped.
                val h = withContext(NonCancellable + engineThread) {
                    if (!libLoaded) { System.loadLibrary("jcore_llama"); libLoaded = true }
                    val nat = app.applicationInfo.nativeLibraryDir
                    val nh = LlamaNative.nativeInit(
                        nat, model.absolutePath, adapter?.absolutePath ?: "", "", 2048, tGen, tBatch)
                    // загрузку уже отменили через stopNow() — свежий хендл сразу освобождаем
                    if (nh != 0L && loadToken.get() != myLoad) {
                        LlamaNative.nativeFree(nh); -1L
                    } else nh
                }
                // The load was superseded; stopNow() has already set the state, so it is left
                // alone.
                if (h == -1L) return@launch
                if (h == 0L) throw IllegalStateException("модель не загрузилась (файл повреждён или мало памяти)")
                handle = h
                // прогрев: один токен по шаблону перевода заданного направления
                if (warmDir != null) {
                    val (src, dst) = warmDir
                    // Keeps the template up to its last triple newline and appends it back;
                    // without one, the whole prompt gets the suffix.
                    val warm = translateGemmaPrompt("", src, dst).substringBeforeLast("\n\n\n") + "\n\n\n"
                    // A failed warm-up does not fail the load.
                    runCatching { runGenerate(warm, 1, "$src-$dst" in loraDirs, generation.get()) {} }
                }
                loadSeconds = (System.nanoTime() - startNs) / 1e9
                state = State.READY
            } catch (e: CancellationException) { throw e
            } catch (e: Throwable) { error = e.message ?: e.toString(); state = State.ERROR }
        }
    }

    /** Выгрузить модель через 5 минут простоя, если она не занята на переднем плане. */
    fun releaseLater() {
        if (state == State.OFF) return
        idleJob?.cancel()
        idleJob = scope.launch {
            delay(300_000L)
            // The model stays loaded only while in the foreground with users.
            if (appForeground && users > 0) return@launch
            stopNow()
        }
    }

    /** Предзагрузка, если локальный перевод использовался за последние сутки. */
    fun preloadIfRecent(ctx: Context) {
        val app = ctx.applicationContext
        val prefs = app.getSharedPreferences("translator_prefs", Context.MODE_PRIVATE)
        val last = prefs.getLong("last_used_ms", 0L)
        // Skips when never used, last used over 24 hours ago, or the "local" preference is off.
        if (last == 0L || System.currentTimeMillis() - last > 86_400_000L || !prefs.getBoolean("local", true)) return
        if (!available(app) || state != State.OFF) return
        TranslatorModels.init(app)
        val installed = TranslatorModels.installed ?: return
        ensureStarted(app, installed, TranslatorModels.adapter, TranslatorModels.loraDirs, null, false)
        releaseLater()
    }

    fun stopNow() {
        idleJob?.cancel()
        loadJob?.cancel()
        // These increments make an in-flight load free its handle and make a running generation's
        // callback report a change.
        loadToken.incrementAndGet()
        generation.incrementAndGet()
        val h = handle
        // Clearing handle before queueing the free makes later runGenerate calls throw instead of
        // using a freed handle; the free runs on engineThread after any generation already running
        // there.
        handle = 0L
        modelPath = ""
        if (h != 0L) {
            scope.launch { withContext(engineThread) { LlamaNative.nativeFree(h) } }
        }
        // ERROR is kept so its message stays visible until the next start.
        if (state != State.ERROR) state = State.OFF
    }

    fun cancelActive() {
        generation.incrementAndGet()
    }

    private suspend fun runGenerate(
        prompt: String, nPredict: Int, useLora: Boolean, myGen: Long,
        onText: (String) -> Unit
    ): LocalTranslation = withContext(engineThread) {
        val h = handle
        if (h == 0L) throw IllegalStateException("модель не загружена")
        val startNs = System.nanoTime()
        val truncated = IntArray(1)
        var text = ""
        val rc = LlamaNative.nativeGenerate(
            h, prompt.toByteArray(Charsets.UTF_8), nPredict, useLora, false,
            LlamaCallback({ generation.get() != myGen }, { s -> text = s; onText(s.trim()) }),
            truncated
        )
        // -2 is rethrown as CancellationException so callers can treat a replaced run like a
        // cancelled coroutine.
        if (rc == -2) throw CancellationException("replaced")
        if (rc < 0) throw IllegalStateException("ошибка движка (слишком длинный текст?)")
        val stats = LlamaNative.nativeStats(h)
        // Rate is stats[1] per stats[3] milliseconds, e.g. 64 and 800 give 80 per second; a zero
        // divisor yields 0.
        val tokPerSec = if (stats[3] > 0.0) stats[1] * 1000.0 / stats[3] else 0.0
        // stats[6] is optional; a shorter array gives NaN.
        val extra = if (stats.size >= 7) stats[6] else Double.NaN
        LocalTranslation(
            text.trim(), (System.nanoTime() - startNs) / 1e9, tokPerSec,
            stats[0].toInt(), truncated[0] == 1, extra
        )
    }

    suspend fun translate(
        text: String, src: String, dst: String, style: String = "",
        onText: (String) -> Unit
    ): LocalTranslation {
        if (state != State.READY) throw IllegalStateException("модель не загружена")
        // The increment makes any running generation's callback report a change, stopping it.
        val myGen = generation.incrementAndGet()
        return runGenerate(
            translateGemmaPrompt(text, src, dst, localJpStyle(style)), 512,
            "$src-$dst" in loraDirs, myGen, onText
        )
    }

    suspend fun chat(prompt: String, nPredict: Int, onText: (String) -> Unit): LocalTranslation {
        if (state != State.READY) throw IllegalStateException("модель не загружена")
        return runGenerate(prompt, nPredict, false, generation.incrementAndGet(), onText)
    }
}
