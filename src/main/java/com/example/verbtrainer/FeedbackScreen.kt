/*
 * Builds the feedback screens: an entry block with a status line, a full-screen form for writing a
 * message, a history list and a screenshot preview. FeedbackDialog creates the form's remembered
 * states, restores them from a saved draft and passes them to FeedbackDialogContent, whose small
 * helpers read or set them. A message may begin with an area prefix such as "Quiz / Grammar, SRS:
 * ", which fbParseAreas splits off, so the send check and the area picker work on the body and the
 * chosen labels separately. On send, submitFeedback packs a Feedback.Draft with the optional
 * device details, starts FeedbackSubmitter through FeedbackRunner and closes the form without
 * waiting. Screenshots are held to three across the restored draft, the gallery picker and the
 * pending automatic screenshot.
 */
package com.example.verbtrainer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.collections.listOf
import kotlin.text.take
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gives every kind its own colour pair, with a separate pair when the theme is AppTheme.DARK.
 * Callers use fg for the glyph, the name and the border of a selected chip, and bg for its fill.
 */
@Composable
private fun fbKindColors(kind: Feedback.Kind): FbColors {
    // Only AppTheme.DARK counts as dark here; every other theme gets the light pair.
    val d = LocalAppTheme.current == AppTheme.DARK
    // The when is the returned value over an enum, so it must cover every kind; a new
    // Feedback.Kind will not compile until it gets colours here.
    return when (kind) {
        Feedback.Kind.BUG     -> if (d) FbColors(Color(0xFFE0796F), Color(0xFF35231F))
                                 else FbColors(Color(0xFFB3492E), Color(0xFFF8E3DC))
        Feedback.Kind.IDEA    -> if (d) FbColors(Color(0xFF7FB3E0), Color(0xFF1C2A36))
                                 else FbColors(Color(0xFF2F6FA8), Color(0xFFE3EEF7))
        Feedback.Kind.OTHER   -> if (d) FbColors(Color(0xFFD6C28A), Color(0xFF2B2719))
                                 else FbColors(Color(0xFF6B5A2E), Color(0xFFF1EAD2))
        Feedback.Kind.DISPUTE -> if (d) FbColors(Color(0xFF4DB6AC), Color(0xFF16302D))
                                 else FbColors(Color(0xFF00796B), Color(0xFFDDF0EE))
    }
}
/**
 * Each kind maps to one fixed glyph that is shown before its name; the glyph does not change with
 * the UI language.
 */
private fun fbKindGlyph(k: Feedback.Kind) = when (k) { Feedback.Kind.BUG -> "誤"; Feedback.Kind.IDEA -> "案"; Feedback.Kind.OTHER -> "他"; Feedback.Kind.DISPUTE -> "異" }
/**
 * The label for DISPUTE is the word for grading, not the enum name, so history rows and chips read
 * as a grading complaint.
 */
@Composable private fun fbKindName(kind: Feedback.Kind) = when (kind) { Feedback.Kind.BUG -> tr("Bug", "Ошибка"); Feedback.Kind.IDEA -> tr("Idea", "Идея"); Feedback.Kind.OTHER -> tr("Other", "Другое"); Feedback.Kind.DISPUTE -> tr("Grading", "Оценка") }
/**
 * Public colour for anything still waiting: queued messages and entries the server marks as in
 * progress.
 */
@Composable fun fbWaitColor() = Color(if (LocalAppTheme.current == AppTheme.DARK) 0xFFE0B45C else 0xFF9A6A12)
/**
 * Colour for delivered or finished messages, also used at reduced alpha for the border of answered
 * history rows.
 */
@Composable private fun fbOkColor() = Color(if (LocalAppTheme.current == AppTheme.DARK) 0xFF6CC080 else 0xFF3B8F4E)
/**
 * Area labels offered in the picker and recognised in message prefixes, in this order. Each area
 * has an English label, a Russian label and optional sub-areas as English–Russian pairs. The
 * picker inserts only top-level names, but FB_AREA_LABELS also builds "Area / Sub" labels so that
 * such prefixes can be parsed.
 */
private val FB_AREAS: List<FbArea> = listOf(
    FbArea("Dictionary", "Словарь", listOf("Word card" to "Карточка слова", "Kanji card" to "Карточка канджи",
        "Popups" to "Попапы", "Ranking" to "Ранжирование", "Data" to "Данные")),
    FbArea("Theory", "Теория", listOf("Genki" to "Генки", "Quartet" to "Квартет")),
    FbArea("Quiz", "Тест", listOf("Conjugation" to "Спряжение", "Vocabulary" to "Лексика", "Counters" to "Счётчики",
        "Grammar" to "Грамматика", "Transitivity" to "Переходность")),
    FbArea("Reading", "Чтение", listOf("Reader" to "Ридер", "Morphology" to "Морфоанализатор", "Chat" to "Чат")),
    FbArea("Favorites", "Избранное"),
    FbArea("References", "Справочники"),
    FbArea("SRS", "SRS"),
    FbArea("Translator", "Переводчик", listOf("Online" to "Онлайн", "Offline" to "Оффлайн", "Model" to "Модель")),
    FbArea("Account & sync", "Аккаунт и синхронизация"),
    FbArea("Widget", "Виджет"),
    FbArea("Screensaver", "Заставка"),
)

// Feedback "about" block: a write button, a status line for the latest message, and a link to
// the history.
@Composable
fun FeedbackAboutBlock(onWrite: () -> Unit, onHistory: () -> Unit, enabled: Boolean = true) {
    // The context is captured during composition so the IO block below can use it without touching
    // composition locals.
    val ctx: Context = LocalContext.current
    // Read the history for the status line, then send queued messages
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { FeedbackAboutLoader(ctx)(this); Feedback.flush(ctx) } }
    // Menu style supplies the accent for the button and the secondary colour for the history link.
    val s = LocalMenuStyle.current
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        // Full-width 40 dp button; enabled comes from the caller, and the status row below stays
        // clickable even when it is false.
        Button(onClick = onWrite,
            modifier = Modifier.fillMaxWidth().height(40.dp), enabled = enabled,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = s.accent, contentColor = Color.White),
            contentPadding = PaddingValues(horizontal = 12.dp)) {
            Text(tr("Write to the developer", "Написать разработчику"),
                fontSize = 13.sp, maxLines = 1)
        }
        // Status of the latest message, shown when there is history: "sent", "waiting for connection" or "not accepted"
        val hist = Feedback.history
        // With an empty history, only the write button is shown.
        if (hist.isNotEmpty()) {
            // Counts every queued entry, not just the first one, so the line reports the whole
            // backlog.
            val queued = hist.count { it.state == Feedback.State.QUEUED }
            // Queued messages take priority. For example, if the first entry was rejected but two
            // older ones are queued, the line shows "Waiting for connection: 2" in the wait
            // colour. Only when nothing is queued does the state of the first entry decide between
            // rejected and sent.
            val (col, text) = when {
                // The count is placed inside both translations, so the number appears in either
                // language.
                queued > 0 -> fbWaitColor() to tr("Waiting for connection: $queued",
                    "Ждёт связи: $queued")
                // The first entry in the history is treated as the latest message; a rejection is
                // shown only when nothing is queued.
                hist.first().state == Feedback.State.REJECTED ->
                    errorTextColor() to tr("Last one was not accepted", "Последнее не принято")
                else -> fbOkColor() to tr("Sent ${fbTime(hist.first().created)}",
                    "Отправлено ${fbTime(hist.first().created)}")
            }
            // The whole row, including the status text, opens the history, not only the underlined
            // link.
            Row(verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.clickable { onHistory() }) {
                // The clock icon goes with a queued backlog and the check icon with every other
                // case, including a rejection, which changes only the colour.
                Icon(if (queued > 0) AppIcons.schedule else AppIcons.check,
                    contentDescription = null, modifier = Modifier.size(14.dp), tint = col)
                Spacer(Modifier.width(5.dp))
                Text(text, color = col, fontSize = 11.sp)
                Text(" · ", color = s.textSecondary, fontSize = 11.sp)
                Text(tr("My messages", "Мои обращения"), color = s.textSecondary,
                    fontSize = 11.sp, textDecoration = TextDecoration.Underline)
            }
        }
    }
}

/**
 * Formats a send time for the status line: the time alone when it falls on the current calendar
 * day, otherwise day and month. Both days are formatted in the device's default time zone.
 */
private fun fbTime(ms: Long): String {
    // The current time is read once, so the same-day comparison uses a single instant.
    val now = System.currentTimeMillis()
    // Formats both instants as year-month-day strings, so the comparison works on calendar days;
    // two instants a few minutes apart on either side of midnight count as different days.
    val sameDay = SimpleDateFormat("yyyyMMdd", Locale.US)
        .format(Date(ms)) ==
        SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(now))
    // Locale.US keeps ASCII digits in both patterns, whatever the device language is.
    val pat = if (sameDay) "HH:mm" else "dd.MM"
    return SimpleDateFormat(pat, Locale.US).format(Date(ms))
}

/**
 * Полноэкранный диалог обратной связи.
 *
 * [glyph] и [title] попадают в заголовок формы, [content] получает функцию закрытия.
 */
@Suppress("DEPRECATION")
@Composable
fun FbFullScreen(
    title  : String,
    glyph  : String?,
    onDismiss: () -> Unit,
    content: @Composable (() -> Unit) -> Unit,
) {
    // dictPalette can return null for a theme; the fallback below covers that case.
    val dict = dictPalette(LocalAppTheme.current)
    // The menu style is read here and passed down so the header uses the same colours as the rest
    // of the dialog.
    val fbStyle = LocalMenuStyle.current
    // Фон: палитра темы, если она есть, иначе фон стиля меню.
    val fbBgColor = dict?.screenBg ?: fbStyle.screenBg
    // The dialog turns off the platform default width so it can span the screen, and sets
    // decorFitsSystemWindows to false so its content draws under the system bars. The header then
    // pads itself by the status-bar inset. The content lambda receives the close action that
    // AnimatedCardDialog provides, not the raw onDismiss.
    AnimatedCardDialog(
        onDismiss = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows  = false,
        ),
    ) { dismiss ->
        FbFullScreenContent(fbBgColor, content, glyph, fbStyle, title, dismiss)
    }
}

// Full-screen feedback layout: a header row with a close button and title,
// followed by the caller's content, which receives the dismiss action.
@Composable
private fun FbFullScreenContent(
    bg: Color, content: @Composable (() -> Unit) -> Unit,
    accentText: String?, style: MenuStyle, titleText: String, onDismiss: () -> Unit
) {
    // The hosting view is needed both to find the dialog window and to get an insets controller
    // for it.
    val view: View = LocalView.current
    // Inside a Compose dialog, the view's parent provides the dialog's own window. In any other
    // host the cast yields null, and the system-bar effect below does nothing.
    val dialogWindow = (view.parent as? DialogWindowProvider)?.window
    // Luminance above 0.5 counts as a light background. A white background has luminance 1.0 and
    // turns darkIcons on, while a near-black one stays below the threshold.
    val darkIcons = bg.luminance() > 0.5f

    // Light system bar icons on light backgrounds
    DisposableEffect(dialogWindow, darkIcons) {
        // The insets controller is requested only when a dialog window was found, so both settings
        // below are skipped when there is no window.
        val c = dialogWindow?.let { WindowCompat.getInsetsController(it, view) }
        // Setting the light appearance makes the system draw dark status-bar icons, which stay
        // readable on a light background. The effect is keyed on darkIcons, so a theme change
        // reapplies it.
        c?.isAppearanceLightStatusBars = darkIcons
        c?.isAppearanceLightNavigationBars = darkIcons
        onDispose { }
    }

    // Edge-to-edge для full-screen
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(bg)
            .keepAwakeOnTouch(),
        contentAlignment = Alignment.TopStart
    ) {
        // One column holds both the header and the caller's content; content placed under the
        // header starts right below the status-bar padding.
        Column(
            modifier            = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Шапка ─────────────────────────────────────────────────────────
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .windowInsetsPadding(WindowInsets.statusBars)
                    .padding(horizontal = 6.dp, vertical = 6.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // ✕ слева
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { onDismiss() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        AppIcons.closeTb,
                        contentDescription = tr("Close", "Закрыть"),
                        modifier = Modifier.size(22.dp),
                        tint = style.textSecondary
                    )
                }

                // Gap between the close box and the text, whether or not an accent glyph follows.
                Spacer(Modifier.width(4.dp))
                // Акцентный текст + заголовок
                if (accentText != null) {
                    // The accent text comes first, in the accent colour and the same size as the
                    // title; with a null glyph this text and its spacer are left out.
                    Text(
                        text      = accentText,
                        fontSize  = 17.sp,
                        color     = style.accent
                    )
                    Spacer(Modifier.width(6.dp))
                }
                // The title is limited to one line with an ellipsis, so a long title cannot push
                // the header taller.
                Text(
                    text      = titleText,
                    fontSize  = 17.sp,
                    fontWeight = FontWeight.Medium,
                    color     = style.textPrimary,
                    maxLines  = 1,
                    overflow  = TextOverflow.Ellipsis
                )
            }

            // ── Контент ───────────────────────────────────────────────────────
            content(onDismiss)
        }
    }
}

/**
 * Opens the write form. It restores a saved draft, merges in a fresh screenshot, keeps all field
 * states here and passes them to FeedbackDialogContent. The latest draft is kept in
 * rememberUpdatedState and handed to FeedbackDisposable together with the sent flag that
 * submitFeedback sets.
 */
@Composable
fun FeedbackDialog(
    vm: QuizViewModel,
    from: String,
    initialScreenshot: String? = null,
    onDismiss: () -> Unit,
    onResult: (Feedback.Result) -> Unit
) {
    // All colours fall back from the theme palette to the menu style when dictPalette returns
    // null.
    val ctx = LocalContext.current
    val ms = LocalMenuStyle.current
    val theme = LocalAppTheme.current
    val palette = dictPalette(theme)
    val lang = LocalStrings.current.lang
    // The input background prefers the palette's input colour; cards and borders follow the same
    // fallback pattern.
    val fieldBg = palette?.inputBg ?: ms.card
    val cardBg = palette?.cardBg ?: ms.card
    val cardBorder = palette?.cardBorder ?: ms.border
    val hintColor = palette?.hint ?: ms.textSecondary

    // Сохранённый ранее черновик восстанавливается при открытии.
    val draft = remember { Feedback.loadDraft(ctx) }
    // The kind is restored from the draft's code; with no draft, the empty code is passed to
    // Feedback.Kind.of.
    val kindState = remember { mutableStateOf(Feedback.Kind.of(draft?.kind ?: "")) }
    val kind by kindState
    // The message is held as a TextFieldValue so the cursor position can be set when an area is
    // picked or handwriting replaces the text.
    val inputState = remember { mutableStateOf(TextFieldValue(draft?.text ?: "")) }
    val input by inputState
    val text = input.text
    // With no draft, the contact field starts from the account email kept by the view model.
    val contactState = remember { mutableStateOf(draft?.contact ?: vm.accountEmail) }
    val contact by contactState
    // Device details are attached by default unless a draft says otherwise.
    val withDeviceState = remember { mutableStateOf(draft?.withDevice ?: true) }
    val withDevice by withDeviceState
    // Computed once. Example: the draft holds [auto_1, b, c] and a new screenshot s arrives.
    // Removing the auto_ entry leaves [b, c], which is fewer than 3, so the result is [s, b, c].
    // With [a, b, c] and no auto_ names, nothing can be freed, so the restored list is kept and s
    // waits in autoShot.
    val initialImages = remember {
        val restored = draft?.images ?: emptyList()
        // Новый скрин встаёт первым вместо прежних автоскринов (auto_*), если для него есть место.
        val cleaned = restored.filter { !File(it).name.startsWith("auto_") }
        // The fresh screenshot is placed first only when there is room for it after the automatic
        // entries are removed.
        if (initialScreenshot != null && cleaned.size < 3) {
            // This branch drops every restored auto_ file, so only one automatic screenshot is
            // attached at a time.
            listOf(initialScreenshot) + cleaned
        } else {
            // Without a new screenshot, restored auto_ files are kept as they are.
            restored
        }
    }
    // A snapshot list, so adding or removing paths recomposes the tiles and the "n of 3" label.
    val images = remember { mutableStateListOf<String>().apply { addAll(initialImages) } }
    // Исходный скрин, если он не попал во вложения.
    val autoShot = remember {
        // Non-null only when the fresh screenshot could not fit. removeShot moves it into the list
        // as soon as a slot opens, and while it is set a note under the tiles explains this.
        mutableStateOf(
            if (initialScreenshot != null && initialScreenshot !in initialImages) initialScreenshot else null
        )
    }
    // Raised while picked images are being handled; it blocks the add tile and the send button.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // Просмотр прикреплённого скрина поверх этого же диалога.
    val previewShotState = remember { mutableStateOf<String?>(null) }
    // Delegated so the preview's close callback below can reset it with a plain assignment.
    var previewShot by previewShotState
    val focusRequester = remember { FocusRequester() }
    // Shared by submitFeedback, which sets it true, and FeedbackDisposable, which receives the
    // same state.
    val sent = remember { mutableStateOf(false) }
    // Passed down as the state that expands or collapses the list of automatically attached
    // details.
    val dismissed = remember { mutableStateOf(false) }
    // Scope for the picker job; it is tied to this composition.
    val scope = rememberCoroutineScope()

    // Rebuilt only when the theme, language or source screen changes. That keeps the details shown
    // in the hint and those that get sent in step with the visible theme and language.
    val deviceMeta = remember(theme, lang, from) {
        fbDeviceMeta(vm, theme, lang, from)
    }
    // Rebuilt on every recomposition from the current fields. A missing kind is stored as an empty
    // code, and images.toList takes a snapshot copy of the paths.
    val contentNew = Feedback.Draft(kind?.code.orEmpty(), text, contact, images.toList(), withDevice)
    // The disposable is created only once, so it reads the latest draft through this holder
    // instead of the value captured when it was created.
    val draftRef = rememberUpdatedState(contentNew)
    // Keyed on Unit, so the disposable is set up once for the dialog's lifetime with the context,
    // the sent flag and the draft holder.
    DisposableEffect(Unit) { FeedbackDisposable(ctx, sent, draftRef) }
    // Выбор до трёх картинок из галереи.
    val pickImages = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(3)
    ) { onPickedUris(it, images, scope, busyState, ctx) }
    // Handwriting state shared by the pencil button, the sheet and the focus handlers in the
    // content.
    val handwriting = rememberHandwritingInput()
    // The body is the message without its area prefix. For "Quiz: " the body is empty, so a prefix
    // alone cannot be sent.
    val body = fbBody(text)
    // Отправка доступна при выбранном типе, непустом тексте и без занятости.
    val canSend = kind != null && body.isNotBlank() && !busy
    // The same title text as the about block's button.
    val headerTitle = tr("Write to the developer", "Написать разработчику")

    // The form runs inside the full-screen frame. The close action comes from FbFullScreen and is
    // what the content calls after sending.
    FbFullScreen(headerTitle, "便", onDismiss) { close ->
        FeedbackDialogContent(handwriting, text, palette, ms, images, fieldBg, cardBorder, cardBg, kindState, inputState, focusRequester, hintColor, pickImages, previewShotState, autoShot, busyState, contactState, dismissed, withDeviceState, deviceMeta, vm, ctx, onResult, canSend, sent, close)
    }

    // Shown outside FbFullScreen as a separate Dialog, so the preview opens on top of the form;
    // closing it only clears the path.
    previewShot?.let { file -> FbShotPreview(file) { previewShot = null } }
}

// Body of the feedback dialog: the kind chips, the message field, the screenshots, the
// contact field, the send button and the handwriting sheet.
@Composable
private fun FeedbackDialogContent(
    handwriting: HandwritingInputState,
    message: String,
    palette: DictPalette?,
    style: MenuStyle,
    shots: SnapshotStateList<String>,
    fieldBg: Color,
    borderColor: Color,
    surfaceColor: Color,
    selectedKind: MutableState<Feedback.Kind?>,
    messageState: MutableState<TextFieldValue>,
    focusRequester: FocusRequester,
    hintColor: Color,
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    previewState: MutableState<String?>,
    pendingShot: MutableState<String?>,
    busyState: MutableState<Boolean>,
    contactState: MutableState<String>,
    hintState: MutableState<Boolean>,
    sendingState: MutableState<Boolean>,
    attachments: LinkedHashMap<String, String>,
    model: QuizViewModel,
    context: Context,
    onResult: (Feedback.Result) -> Unit,
    canSend: Boolean,
    sentState: MutableState<Boolean>,
    dismiss: () -> Unit,
) {
    // An outer Box lets the handwriting sheet overlay the bottom of the form while the column
    // below stays in place.
    Box(modifier = Modifier.fillMaxSize()) {
        // The column shrinks with the keyboard through imePadding and with the sheet through its
        // content inset, so the send button stays visible above both.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .padding(bottom = handwriting.contentInset),
        ) {
            // Takes all height left after the send bar, so only the fields scroll and the button
            // stays pinned.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 14.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Kind chips: a tap sets the shared kind state, and the send check reads it.
                FbLabel(tr("What is it", "Что это"))
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Only kinds marked pickable are offered; history rows can still show other
                    // kinds.
                    for (kind in Feedback.Kind.entries.filter { it.pickable }) {
                        val colors = fbKindColors(kind)
                        // Selection is by identity with the shared state, so at most one chip is
                        // selected, and none when the restored kind is null.
                        val selected = selectedKind.value == kind
                        // A selected chip takes the kind's fill and foreground border; the others
                        // use the neutral surface and border colours.
                        Surface(
                            onClick = { selectKind(kind, selectedKind) },
                            modifier = Modifier.weight(1f).height(34.dp),
                            shape = RoundedCornerShape(8.dp),
                            color = if (selected) colors.bg else surfaceColor,
                            border = BorderStroke(1.dp, if (selected) colors.fg else borderColor),
                        ) {
                            // The glyph and name take the kind's foreground colour only when
                            // selected.
                            FeedbackKindRow(kind, selected, colors, style)
                        }
                    }
                }
                // The label takes the free width, so the area picker chips stay at the right edge
                // of the row.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.weight(1f)) {
                        FbLabel(tr("Message", "Сообщение"))
                    }
                    // The picker receives the full message and returns a rewritten one;
                    // onAreaPicked stores it and moves focus back to the field.
                    FbAreaPicker(message) { newText -> onAreaPicked(messageState, focusRequester, newText) }
                }
                // A Box lets the pencil button and the character counter sit on top of the text
                // field.
                Box {
                    // rememberCaret is keyed on the message text and supplies the interaction
                    // source and cursor colour used by the field.
                    val caret = rememberCaret(message)
                    // Every edit is stored as is, with cursor and selection, through
                    // onMessageChanged. Focusing the field closes any open handwriting sheet.
                    OutlinedTextField(
                        value = messageState.value,
                        onValueChange = { onMessageChanged(messageState, it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 150.dp)
                            .focusRequester(focusRequester)
                            .onFocusChanged { closeHandwritingOnFocus(handwriting, it) },
                        textStyle = TextStyle(color = style.textPrimary, fontSize = 15.sp),
                        placeholder = { messagePlaceholder(hintColor) },
                        trailingIcon = { pencilIcon() },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                        interactionSource = caret.source,
                        shape = RoundedCornerShape(8.dp),
                        colors = fbFieldColors(fieldBg, borderColor, caret.color),
                    )
                    // Drawn over the field's top-right corner, above the trailing pencil icon
                    // area, at 36 dp.
                    HandwritingPencil(
                        handwriting,
                        hintColor,
                        Modifier.align(Alignment.TopEnd).padding(top = 2.dp).size(36.dp),
                    )
                    // Counts the whole text, area prefix included; the 4000 limit shown matches
                    // the cap that setFeedbackText applies to handwritten text.
                    Text(
                        text = "${message.length} / 4000",
                        modifier = Modifier.align(Alignment.BottomEnd).padding(end = 10.dp, bottom = 6.dp),
                        color = hintColor,
                        fontSize = 11.sp,
                    )
                }
                // The label switches between "up to 3" and "n of 3" once at least one shot is
                // attached.
                val shotsLabel = if (shots.isEmpty()) {
                    tr("Screenshots · up to 3", "Снимки экрана · до 3")
                } else {
                    tr("Screenshots · ${shots.size} of 3", "Снимки экрана · ${shots.size} из 3")
                }
                FbLabel(shotsLabel)
                // Tiles follow the list order, so a fresh screenshot placed first in the list
                // appears first here.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (path in shots) {
                        // Tapping a tile opens it in the preview; its remove control frees the
                        // slot and may pull in the pending screenshot.
                        FbShot(
                            path,
                            borderColor,
                            { previewState.value = path },
                            { removeShot(shots, path, pendingShot) },
                        )
                    }
                    // The add tile is shown only while a slot is free, so three shots hide it
                    // entirely.
                    if (shots.size < 3) {
                        // Clicks are disabled while busy, so a second picker cannot open before
                        // the first result is handled.
                        Box(
                            modifier = Modifier
                                .width(64.dp)
                                .height(112.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .border(1.dp, hintColor, RoundedCornerShape(8.dp))
                                .clickable(enabled = !readSubmitting(busyState)) { openPicker(launcher) },
                            contentAlignment = Alignment.Center,
                        ) {
                            // A spinner replaces the icon and text while picked images are still
                            // being handled.
                            if (readSubmitting(busyState)) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(16.dp),
                                    color = style.accent,
                                    strokeWidth = 2.dp,
                                )
                            } else {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    // With no shots the tile shows a photo icon and a two-line
                                    // "from gallery" label; otherwise a plus icon and "more".
                                    Icon(
                                        imageVector = if (shots.isEmpty()) AppIcons.photoTb else AppIcons.plusTb,
                                        contentDescription = null,
                                        modifier = Modifier.size(22.dp),
                                        tint = style.textSecondary,
                                    )
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(
                                        text = if (shots.isEmpty()) {
                                            tr("From\ngallery", "Из\nгалереи")
                                        } else {
                                            tr("More", "Ещё")
                                        },
                                        color = style.textSecondary,
                                        fontSize = 11.sp,
                                        textAlign = TextAlign.Center,
                                        lineHeight = 13.sp,
                                    )
                                }
                            }
                        }
                    }
                }
                // This note is shown only when a fresh screenshot is waiting because three draft
                // images are already attached.
                if (readLimitError(pendingShot) != null) {
                    Text(
                        text = tr(
                            "The draft already has 3 images. Remove one to attach the current screen automatically.",
                            "В черновике уже 3 снимка. Удалите один — снимок текущего экрана добавится автоматически.",
                        ),
                        color = style.textSecondary,
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                    )
                }
                // The privacy note appears once any screenshot is attached.
                if (shots.isNotEmpty()) {
                    Text(
                        text = tr(
                            "Screenshots are downsized and location data is removed. Please don't attach personal data.",
                            "Снимки уменьшаются, геометка из них удаляется. Не прикладывайте личные данные.",
                        ),
                        color = style.textSecondary,
                        fontSize = 11.sp,
                        lineHeight = 14.sp,
                    )
                }
                // The contact field is optional; an empty contact does not affect whether the
                // message can be sent.
                FbLabel(tr("How to reach you · optional", "Как с Вами связаться · необязательно"))
                // The contact field has its own caret state, keyed on its own text.
                val contactCaret = rememberCaret(contactState.value)
                // Single-line field; like the message field, it closes the handwriting sheet when
                // it gains focus.
                OutlinedTextField(
                    value = contactState.value,
                    onValueChange = { onContactChanged(contactState, it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { closeHandwritingOnFocus(handwriting, it) },
                    textStyle = TextStyle(color = style.textPrimary, fontSize = 15.sp),
                    placeholder = { contactPlaceholder(hintColor) },
                    singleLine = true,
                    interactionSource = contactCaret.source,
                    shape = RoundedCornerShape(8.dp),
                    colors = fbFieldColors(fieldBg, borderColor, contactCaret.color),
                )
                // Framed card holding the expandable note about automatically attached details.
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = surfaceColor,
                    border = BorderStroke(1.dp, borderColor),
                ) {
                    // The hint state controls whether the list is expanded; the with-device flag
                    // and the metadata map decide what the list says.
                    attachmentsContent(hintState, style, sendingState, attachments)
                }
            }
            // Send bar outside the scrolling column. It paints the screen background so scrolled
            // content does not show through, and pads by the navigation bar inset.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (palette != null) palette.screenBg else style.screenBg)
                    .navigationBarsPadding()
                    .padding(start = 14.dp, top = 8.dp, end = 14.dp, bottom = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Passes the full message, the shots, the device map, the close action and all
                // relevant states to submitFeedback. The with-device state is passed in the
                // position submitFeedback reads as metaOn.
                Button(
                    onClick = {
                        submitFeedback(
                            message, shots, model, attachments, dismiss, selectedKind,
                            sentState, contactState, sendingState, context, onResult,
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    enabled = canSend,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = style.accent,
                        contentColor = Color.White,
                        disabledContainerColor = style.accent.copy(alpha = 0.4f),
                        disabledContentColor = Color.White,
                    ),
                ) {
                    // The label text is fixed; the button gives no progress feedback of its own.
                    sendLabel()
                }
                // The hint is hidden while busy, so the disabled button during image handling does
                // not point to the type or text.
                if (!canSend && !readSubmitting(busyState)) {
                    Text(
                        text = tr(
                            "Choose a type and write at least a few words",
                            "Выберите тип и напишите хотя бы пару слов",
                        ),
                        modifier = Modifier.padding(top = 5.dp),
                        color = style.textSecondary,
                        fontSize = 11.sp,
                    )
                }
            }
        }
        // The sheet hands back the whole new text of the message.
        HandwritingSheet(
            handwriting,
            message,
            { setFeedbackText(messageState, it) },
            Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * Expandable section about automatic attachments. The header row toggles the hint state, and the
 * body lists the details that will be sent.
 */
@Composable
private fun attachmentsContent(
    hintState: MutableState<Boolean>,
    style: MenuStyle,
    sendingState: MutableState<Boolean>,
    attachments: LinkedHashMap<String, String>,
) {
    Column {
        // The whole row is the toggle target, not just the chevron.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { toggleHint(hintState) }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = AppIcons.questionTb,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = style.accent,
            )
            // The two weighted spacers share the free width equally, which keeps the title centred
            // between the question icon and the chevron.
            Spacer(modifier = Modifier.width(10.dp).weight(1f))
            Text(
                text = tr(
                    "What auto-attaches and how it's used",
                    "Что прикладывается само и для чего",
                ),
                color = style.textPrimary,
                fontSize = 15.sp,
                lineHeight = 19.sp,
            )
            // The mirror spacer of the one before the title.
            Spacer(modifier = Modifier.width(10.dp).weight(1f))
            Icon(
                imageVector = if (attachmentsVisible(hintState)) {
                    AppIcons.chevronUpTb
                } else {
                    AppIcons.chevronDownTb
                },
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = style.textSecondary,
            )
        }
        // The body is composed only when expanded, so collapsing removes it entirely.
        if (attachmentsVisible(hintState)) {
            // Read on every recomposition, so a change to the with-device flag updates the text at
            // once.
            val sending = sendingState.value
            val attachmentsText = attachmentsText(
                sending = sending,
                attachments = attachments,
            )
            Text(
                text = attachmentsText,
                modifier = Modifier.padding(start = 12.dp, end = 12.dp, bottom = 10.dp),
                color = style.textSecondary,
                fontSize = 11.sp,
                lineHeight = 14.sp,
            )
        }
    }
}

/**
 * The text under "What auto-attaches": the device details that go with the message, one
 * "key: value" line each, or a note that none go when [sending] is off.
 */
@Composable
private fun attachmentsText(sending: Boolean, attachments: LinkedHashMap<String, String>): String {
    // When device details are off, the list is replaced by a single line saying nothing is sent.
    if (!sending) return tr("Device info will not be sent.", "Сведения об устройстве не отправятся.")
    // Each entry becomes "\nkey: value" in map insertion order. With fbDeviceMeta that gives lines
    // for app, db, android, model, lang, theme and from, in that order, under the heading.
    return tr("Device info, to reproduce a bug:", "Сведения об устройстве, чтобы воспроизвести ошибку:") +
        attachments.entries.joinToString("") { (k, v) -> "\n$k: $v" }
}

/**
 * The hint state doubles as the expanded flag of the attachments section.
 */
private fun attachmentsVisible(hintState: MutableState<Boolean>): Boolean {
    return hintState.value
}

@Composable
private fun sendLabel() {
    Text(
        text = tr("Send to developer", "Отправить разработчику"),
        fontSize = 15.sp,
    )
}

/**
 * Flips the flag, so each tap on the header expands or collapses the list.
 */
private fun toggleHint(hintState: MutableState<Boolean>) {
    val expanded = !hintState.value
    hintState.value = expanded
}


/**
 * Setting the same kind again changes nothing; a chip cannot be deselected.
 */
private fun selectKind(kind: Feedback.Kind, selectedKind: MutableState<Feedback.Kind?>) {
    selectedKind.value = kind
}

@Composable
private fun pencilIcon() {
    Icon(
        imageVector = AppIcons.pencilTb,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
}

@Composable
private fun messagePlaceholder(accentColor: Color) {
    Text(
        text = tr(
            "For a suggestion describe how it should behave; for a bug describe exactly what happened",
            "Для пожелания опишите, как это должно работать; для ошибки — что именно произошло",
        ),
        fontSize = 14.sp,
        color = accentColor,
    )
}

/**
 * Stores the whole TextFieldValue, keeping the cursor and selection the field reports.
 */
private fun onMessageChanged(messageState: MutableState<TextFieldValue>, text: TextFieldValue) {
    messageState.value = text
}

@Composable
private fun contactPlaceholder(accentColor: Color) {
    Text(
        text = tr(
            "Username or email — if an answer is needed",
            "Ник или email — если нужен ответ",
        ),
        fontSize = 14.sp,
        color = accentColor,
    )
}

/**
 * Stores the contact text as typed, without trimming.
 */
private fun onContactChanged(contactState: MutableState<String>, text: String) {
    contactState.value = text
}

/**
 * Shared by both text fields: gaining focus closes the handwriting sheet, and losing focus leaves
 * it alone.
 */
private fun closeHandwritingOnFocus(handwriting: HandwritingInputState, it: FocusState) {
    if (it.isFocused) {
        handwriting.close()
    }
}

/**
 * Inserts first and then requests focus, so the keyboard returns to the message with the cursor
 * after the inserted area.
 */
// The picker hands back the whole message with its area prefix rewritten; the cursor goes to its end.
private fun onAreaPicked(
    messageState: MutableState<TextFieldValue>,
    focusRequester: FocusRequester,
    newText: String,
) {
    messageState.value = TextFieldValue(newText, TextRange(newText.length))
    focusRequester.requestFocus()
}

// Replaces the current selection of the message with the snippet and puts the cursor after it.
private fun insertAtCursor(messageState: MutableState<TextFieldValue>, snippet: String) {
    // Reads the current value so its text and selection come from the same snapshot.
    val current = messageState.value
    // min and max also handle a selection made right to left, where start is after end.
    val start = current.selection.min
    // Example: "abcd" with selection 1..3 and snippet "X" becomes "aXd"; an empty selection
    // inserts at the cursor.
    val text = current.text.replaceRange(start, current.selection.max, snippet)
    // The cursor lands right after the snippet, at 2 in the example, with no selection.
    messageState.value = TextFieldValue(text, TextRange(start + snippet.length))
}

// A removed shot frees a slot for the screenshot that was waiting to be attached.
private fun removeShot(
    shots: SnapshotStateList<String>,
    path: String,
    pendingShot: MutableState<String?>,
) {
    // Removes the first entry equal to the path; duplicates would need one tap each.
    shots.remove(path)
    // The pending screenshot exists only when three draft images blocked it at open time.
    val pending = pendingShot.value
    if (pending != null) {
        // The pending screenshot is added at the end, not in first place. With three shots, one
        // removal followed by this add brings the count back to three.
        shots.add(pending)
        pendingShot.value = null
    }
}

/**
 * Goes through onPickImage, which asks the picker for images only.
 */
private fun openPicker(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>) {
    onPickImage(launcher)
}


/**
 * Reads the busy flag that onPickedUris raises.
 */
private fun readSubmitting(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * A non-null pending screenshot counts as the limit case that shows the note under the tiles.
 */
private fun readLimitError(state: MutableState<String?>): String? {
    return state.value
}

/**
 * Contents of one kind chip: glyph and name, both in the kind colour when selected and in the
 * secondary colour otherwise.
 */
@Composable
private fun FeedbackKindRow(
    kind: Feedback.Kind,
    on: Boolean,
    c: FbColors,
    style: MenuStyle,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Text(
            fbKindGlyph(kind),
            color = if (on) c.fg else style.textSecondary,
            fontSize = 15.sp,
        )
        Spacer(Modifier.width(5.dp))
        Text(
            fbKindName(kind),
            color = if (on) c.fg else style.textSecondary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}


/**
 * Launches the multi-image picker restricted to images; the limit of three comes from the contract
 * that built the launcher.
 */
private fun onPickImage(launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, *>) {
    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
}

// All area labels in both languages, with their sub-areas, longest first,
// for parsing "Area / Sub, Area: body" back out of a message.
private val FB_AREA_LABELS: List<String> by lazy {
    // Builds every label in both languages, plus "Area / Sub" forms for sub-areas.
    val out = mutableListOf<String>()
    for (p in FB_AREAS) {
        // Both languages are added, so a prefix written in either language is recognised whatever
        // the current UI language.
        out += p.en; out += p.ru
        // Sub-area labels are made only within one language, so "Quiz / Грамматика" is not
        // recognised.
        for ((sEn, sRu) in p.subs) { out += "${p.en} / $sEn"; out += "${p.ru} / $sRu" }
    }
    // distinct keeps one "SRS", since it is identical in both languages. Sorting longest first
    // makes "Quiz / Grammar" match before "Quiz" in fbParseAreas, whose firstOrNull takes the
    // first hit.
    out.distinct().sortedByDescending { it.length }
}


/**
 * Builds the draft from the passed states and starts sending in the background. It then calls
 * goBackHome at once, without waiting for the result, which reaches the ui callback only through
 * FeedbackSubmitter.
 */
internal fun submitFeedback(
    text: String,
    areas: SnapshotStateList<String>,
    vm: QuizViewModel,
    deviceMeta: LinkedHashMap<String, String>,
    goBackHome: () -> Unit,
    send: MutableState<Feedback.Kind?>,
    sending: MutableState<Boolean>,
    contact: MutableState<String>,
    metaOn: MutableState<Boolean>,
    context: Context,
    ui: (Feedback.Result) -> Unit
) {
    // The kind comes from the state passed as send; without one, nothing is sent and the form
    // stays open.
    val cat = feedbackKindOf(send)
    if (cat == null) return
    // The flag passed as sending, which at the call site is the dialog's sent state, is raised
    // before the form closes. FeedbackDisposable holds the same state, so it is already true when
    // the dialog goes away.
    setSending(sending, true)
    // The text keeps its area prefix. The list passed as areas, which holds the screenshot paths
    // at the call site, is copied with toList, so later edits to the snapshot list do not change
    // the draft.
    val draft = Feedback.Draft(cat.code, text, contactTextOf(contact), areas.toList(), includeMeta(metaOn))
    // The token is read on the calling thread before the job starts, so the job uses the value
    // from the moment of sending.
    val accountToken = vm.accountToken
    // Device details are sent only when the flag is on; otherwise an empty map goes with the
    // message, though the draft still records the flag.
    val meta: Map<String, String> = if (includeMeta(metaOn)) deviceMeta else emptyMap()
    // FeedbackRunner provides the coroutine scope, so the job is not tied to the dialog's
    // composition that is about to leave.
    FeedbackRunner.launch {
        FeedbackSubmitter(context, cat, draft, meta, accountToken, ui)()
    }
    // Closing comes last, after the sent flag is set and the job is started.
    goBackHome()
}


/**
 * Builds the device details sent with a message, in a fixed key order that attachmentsText shows
 * as is.
 */
fun fbDeviceMeta(vm: QuizViewModel, appTheme: AppTheme, lang: AppLanguage, from: String): LinkedHashMap<String, String> {
    // Capitalises only the first character of the manufacturer name.
    val mf = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
    // Avoids repeating the manufacturer. Manufacturer "acme" with model "Acme X1" keeps "Acme X1"
    // (the check ignores case), while model "X1" becomes "Acme X1".
    val model = if (Build.MODEL.startsWith(Build.MANUFACTURER, true)) Build.MODEL else "$mf ${Build.MODEL}"
    // app carries a fixed version string, and db prefixes the view model's local database version
    // with "v". lang is "RU" only for AppLanguage.RU and "EN" for every other language; theme is
    // the enum name in lower case.
    return linkedMapOf(
        "app" to "1.10.2195",
        "db" to "v" + vm.localDbVersion(), "android" to Build.VERSION.RELEASE,
        "model" to model, "lang" to (if (lang == AppLanguage.RU) "RU" else "EN"), "theme" to appTheme.name.lowercase(), "from" to from)
}

/**
 * Splits a leading area prefix from a message and returns the labels found with the rest of the
 * text, or an empty list with the untouched text when the text does not have the exact form.
 */
private fun fbParseAreas(text: String): Pair<List<String>, String> {
    val names = mutableListOf<String>()
    var i = 0
    while (true) {
        // At each position the longest matching label wins. When nothing matches, the whole text
        // counts as body, even if some labels were already read.
        val hit = FB_AREA_LABELS.firstOrNull { text.startsWith(it, i) } ?: return emptyList<String>() to text
        names += hit
        val after = i + hit.length
        // ": " ends the prefix. Example: "Quiz / Grammar, SRS: it hangs" matches "Quiz / Grammar"
        // at 0 and ", " at 14, then "SRS" at 16 and ": " at 19, so the body starts at 21 and reads
        // "it hangs".
        if (text.startsWith(": ", after)) { i = after + 2; break }
        // ", " means another label must follow at the next position.
        if (text.startsWith(", ", after)) { i = after + 2; continue }
        // Any other character after a label rejects the prefix. "Quiz" alone or "Quiz:x" therefore
        // count as plain body text.
        return emptyList<String>() to text
    }
    // The body keeps any spaces after ": "; fbWithArea trims them when it rebuilds the text.
    return names to text.substring(i)
}

// Message body without the leading "Area / Sub, Area: " prefix.
private fun fbBody(text: String): String = fbParseAreas(text).second

// Replace the prefix with a single area chosen in the picker (strip if ""), or add it to the present ones if add.
private fun fbWithArea(text: String, area: String, add: Boolean = false): String {
    // Works on the parsed labels and the body, so an unrecognised prefix stays part of the body.
    val (current, body) = fbParseAreas(text)
    // Examples with "SRS: slow": area "Widget" replaces it with "Widget: slow", add mode gives
    // "SRS, Widget: slow", and "" gives "slow".
    val out = when {
        // An empty area clears every label and leaves only the trimmed body.
        area.isEmpty() -> emptyList()
        !add -> listOf(area)
        // In add mode, an area that is already present leaves the list unchanged, so a label never
        // appears twice.
        area in current -> current
        else -> current + area
    }
    // With no labels, no ": " is written; the body is trimmed on the left in both branches.
    return (if (out.isEmpty()) body.trimStart() else "${out.joinToString(", ")}: ${body.trimStart()}")
}

// ------------ Области — чипы над полем текста + кнопка «плюс» --------------------------------------------------

@Composable
private fun FbAreaPicker(text: String, onText: (String) -> Unit, ) {
    // The palette and style give the chips the same card colours as the rest of the form.
    val style     = LocalMenuStyle.current
    val palette   = dictPalette(LocalAppTheme.current)
    // The current language decides which label is inserted; parsing accepts both.
    val isRu      = LocalStrings.current.lang == AppLanguage.RU
    var expanded  by remember { mutableStateOf(false) }
    // Set by the chip that opened the menu and read when an item is picked: true adds the label,
    // false replaces all labels.
    var addMode   by remember { mutableStateOf(false) }
    var selected  by remember { mutableStateOf<FbArea?>(null) }

    // Area label in the current UI language
    fun name(a: FbArea) = if (isRu) a.ru else a.en

    // Adds or sets the chosen label in the text, then closes the menu
    fun pick(label: String) {
        // Rewrites the whole message from the text at composition time and passes it up; the menu
        // then closes.
        onText(fbWithArea(text, label, addMode))
        expanded = false
        selected = null
    }

    // The labels already in the message decide whether the "+" chip is shown.
    val areas     = fbParseAreas(text).first
    val chipBg    = palette?.cardBg ?: style.card
    val chipBd    = if (palette != null) BorderStroke(1.dp, palette.cardBorder)
                    else BorderStroke(1.dp, style.border)
    Box {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The add chip appears only once the message has at least one label; before that, only
            // replacing is possible.
            if (areas.isNotEmpty()) {
                // Opens the same menu in add mode.
                Surface(onClick = { selected = null; addMode = true; expanded = true },
                    shape = RoundedCornerShape(8.dp), color = chipBg, border = chipBd) {
                    Text("+", fontSize = 12.sp, color = style.textPrimary,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp))
                }
                Spacer(Modifier.width(6.dp))
            }
            // The arrow chip always opens the menu in replace mode, so picking here drops any
            // labels already present.
            Surface(onClick = { selected = null; addMode = false; expanded = true },
                shape = RoundedCornerShape(8.dp), color = chipBg, border = chipBd) {
                Row(Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Filled.ArrowDropDown, null, tint = style.textSecondary,
                        modifier = Modifier.size(16.dp))
                }
            }
        }
        // Dismissing without a pick closes the menu and leaves the text unchanged.
        DropdownMenu(expanded = expanded,
            onDismissRequest = { expanded = false; selected = null },
            containerColor = palette?.cardBg ?: style.card) {
            // Only top-level areas are listed, in FB_AREAS order, under their names in the current
            // language.
            for (a in FB_AREAS) {
                DropdownMenuItem(
                    text = {
                        Text(name(a), fontSize = 13.sp, color = style.textPrimary)
                    },
                    onClick = { pick(name(a)) }
                )
            }
        }
    }
}

/**
 * Small secondary-coloured label used above each form section.
 */
@Composable fun FbLabel(text: String) = Text(text, color = LocalMenuStyle.current.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(bottom = 0.dp))

/**
 * Text is always the primary colour and the container colour stays the same whether focused or
 * not; the border switches to the accent on focus, and the cursor colour comes from the caller.
 */
@Composable fun fbFieldColors(inputBg: Color, border: Color, cursor: Color) =
    OutlinedTextFieldDefaults.colors(
        focusedTextColor = LocalMenuStyle.current.textPrimary, unfocusedTextColor = LocalMenuStyle.current.textPrimary,
        focusedContainerColor = inputBg, unfocusedContainerColor = inputBg,
        focusedBorderColor = LocalMenuStyle.current.accent, unfocusedBorderColor = border, cursorColor = cursor)

// A composable tile that shows a feedback screenshot, loaded in the background,
// with a remove control and a size label.
@Composable
private fun FbShot(path: String, border: Color, onOpen: () -> Unit, onRemove: () -> Unit) {
    // Tile width in pixels, the target for downsampling; at density 3 it is 192 px.
    val px = with(LocalDensity.current) { 64.dp.roundToPx() }
    // Both holders are keyed on the path, so a tile that gets a new path starts empty instead of
    // showing the old image.
    val bmp = remember(path) { mutableStateOf<ImageBitmap?>(null) }
    // Zero means "not loaded yet" and keeps the size label hidden.
    val kb = remember(path) { mutableStateOf(0L) }
    // Restarts when the path changes; the decoding runs on the IO dispatcher.
    LaunchedEffect(path) {
        withContext(Dispatchers.IO) {
            try {
                // The first pass reads only the dimensions, without allocating pixels. If it
                // fails, outWidth is -1 and no downsampling is applied.
                val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(path, o)
                // Power-of-two downsampling so the decoded width stays close to the tile width
                var sm = 1
                // Example with px 192 and outWidth 1080: 540 ≥ 192 gives 2, 270 ≥ 192 gives 4, 135
                // < 192 stops, so the image decodes at 270 px wide, never narrower than the tile.
                while (o.outWidth / (sm * 2) >= px) sm *= 2
                // Second pass with the chosen power-of-two sample size; it returns null when the
                // file can't be decoded.
                val b = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sm })
                // Size in whole kilobytes rounded down, at least 1. A 300-byte file shows "1 KB"
                // and 5000 bytes show "4 KB".
                kb.value = (File(path).length() / 1024L).coerceAtLeast(1)
                // The sampled bitmap is also capped at 512 px on its longer side. A 270×600 decode
                // becomes 230×512.
                if (b != null) bmp.value = fitKeepAspect(b, 512).asImageBitmap()
            } catch (_: Throwable) {}
        }
    }
    // Same 64×112 dp frame as the add tile, so the row stays aligned; a tap opens the preview.
    Box(
        Modifier
            .width(64.dp)
            .height(112.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, border, RoundedCornerShape(8.dp))
            .clickable { onOpen() }
    ) {
        val ib = bmp.value
        if (ib != null) {
            Image(ib, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(3.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.55f))
                .clickable { onRemove() },
            contentAlignment = Alignment.Center
        ) {
            Icon(AppIcons.closeTb, tr("Remove", "Убрать"), Modifier.size(13.dp), tint = Color.White)
        }
        // The label appears once loading has set a size, and it overlays the bottom edge of the
        // image.
        if (kb.value > 0) Text(
            "${kb.value} " + tr("KB", "КБ"),
            Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color.Black.copy(alpha=0.45f)).padding(vertical = 1.dp),
            color = Color.White, fontSize = 10.sp, textAlign = TextAlign.Center
        )
    }
}

/** [b] scaled down so that its longer side is at most [max] px, keeping its aspect; [b] when it fits. */
private fun fitKeepAspect(b: Bitmap, max: Int): Bitmap {
    // The longer side decides the scale for both portrait and landscape images.
    val longest = maxOf(b.width, b.height)
    // Bitmaps that already fit are returned as they are, with no copy.
    if (longest <= max) return b
    // Example: 1000×500 with max 512 gives k = 0.512 and a result of 512×256.
    val k = max.toFloat() / longest
    // Each side is truncated and kept at least 1 px, so 5000×3 becomes 512×1 instead of a zero
    // height, which createScaledBitmap would reject.
    return Bitmap.createScaledBitmap(b, (b.width * k).toInt().coerceAtLeast(1), (b.height * k).toInt().coerceAtLeast(1), true)
}

/** Full-screen screenshot preview (tap X to close). */
@Composable
private fun FbShotPreview(path: String, onDismiss: () -> Unit) {
    // Screen width in pixels from the configuration, used as the decode target.
    val screenPx = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.roundToPx()
    }
    // Keyed on the path, so opening another screenshot clears the old image and shows the spinner
    // again.
    var bmp by remember(path) { mutableStateOf<ImageBitmap?>(null) }
    // Decode the screenshot off the main thread, scaled to the screen width.
    LaunchedEffect(path) {
        withContext(Dispatchers.IO) {
            // The result is assigned to a state, so the dialog recomposes with the image once it
            // is ready.
            bmp = Feedback.thumb(path, screenPx)
        }
    }
    // usePlatformDefaultWidth=false → the window spans the whole screen
    // (otherwise Compose caps the dialog width and it stays small).
    Dialog(onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // A tap anywhere on the dark backdrop closes the preview, not only the X.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(0.92f)).clickable { onDismiss() },
            contentAlignment = Alignment.Center) {
            // Fit keeps the whole screenshot visible inside the padding; a spinner shows until the
            // bitmap arrives.
            bmp?.let {
                Image(it, contentDescription = null, contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize().padding(12.dp))
            } ?: CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 2.dp,
                color = Color.White)
            // The close button is padded by the status-bar inset so it stays tappable below the
            // bar.
            Box(Modifier.align(Alignment.TopEnd).windowInsetsPadding(WindowInsets.statusBars)
                .padding(10.dp).size(36.dp).clip(CircleShape).background(Color.Black.copy(0.55f))
                .clickable { onDismiss() }, contentAlignment = Alignment.Center) {
                Icon(AppIcons.CloseTb, contentDescription = tr("Close", "Закрыть"), tint = Color.White,
                    modifier = Modifier.size(20.dp))
            }
        }
    }
}

// The feedback history dialog and the list of messages shown inside it.
@Composable
fun FeedbackHistoryDialog(onDismiss: () -> Unit) {
    // Lists the messages sent so far in the full-screen frame, with a state word for each and
    // colours that separate answered entries from the rest.
    val ctx = LocalContext.current

    // Загружаем историю обращений вне главного потока.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            // The history is loaded on the IO dispatcher; the list below reads Feedback.history
            // during composition.
            Feedback.load(ctx)
        }
    }

    val s = LocalMenuStyle.current
    val theme = LocalAppTheme.current
    // Палитра темы (если есть) задаёт фон и рамку карточек.
    val dp = dictPalette(theme)
    val chatBg = dp?.cardBg ?: s.card
    // Entries that are not answered are filled with the palette's card border colour, or the menu
    // border colour.
    val profileBg = dp?.cardBorder ?: s.border

    // Обновляем статусы обращений с сервера.
    LaunchedEffect(Unit) {
        // The server status refresh runs in its own effect, once per opening of the dialog.
        Feedback.refreshStatus(ctx)
    }

    // Рамка для обращений без ответа.
    val pendingBorder = Color(if (LocalAppTheme.current == AppTheme.DARK) 0xFF1C3322 else 0xFFE6F3E7)

    // The content ignores the close action it is given; closing uses the header's X.
    FbFullScreen(tr("My messages", "Мои обращения"), null, onDismiss) {
        // Read here to choose between the empty state and the list.
        val history = Feedback.history
        if (history.isEmpty()) {
            EmptyState(
                tr("Nothing sent yet", "Пока ничего не отправлено"),
                Modifier.fillMaxSize()
            )
        } else {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(androidx.compose.foundation.rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = 14.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Строки как в «Сборнике» (рамка и фон — от темы).
                history.forEach { item ->
                    val kind = Feedback.Kind.of(item.kind) ?: Feedback.Kind.OTHER
                    // An unknown kind code in a stored entry falls back to OTHER, so it still gets
                    // colours and a label.
                    val colors = fbKindColors(kind)
                    // Only the server value "done" counts as answered; "work" and any other value
                    // count as pending.
                    val answered = item.server == "done"
                    // Answered rows use the card fill and a half-transparent success border; the
                    // others use the border-coloured fill and the pending border.
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = if (answered) chatBg else profileBg,
                        border = BorderStroke(1.dp, if (answered) fbOkColor().copy(alpha = 0.55f) else pendingBorder)
                    ) {
                        HistoryItemRow(item, s, colors, kind)
                    }
                }
            }
        }
    }
}

/** One row of the history: kind chip, date, delivery state and the text. */
@Composable
private fun HistoryItemRow(
    item: Feedback.Item,
    style: MenuStyle,
    colors: FbColors,
    kind: Feedback.Kind
) {
    // Two parts: a header line with kind, time and state, then the message text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(8.dp), color = colors.bg) {
                HistoryKindChip(kind, colors)
            }
            Spacer(Modifier.width(6.dp))
            // Unlike fbTime, the history always shows both day and time, in the device time zone
            // with ASCII digits.
            val stamp = SimpleDateFormat("dd.MM HH:mm", Locale.US)
                .format(Date(item.created))
            Text(
                stamp,
                color = style.textSecondary,
                fontSize = 11.sp,
                modifier = Modifier.weight(1f)
            )
            // Delivery state comes first. The server value is checked only for sent entries, so a
            // queued entry never shows "done".
            val (chipColor, chipText) = when (item.state) {
                Feedback.State.QUEUED ->
                    fbWaitColor() to tr("waiting for connection", "ждёт связи")
                // "done" and "work" get their own words; any other server value, or none, reads as
                // delivered.
                Feedback.State.SENT -> when (item.server) {
                    "done" -> fbOkColor() to tr("done ✓", "сделано ✓")
                    "work" -> fbWaitColor() to tr("in progress", "в работе")
                    else -> fbOkColor() to tr("delivered", "доставлено")
                }
                Feedback.State.REJECTED ->
                    errorTextColor() to tr("not accepted", "не принято")
            }
            // Each state is shown with its own colour and a word.
            Text(chipText, color = chipColor, fontSize = 11.sp)
        }
        // At most two lines of the stored text, area prefix included, with an ellipsis.
        Text(
            item.text,
            color = style.textPrimary,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/** The kind of an entry in the history is shown by a glyph and a word. */
@Composable
private fun HistoryKindChip(kind: Feedback.Kind, colors: FbColors) {
    // Glyph and name in one Text in the kind colour, placed on the kind fill by the caller.
    Text(
        "${fbKindGlyph(kind)} ${fbKindName(kind)}",
        color = colors.fg,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier.padding(horizontal = 7.dp, vertical = 1.dp)
    )
}

/**
 * component1 of a MutableState is its current value, so this just reads the selected kind.
 */
private fun feedbackKindOf(state: MutableState<Feedback.Kind?>): Feedback.Kind? = state.component1()

/**
 * Reads the with-device flag passed in as metaOn.
 */
private fun includeMeta(state: MutableState<Boolean>): Boolean = state.component1()

/**
 * Reads the current message value with its selection.
 */
private fun textFieldValueOf(state: MutableState<TextFieldValue>): TextFieldValue = state.component1()

// Caps the text at 4000 characters and puts the cursor at its end.
private fun setFeedbackText(
    state: MutableState<TextFieldValue>,
    newText: String,
) {
    // Keeps at most the first 4000 characters; shorter text passes through unchanged.
    val clamped = newText.take(4000)
    // The cursor goes to the end of the clamped text, for example position 4000 when the input was
    // longer.
    state.value = TextFieldValue(text = clamped, selection = TextRange(clamped.length))
}

/**
 * Reads the current string held by the state.
 */
private fun subjectTextOf(state: MutableState<String>): String = state.component1()

/**
 * Reads the busy flag.
 */
private fun isBusy(state: MutableState<Boolean>): Boolean = state.component1()

private fun setBusy(
    state: MutableState<Boolean>,
    busy: Boolean,
) {
    // component2 is the setter, so this has the same effect as assigning the value.
    state.component2().invoke(busy)
}

private fun messageTextOf(state: MutableState<String>): String = state.component1()

private fun isSending(state: MutableState<Boolean>): Boolean = state.component1()

private fun setSending(
    state: MutableState<Boolean>,
    sending: Boolean,
) {
    // Same setter pattern; onPickedUris uses it on the busy state, and submitFeedback on the sent
    // state.
    state.component2().invoke(sending)
}

private fun contactTextOf(state: MutableState<String>): String = state.component1()

private fun isPicking(state: MutableState<Boolean>): Boolean = state.component1()

private fun setPicking(
    state: MutableState<Boolean>,
    picking: Boolean,
) {
    // Same setter pattern as setBusy.
    state.component2().invoke(picking)
}

private fun isUploading(state: MutableState<Boolean>): Boolean = state.component1()

private fun setUploading(
    state: MutableState<Boolean>,
    uploading: Boolean,
) {
    // Same setter pattern as setBusy.
    state.component2().invoke(uploading)
}

// At most 3 attachments in total; only the free slots are handed to the picker job.
private fun onPickedUris(
    uris: List<Uri>,
    addedAttachments: SnapshotStateList<String>,
    scope: CoroutineScope,
    uploading: MutableState<Boolean>,
    context: Context,
) {
    // Free slots, counted at the moment the result arrives. Example: one attached shot and three
    // picked images give 2, so the job is told that only two fit.
    val remaining = 3 - addedAttachments.size
    // A cancelled picker returns an empty list, and a full list leaves no room; both return before
    // the busy flag is touched.
    if (uris.isEmpty() || remaining <= 0) return
    // The flag is raised before the job starts, so the add tile shows a spinner and blocks new
    // picks right away.
    setSending(uploading, true)
    // The job gets the picked URIs, the free-slot count, the shared list and the busy state; it
    // runs in the dialog's remembered scope.
    scope.launch { FeedbackDialogPicker(uris, remaining, context, addedAttachments, uploading)() }
}
