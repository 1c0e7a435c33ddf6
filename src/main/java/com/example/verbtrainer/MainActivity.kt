/*
 * Hosts the app's single Compose screen and connects Android lifecycle, intents and key and touch
 * input to it. onCreate turns the launching intent into two observable states: search text and a
 * word to open. It then starts background work, registers two screen-state receivers and applies
 * the saved window background before the first frame. Finally it builds a Compose tree that
 * collects settings flows, derives the effective theme and hands values plus save callbacks to
 * MainAppScreen. onNewIntent refills the same states, and the screen clears them through its
 * consumed callbacks, while a FrameLayout wrapper lets the search screen claim Back before the IME
 * sees it.
 */
package com.example.verbtrainer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.verbtrainer.ui.theme.notoFamily
import com.example.verbtrainer.ui.theme.notoTypography
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Created once per activity instance so that onDestroy unregisters the exact objects
     * registered in onCreate; unregisterReceiver matches by instance.
     */
    private val userPresentReceiver = UserPresentReceiver()
    private val screenOffReceiver = ScreenOffReceiver()

    companion object {
        internal const val EXTRA_OPEN_WORD_TYPE = "open_word_type"
        internal const val EXTRA_OPEN_WORD_KEY = "open_word_key"
    }

    /**
     * Returns a pair only when both extras are present and not blank; if either is missing, empty
     * or only spaces, the result is null.
     */
    private fun externalOpenWord(intent: Intent?): Pair<String, String>? {
        val type = intent?.getStringExtra(EXTRA_OPEN_WORD_TYPE)?.takeIf { it.isNotBlank() } ?: return null
        val key = intent.getStringExtra(EXTRA_OPEN_WORD_KEY)?.takeIf { it.isNotBlank() } ?: return null
        return type to key
    }

    // Пришедший извне текст для поиска (PROCESS_TEXT из меню выделения или
    // «Поделиться») и открываемое слово; экран сбрасывает их после обработки.
    private val externalQuery = mutableStateOf<String?>(null)
    /**
     * Holds the pair built by externalOpenWord(intent), with the type first and the key second.
     */
    private val externalOpenWord = mutableStateOf<Pair<String, String>?>(null)

    /**
     * Only two actions yield text: PROCESS_TEXT reads a CharSequence extra, and SEND reads
     * EXTRA_TEXT only when the MIME type is exactly "text/plain", so a share typed "text/html"
     * gives null.
     */
    private fun externalSearchText(intent: Intent?): String? {
        val raw = when (intent?.action) {
            Intent.ACTION_PROCESS_TEXT ->
                intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)?.toString()
            Intent.ACTION_SEND ->
                intent.getStringExtra(Intent.EXTRA_TEXT).takeIf { intent.type == "text/plain" }
            else -> null
        }
        // Trimming plus ifEmpty means the screen never receives a blank query: " abc " becomes
        // "abc", while "   " becomes null.
        return raw?.trim()?.ifEmpty { null }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BackdropStore.ensureLoaded(this)

        // Edge-to-edge: контент рисуется под системными барами.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // These two window properties exist only from API 29, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 29) {
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }

        // A non-null bundle means the activity is being recreated with the same intent; skipping
        // the read keeps an already handled query or word from being delivered a second time.
        if (savedInstanceState == null) {
            externalQuery.value = externalSearchText(intent)
            externalOpenWord.value = externalOpenWord(intent)
        }

        // Поднимаем TTS при старте
        JapaneseTts.init(applicationContext)
        StatsReporter.init(applicationContext)
        // Страховка расписания виджета; ошибки игнорируются.
        lifecycleScope.launch {
            runCatching { WidgetWordRepo.ensureScheduled(applicationContext) }
        }
        // Через 3 с после первого запуска — фоновая подготовка переводчика;
        // ошибки игнорируются.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                // The delay runs in lifecycleScope, so if the activity is destroyed within the 3
                // seconds the coroutine is cancelled and the preload never starts.
                delay(3_000L)
                runCatching { LocalTranslator.preloadIfRecent(applicationContext) }
            }
        }

        // Screen-on-unlock and screen-off are system broadcasts, which still reach a receiver
        // registered as not exported.
        ContextCompat.registerReceiver(this, userPresentReceiver, IntentFilter(Intent.ACTION_USER_PRESENT), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, screenOffReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_NOT_EXPORTED)

        val settingsManager = SettingsManager(applicationContext)
        lifecycleScope.launch {
            RetiredAudioCleanupTask(settingsManager).execute()
        }
        // Тема и цвет фона читаются синхронно, до первого кадра.
        val prefs = getSharedPreferences("verbtrainer_prefs", Context.MODE_PRIVATE)
        // The theme read here becomes the initial value of themeFlow below, so the first frame
        // already uses the stored theme rather than a default.
        val themeAtCreate = AppTheme.fromCode(prefs.getString("ui_theme", null))

        // Сохранённый цвет фона ставим окну до первого кадра.
        prefs.getInt("ui_screen_bg", 0).let { saved ->
            if (saved != 0) {
                window.setBackgroundDrawable(ColorDrawable(saved))
            }
        }
        // The ComposeView is wrapped in SearchBackHost so that pre-IME key dispatch passes through
        // the host's override before reaching Compose.
        val host = SearchBackHost()
        val contentView = ComposeView(this)
        host.addView(contentView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        setContentView(host)

        contentView.setContent {
            val scope = rememberCoroutineScope()
            // Each collectAsState initial value is what the first frame shows until its flow
            // emits; for example, the language is EN until the stored setting arrives.
            val languageState = settingsManager.languageFlow.collectAsState(initial = AppLanguage.EN)
            val language = languageState.value
            val strings = remember(language) { Strings.forLanguage(language) }
            val themeState = settingsManager.themeFlow.collectAsState(initial = themeAtCreate)
            val fontWeightsState = settingsManager.fontWeightsFlow.collectAsState(initial = FontWeights())
            // Скорость озвучки применяем к синтезатору при каждом её изменении.
            val speechRateState = settingsManager.speechRateFlow.collectAsState(initial = 1.0f)
            // Keyed on the rate value, so a new rate cancels any running sync and starts another;
            // the task receives the State object, not the number.
            LaunchedEffect(speechRateState.value) { SpeechRateSync(speechRateState).execute() }
            // Голос озвучки применяем при изменении сохранённого выбора или
            // списка доступных голосов.
            val voicesState = settingsManager.ttsVoicesFlow.collectAsState(initial = emptyList())
            // Restarts both when the saved voice choice changes and when JapaneseTts.voices
            // changes.
            LaunchedEffect(voicesState.value, JapaneseTts.voices) { TtsVoicesSync(voicesState).execute() }
            val ttsDuckState = settingsManager.ttsDuckFlow.collectAsState(initial = true)
            LaunchedEffect(ttsDuckState.value) { TtsDuckSync(ttsDuckState).execute() }
            val fontWeights = fontWeightsState.value
            // The font family is rebuilt only when the weights change, and typography only when
            // the family changes.
            val family = remember(fontWeights) {
                notoFamily(fontWeights.normal, fontWeights.medium, fontWeights.semiBold, fontWeights.bold)
            }
            val typography = remember(family) { notoTypography(family) }

            // SYSTEM и CLASSIC следуют ночному режиму телефона.
            val theme = themeState.value
            // Example: CLASSIC with phone night mode on gives DARK, and with it off gives LIGHT;
            // any other theme passes through unchanged.
            val effectiveTheme = when (theme) {
                AppTheme.SYSTEM, AppTheme.CLASSIC -> if (isSystemInDarkTheme()) AppTheme.DARK else AppTheme.LIGHT
                else -> theme
            }

            // Единое скругление 8 dp для всех размеров форм.
            val shapes = Shapes(
                extraSmall = RoundedCornerShape(8.dp),
                small = RoundedCornerShape(8.dp),
                medium = RoundedCornerShape(8.dp),
                large = RoundedCornerShape(8.dp),
                extraLarge = RoundedCornerShape(8.dp),
            )

            // viewModel() here is scoped to this activity, so it is the same QuizViewModel
            // instance that onResume fetches through ViewModelProvider(this).
            val model: QuizViewModel = viewModel()

            MaterialTheme(shapes = shapes, typography = typography) {
                // Because SYSTEM and CLASSIC were already mapped to LIGHT or DARK, the Material
                // color branch is reached only by other theme values.
                val containerBg = when (effectiveTheme) {
                    AppTheme.LIGHT -> model.resolveMenuStyle(dark = false).screenBg
                    AppTheme.DARK -> model.resolveMenuStyle(dark = true).screenBg
                    else -> MaterialTheme.colorScheme.primaryContainer
                }

                val surfaceBg = when (effectiveTheme) {
                    AppTheme.LIGHT -> model.resolveMenuStyle(dark = false).screenBg
                    AppTheme.DARK -> model.resolveMenuStyle(dark = true).screenBg
                    else -> MaterialTheme.colorScheme.surface
                }

                // Сохраняем цвет фона текущей темы.
                LaunchedEffect(themeState.value, surfaceBg) {
                    // Reruns whenever the theme or the resolved surface color changes, passing the
                    // same prefs object that startup reads from.
                    UiPrefsSaveTask(prefs, surfaceBg, themeState).execute()
                }

                // Прозрачные системные бары; цвет их иконок — по яркости фона темы.
                val decorView = LocalView.current
                // SideEffect runs after every successful recomposition, so bar icon colors follow
                // theme changes immediately.
                SideEffect {
                    val window = (decorView.context as Activity).window
                    WindowCompat.getInsetsController(window, decorView).apply {
                        @Suppress("DEPRECATION")
                        window.statusBarColor = android.graphics.Color.TRANSPARENT
                        // Light-appearance bars draw dark icons; a white background (luminance 1)
                        // gets dark icons, a black one (luminance 0) gets light icons.
                        isAppearanceLightStatusBars = containerBg.luminance() > 0.5f
                        @Suppress("DEPRECATION")
                        window.navigationBarColor = android.graphics.Color.TRANSPARENT
                        isAppearanceLightNavigationBars = surfaceBg.luminance() > 0.5f
                    }
                }

                Surface(modifier = Modifier.fillMaxSize()) {
                    // Выбранный шрифт — стиль текста по умолчанию для всего приложения.
                    CompositionLocalProvider(
                        LocalStrings provides strings,
                        LocalAppTheme provides effectiveTheme,
                        LocalTextStyle provides LocalTextStyle.current.copy(fontFamily = family),
                    ) {
                        // Every change callback launches its save task in the composition's scope,
                        // so pending saves are cancelled if this composition is disposed.
                        MainAppScreen(
                            selectedLanguage = languageState.value,
                            onLanguageChange = { newLanguage -> scope.launch { LanguageSaveTask(settingsManager, newLanguage).execute() } },
                            currentTheme = themeState.value,
                            onThemeChange = { newTheme -> scope.launch { ThemeSaveTask(settingsManager, newTheme, this@MainActivity).execute() } },
                            fontWeights = fontWeightsState.value,
                            onFontWeightsChange = { saved -> scope.launch { FontWeightsSaveTask(settingsManager, saved).execute() } },
                            ttsSpeed = speechRateState.value,
                            onTtsSpeedChange = { saved -> scope.launch { SpeechRateSaveTask(settingsManager, saved).execute() } },
                            ttsVoices = voicesState.value,
                            onTtsVoicesChange = { saved -> scope.launch { TtsVoicesSaveTask(settingsManager, saved).execute() } },
                            ttsDuckTogether = ttsDuckState.value,
                            onTtsDuckTogetherChange = { saved -> scope.launch { applyTtsDuck(settingsManager, saved) } },
                            externalQuery = externalQuery.value,
                            onExternalQueryConsumed = { externalQuery.value = null },
                            externalOpenWord = externalOpenWord.value,
                            onExternalOpenWordConsumed = { externalOpenWord.value = null },
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Обновляем доступность движка озвучки.
        JapaneseTts.refreshAvailability()
        // Updates, the account's sync pull and the server notice are checked on every return to the app.
        ViewModelProvider(this)[QuizViewModel::class.java].checkForUpdateOnResume()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        externalSearchText(intent)?.let { externalQuery.value = it }
        externalOpenWord(intent)?.let { externalOpenWord.value = it }
    }

    override fun onDestroy() {
        // isFinishing is false during a configuration change, so TTS is shut down only when the
        // activity is really ending, not on rotation.
        if (isFinishing) JapaneseTts.shutdown()
        unregisterReceiver(userPresentReceiver)
        unregisterReceiver(screenOffReceiver)
        super.onDestroy()
    }

    // При нехватке памяти освобождаем морфологический анализатор, а при
    // критической — останавливаем переводчик.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Trim levels are ordered numbers, so this also fires for RUNNING_CRITICAL and for the
        // higher levels such as UI_HIDDEN and BACKGROUND.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) MorphAnalyzer.release()
        // The translator stops only at COMPLETE or RUNNING_CRITICAL; MODERATE, BACKGROUND and
        // UI_HIDDEN release just the analyzer.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            LocalTranslator.stopNow()
        }
    }

    override fun onStart() {
        super.onStart()
        // appForeground stays true between onStart and onStop, covering the time the activity is
        // visible.
        LocalTranslator.appForeground = true
    }

    override fun onStop() {
        super.onStop()
        LocalTranslator.appForeground = false
        LocalTranslator.releaseLater()
    }

    // Любое касание считается активностью пользователя (KeepAwake).
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        KeepAwake.ping()
        return super.dispatchTouchEvent(ev)
    }

    // Нажатие клавиш громкости тоже считается активностью.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_DOWN is counted, so one press pings once and a held key pings again on each
        // repeat; the event is still passed on so the volume changes.
        if (event.action == KeyEvent.ACTION_DOWN &&
            (event.keyCode == KeyEvent.KEYCODE_VOLUME_UP || event.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            KeepAwake.ping(countsAsInput = false)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Обработчик «Назад», вызываемый до IME. Поиск ставит сюда колбэк;
     * вернувшее true значит, что событие поглощено.
     */
    internal var searchBackBeforeIme: (() -> Boolean)? = null

    /** Only the handler that is installed is cleared, so a newer search screen keeps its own. */
    internal fun clearSearchBackBeforeIme(handler: () -> Boolean) {
        // Identity comparison with === means an older screen removing its handler cannot clear one
        // set later by a newer screen.
        if (searchBackBeforeIme === handler) searchBackBeforeIme = null
    }

    /** True while the dictionary's handwriting canvas is open over a typed query. */
    internal var dictCanvasOpen = false

    /**
     * An inner class, so it can read the activity's searchBackBeforeIme directly.
     */
    private inner class SearchBackHost : FrameLayout(this@MainActivity) {
        private var backConsumed = false

        /**
         * Pre-IME dispatch sees Back before the soft keyboard does, which lets the search screen
         * act on Back while the keyboard is still shown.
         */
        override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                // The handler is asked only on the first DOWN of a press; repeated DOWN events and
                // the UP reuse that decision.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    // Отменённое нажатие не перехватываем.
                    backConsumed = !event.isCanceled && searchBackBeforeIme?.invoke() == true
                }
                // Поглощаем и остальные события того же нажатия, включая UP.
                if (backConsumed) {
                    // Clearing on UP makes the next Back press ask the handler again from scratch.
                    if (event.action == KeyEvent.ACTION_UP) backConsumed = false
                    return true
                }
            }
            return super.dispatchKeyEventPreIme(event)
        }
    }
}
