/*
 * Renders the settings bottom sheet as composables that read state straight from QuizViewModel and
 * write back through its update methods, while language, theme, font weights, voices, speech rate
 * and ducking arrive as values paired with change callbacks. SettingsSheet lays every section out
 * in one scrolling column and opens its dialogs outside the sheet from local flags, while the
 * smaller rows below each keep their own remembered text, busy or result state. Text fields parse
 * and range-check input on every keystroke and call the view model only with a valid value, so a
 * field can show text the model does not hold until the model's value changes and resets it.
 * Switching a review notification on first passes through a permission step, with the action held
 * in state until the system answers.
 */
package com.example.verbtrainer

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The settings sheet, opened by the gear in the header: the account, language, theme, font weights, voice,
 * speech rate and ducking, the colour-scheme editor, keep screen on, the screensaver and the review
 * notifications. The values and their savers come from MainActivity through MainAppScreen; the rest
 * lives in the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSheet(
    vm: QuizViewModel,
    selectedLanguage: AppLanguage,
    onLanguageChange: (AppLanguage) -> Unit,
    currentTheme: AppTheme,
    onThemeChange: (AppTheme) -> Unit,
    fontWeights: FontWeights,
    onFontWeightsChange: (FontWeights) -> Unit,
    ttsSpeed: Float,
    onTtsSpeedChange: (Float) -> Unit,
    ttsVoices: List<String>,
    onTtsVoicesChange: (List<String>) -> Unit,
    ttsDuckTogether: Boolean,
    onTtsDuckTogetherChange: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    val pal = mockPalette()
    val ctx = LocalContext.current
    // These flags open the dialogs composed after the sheet; being remembered here, they start
    // false again whenever SettingsSheet leaves composition and comes back.
    var fontDialog by remember { mutableStateOf(false) }
    var voiceDialog by remember { mutableStateOf(false) }
    var feedbackDialog by remember { mutableStateOf(false) }
    var feedbackHistory by remember { mutableStateOf(false) }
    val toast = LocalToaster.current
    // A notification row switched on waits here while the permission is asked.
    var pendingNotify by remember { mutableStateOf<(() -> Unit)?>(null) }
    // The callback runs the held action only on a grant and clears it either way, so a denial
    // drops the switch-on and the switch keeps showing the view model's unchanged value.
    val notifyPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) pendingNotify?.invoke()
        pendingNotify = null
    }
    fun whenCanNotify(action: () -> Unit) {
        // Below Android 13 there is no runtime permission to ask for, so the action runs at once
        // even if canNotify is false; from 13 on it runs at once only when canNotify holds,
        // otherwise the permission dialog is shown.
        if (ReviewNotifications.canNotify(ctx) || Build.VERSION.SDK_INT < 33) {
            action()
        } else {
            // Held until the launcher answers; a second request before that answer replaces the
            // first action.
            pendingNotify = action
            notifyPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // skipPartiallyExpanded opens the sheet fully in one step; the sheet is hidden only by the
    // caller reacting to onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = pal.card,
    ) {
        // verticalScroll lets the column scroll when its rows are taller than the sheet, and the
        // bottom padding keeps the last row off the sheet's lower edge.
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(tr("Settings", "Настройки"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = pal.tp)

            AccountRows(vm)

            SettingsSection(tr("Language", "Язык"))
            // Each chip is selected by comparing with the passed-in value, and a tap only reports
            // through the callback, so the highlight moves once the caller passes the new value
            // back. The two language labels are fixed strings, each in its own language.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SettingsChip("English", selectedLanguage == AppLanguage.EN) { onLanguageChange(AppLanguage.EN) }
                SettingsChip("Русский", selectedLanguage == AppLanguage.RU) { onLanguageChange(AppLanguage.RU) }
            }

            SettingsSection(tr("Theme", "Тема"))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SettingsChip(tr("System", "Системная"), currentTheme == AppTheme.SYSTEM) { onThemeChange(AppTheme.SYSTEM) }
                SettingsChip(tr("Classic", "Классическая"), currentTheme == AppTheme.CLASSIC) { onThemeChange(AppTheme.CLASSIC) }
                SettingsChip(tr("Light", "Светлая"), currentTheme == AppTheme.LIGHT) { onThemeChange(AppTheme.LIGHT) }
                SettingsChip(tr("Dark", "Тёмная"), currentTheme == AppTheme.DARK) { onThemeChange(AppTheme.DARK) }
            }

            SettingsSection(tr("Font and voice", "Шрифт и голос"))
            // The four weights show in the order normal, medium, semi-bold, bold; tapping the row
            // opens FontWeightsDialog.
            SettingsValueRow(tr("Font weights", "Толщина шрифта"),
                "${fontWeights.normal} · ${fontWeights.medium} · ${fontWeights.semiBold} · ${fontWeights.bold}") { fontDialog = true }
            // Each chosen voice is shortened by voiceShortLabel; an empty list joins to an empty
            // string and reads as Default.
            SettingsValueRow(tr("Voice", "Голос"),
                ttsVoices.joinToString(", ") { voiceShortLabel(it) }.ifBlank { tr("Default", "По умолчанию") }) { voiceDialog = true }
            // Shown with two decimals, e.g. 1.0 as ×1.00; format uses the default locale, so the
            // decimal mark follows it.
            Text(tr("Speech rate", "Скорость речи") + "  ×" + "%.2f".format(ttsSpeed), color = pal.tp, fontSize = 14.sp)
            // The slider shows only the value passed back by the caller and keeps every reported
            // value within 0.5 to 1.5.
            Slider(value = ttsSpeed, onValueChange = onTtsSpeedChange, valueRange = 0.5f..1.5f)
            SettingsSwitchRow(tr("Lower other audio while speaking", "Приглушать другой звук при озвучке"),
                ttsDuckTogether, onTtsDuckTogetherChange)

            SettingsSection(tr("Colour scheme", "Цветовая схема"))
            ColorSchemeEditor(vm)

            SettingsSection(tr("Screen", "Экран"))
            KeepScreenOnRow(vm)
            SettingsSwitchRow(tr("Screensaver when idle", "Заставка при бездействии"), vm.screensaverOn) { vm.updateScreensaver(it) }

            SettingsSection(tr("Reviews", "Повторение"))
            // Turning on goes through the permission step; turning off calls the view model
            // straight away with no check.
            SettingsSwitchRow(tr("Daily review reminder", "Ежедневное напоминание"), vm.reviewReminderOn) { on ->
                if (on) whenCanNotify { vm.updateReviewReminder(true) } else vm.updateReviewReminder(false)
            }
            ReminderTimeRow(vm)
            // Gated the same way as the reminder, but the two settings are independent of each
            // other.
            SettingsSwitchRow(tr("Quiz in a notification", "Тест в уведомлении"), vm.reviewQuizOn) { on ->
                if (on) whenCanNotify { vm.updateReviewQuiz(true) } else vm.updateReviewQuiz(false)
            }

            SettingsSection(tr("About", "О приложении"))
            DictionaryUpdateRows(vm)
            SettingsSwitchRow(tr("Update the dictionary automatically", "Обновлять словарь автоматически"), vm.autoUpdate) { vm.updateAutoUpdate(it) }
            // The backdrop row appears only while the view model holds a non-blank status.
            if (vm.backdropStatus.isNotBlank()) SettingsValueRow(tr("Screensaver backdrops", "Подложки заставки"), vm.backdropStatus)
            // A failing getPackageInfo or a null versionName both give an empty version; with an
            // update available the server's name is appended, e.g. 1.4 → 1.5.
            SettingsValueRow(tr("App version", "Версия приложения"),
                (runCatching { ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName }.getOrNull() ?: "") +
                    if (vm.appUpdateAvailable) " → ${vm.serverAppVersionName}" else "")
            if (vm.appUpdateAvailable) {
                // Disabled while apkDownloadInProgress is set, so the button cannot start a second
                // download during one.
                TextButton(onClick = { vm.downloadAndInstallApk() }, enabled = !vm.apkDownloadInProgress) {
                    Text(tr("Download and install", "Скачать и установить"))
                }
            }
            // The progress line is hidden while the text is empty.
            if (vm.apkDownloadProgress.isNotEmpty()) Text(vm.apkDownloadProgress, color = pal.ts, fontSize = 12.sp)
            FeedbackAboutBlock(onWrite = { feedbackDialog = true }, onHistory = { feedbackHistory = true })
        }
    }

    // Dialogs are composed after the ModalBottomSheet, outside its content, each driven by its
    // flag and closed by setting the flag false.
    if (fontDialog) {
        FontWeightsDialog(current = fontWeights, onApply = onFontWeightsChange, onDismiss = { fontDialog = false })
    }
    if (voiceDialog) {
        VoicePickerDialog(selected = ttsVoices, onChange = onTtsVoicesChange, onDismiss = { voiceDialog = false })
    }
    if (feedbackDialog) {
        // The four result texts are read here during composition, so the result callback only has
        // to pick one.
        val sent = tr("Sent", "Отправлено")
        val queued = tr("Will be sent when online", "Отправится, когда появится связь")
        val rejected = tr("Not accepted", "Не принято")
        val full = tr("Too many messages waiting; the draft is kept", "Слишком много неотправленных; черновик сохранён")
        FeedbackDialog(vm, from = "settings", initialScreenshot = null, onDismiss = { feedbackDialog = false }) { res ->
            toast(when (res) {
                Feedback.Result.SENT -> sent
                Feedback.Result.QUEUED -> queued
                Feedback.Result.REJECTED -> rejected
                Feedback.Result.FULL -> full
            })
        }
    }
    if (feedbackHistory) {
        FeedbackHistoryDialog { feedbackHistory = false }
    }
}

/**
 * The account. Signed out: «Sign in with Google» on the scheme's sign-in button colour runs
 * [SignInTask], busy while it runs, with its error under it. Signed in: the name and address,
 * «Sync now» with its result, and «Sign out».
 */
@Composable
private fun AccountRows(vm: QuizViewModel) {
    val pal = mockPalette()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // busy and error are kept as MutableState objects rather than delegated values so they can be
    // handed to SignInTask, which reads and sets them while it runs.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    var syncing by remember { mutableStateOf(false) }
    var synced by remember { mutableStateOf<Boolean?>(null) }
    // Read during composition and passed into SignInTask as plain text.
    val failedMsg = tr("Sign-in failed", "Не удалось войти")
    val noConnectionMsg = tr("No connection", "Нет связи")
    SettingsSection(tr("Account", "Аккаунт"))
    if (!vm.isSignedIn) {
        // The sign-in coroutine runs in rememberCoroutineScope, which is cancelled when
        // AccountRows leaves composition.
        Button(
            onClick = { scope.launch { SignInTask(ctx, failedMsg, vm, busy, error, noConnectionMsg).run() } },
            enabled = !busy.value,
            colors = ButtonDefaults.buttonColors(containerColor = LocalMenuStyle.current.gBtnBg, contentColor = pal.tp),
            border = BorderStroke(1.dp, pal.border),
        ) {
            Text(if (busy.value) tr("Signing in…", "Вход…") else tr("Sign in with Google", "Войти через Google"))
        }
        error.value?.let { ErrorLine(it) }
    } else {
        SettingsValueRow(vm.accountName, vm.accountEmail)
        Row {
            // Clears the last result and disables the button until the view model calls back with
            // ok, which then sets the success or failure line.
            TextButton(onClick = {
                syncing = true
                synced = null
                vm.syncNow { ok -> syncing = false; synced = ok }
            }, enabled = !syncing) { Text(tr("Sync now", "Синхронизировать")) }
            // Signing out clears the sync result so it is not shown for the next account.
            TextButton(onClick = { synced = null; vm.signOut() }) { Text(tr("Sign out", "Выйти")) }
        }
        // Null shows nothing; true and false pick both the text and its colour.
        synced?.let { ok ->
            Text(if (ok) tr("Synced", "Синхронизировано") else tr("Sync failed", "Не удалось синхронизировать"),
                color = if (ok) pal.ts else errorTextColor(), fontSize = 12.sp)
        }
    }
}

/**
 * The installed dictionary with the server's newer one, "check now" (dictionary and app versions) and
 * "update"; holding the version row for 5 s downloads the whole dictionary anew. The last outcome shows
 * below until tapped.
 */
@Composable
private fun DictionaryUpdateRows(vm: QuizViewModel) {
    val pal = mockPalette()
    val haptic = LocalHapticFeedback.current
    // pointerInput(Unit) installs the gesture loop once and awaitEachGesture repeats it per press;
    // with onClick null a short tap has no action, and only the 5000 ms hold calls
    // forceRedownloadDictionary with an empty completion.
    Row(
        Modifier.fillMaxWidth().pointerInput(Unit) {
            awaitEachGesture { awaitLongHoldOrClick(5_000L, haptic, onLongHold = { vm.forceRedownloadDictionary {} }, onClick = null) }
        }.padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(tr("Dictionary version", "Версия словаря"), color = pal.tp, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // Shows the local version alone, or both when an update is available, e.g. v12 → v13.
        Text("v${vm.localDbVersion()}" + if (vm.updateAvailable) " → v${vm.serverVersion}" else "", color = pal.ts, fontSize = 13.sp)
    }
    Row {
        // One tap checks both the dictionary and the app version; disabled while updateInProgress
        // is set, like the Update button.
        TextButton(onClick = { vm.checkForUpdateNow {}; vm.refreshAppVersionNow() }, enabled = !vm.updateInProgress) {
            Text(tr("Check now", "Проверить"))
        }
        if (vm.updateAvailable) {
            TextButton(onClick = { vm.updateFromServer() }, enabled = !vm.updateInProgress) { Text(tr("Update", "Обновить")) }
        }
    }
    // Progress appears only when it is non-null and non-empty.
    vm.updateProgress?.takeIf { it.isNotEmpty() }?.let { Text(it, color = pal.ts, fontSize = 12.sp) }
    // Known codes map to translated text and any other string is shown as it is; tapping the line
    // calls dismissUpdateMessage.
    vm.updateMessage?.let { msg ->
        val text = when (msg) {
            "no_connection" -> tr("No connection", "Нет связи")
            "uptodate" -> tr("The dictionary is up to date", "Словарь актуален")
            "available" -> tr("A newer dictionary is available", "Есть новая версия словаря")
            "updated" -> tr("Dictionary updated", "Словарь обновлён")
            "empty" -> tr("The server sent an empty dictionary", "Сервер прислал пустой словарь")
            "apk_failed" -> tr("The app download failed", "Не удалось скачать приложение")
            else -> msg
        }
        Text(text, color = pal.acc, fontSize = 12.sp, modifier = Modifier.clickable { vm.dismissUpdateMessage() })
    }
}

/** The editor over the view model's colour schemes: choose, duplicate, rename, delete, reset, recolour, export and import. */
@Composable
private fun ColorSchemeEditor(vm: QuizViewModel) {
    val pal = mockPalette()
    val ctx = LocalContext.current
    val toast = LocalToaster.current
    // dark takes the app theme only on first composition; after that it is local and chooses which
    // half of the active scheme the rows edit, whatever theme is in use.
    val themeDark = LocalAppTheme.current == AppTheme.DARK
    var dark by remember { mutableStateOf(themeDark) }
    val copiedMsg = tr("Scheme copied as JSON", "Схема скопирована в JSON")
    var renaming by remember { mutableStateOf(false) }
    var importing by remember { mutableStateOf(false) }
    // getOrNull turns an out-of-range index into null, which hides the description, disables
    // Rename and Delete and skips the colour rows.
    val active = vm.colorSchemes.getOrNull(vm.activeScheme)

    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        vm.colorSchemes.forEachIndexed { i, scheme ->
            SettingsChip(scheme.name, i == vm.activeScheme) { vm.selectScheme(i) }
        }
    }
    if (active != null && active.desc.isNotBlank()) Text(active.desc, color = pal.ts, fontSize = 12.sp)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        TextButton(onClick = { vm.duplicateActiveScheme() }) { Text(tr("Duplicate", "Копия")) }
        // The comparison holds only for a present scheme whose builtin is false, so built-in
        // schemes cannot be renamed or deleted here.
        TextButton(onClick = { renaming = true }, enabled = active?.builtin == false) { Text(tr("Rename", "Переименовать")) }
        TextButton(onClick = { vm.deleteActiveScheme() }, enabled = active?.builtin == false) { Text(tr("Delete", "Удалить")) }
        TextButton(onClick = { vm.resetActiveScheme() }) { Text(tr("Reset", "Сбросить")) }
        // When activeSchemeJson gives null, nothing is copied and no toast is shown.
        TextButton(onClick = {
            val json = vm.activeSchemeJson() ?: return@TextButton
            (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("scheme", json))
            toast(copiedMsg)
        }) { Text(tr("Export", "Экспорт")) }
        TextButton(onClick = { importing = true }) { Text(tr("Import", "Импорт")) }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SettingsChip(tr("Light", "Светлая"), !dark) { dark = false }
        SettingsChip(tr("Dark", "Тёмная"), dark) { dark = true }
    }
    // Picks the light or dark style of the active scheme from the local dark toggle, not from the
    // app theme.
    val style = if (active == null) null else if (dark) active.dark else active.light
    if (style != null) {
        // One row per SchemeElement entry in declaration order; each edit passes the same dark
        // flag so it lands in the half being shown.
        SchemeElement.entries.forEach { element ->
            SchemeColorRow(
                label = tr(element.en, element.ru),
                color = style.get(element),
                onColor = { vm.setSchemeColor(dark, element, it) },
            )
        }
    }

    if (renaming && active != null) {
        // Remembered inside the condition, so each time the dialog opens the field starts from the
        // scheme's current name.
        var name by remember { mutableStateOf(active.name) }
        AlertDialog(
            onDismissRequest = { renaming = false },
            title = { Text(tr("Rename scheme", "Имя схемы")) },
            text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true) },
            confirmButton = { TextButton(onClick = { vm.renameActiveScheme(name); renaming = false }) { Text("OK") } },
            dismissButton = {
                TextButton(onClick = { renaming = false }, content = ComposableSingletonsSettingsSheet.cancelLabel)
            },
        )
    }
    if (importing) {
        // Both values are remembered inside the condition and so start empty and unrefused on
        // every opening.
        var text by remember { mutableStateOf("") }
        var refused by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { importing = false },
            title = { Text(tr("Import a scheme", "Импорт схемы")) },
            text = {
                Column {
                    // Any edit clears the refusal so the error line disappears until the next
                    // failed import.
                    OutlinedTextField(value = text, onValueChange = { text = it; refused = false },
                        label = { Text("JSON") }, minLines = 3)
                    if (refused) ErrorLine(tr("This is not a colour scheme.", "Это не цветовая схема."))
                }
            },
            confirmButton = {
                TextButton(onClick = { if (vm.importSchemeJson(text)) importing = false else refused = true }) {
                    Text(tr("Import", "Импорт"))
                }
            },
            dismissButton = {
                TextButton(onClick = { importing = false }, content = ComposableSingletonsSettingsSheet.cancelLabel)
            },
        )
    }
}

/** One element's colour: a swatch and its #AARRGGBB code; a valid code sets the colour. */
@Composable
private fun SchemeColorRow(label: String, color: Color, onColor: (Color) -> Unit) {
    val pal = mockPalette()
    // toArgb gives a signed Int, and %08X prints its unsigned hex, e.g. opaque white (-1) becomes
    // #FFFFFFFF.
    val code = "#%08X".format(color.toArgb())
    // Keyed on code, so a colour changed from outside, e.g. by Reset, replaces the text; a valid
    // entry such as ff0000 also changes the colour and so rewrites the field as #FFFF0000.
    var text by remember(code) { mutableStateOf(code) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(22.dp).clip(RoundedCornerShape(4.dp)).background(color).border(1.dp, pal.border, RoundedCornerShape(4.dp)))
        Spacer(Modifier.width(8.dp))
        Text(label, color = pal.tp, fontSize = 14.sp, modifier = Modifier.weight(1f))
        OutlinedTextField(
            value = text,
            onValueChange = { raw ->
                text = raw
                val hex = raw.trim().removePrefix("#")
                val argb = when (hex.length) {
                    // Six digits get full alpha ORed in, e.g. FF0000 becomes 0xFFFF0000; any
                    // length other than 6 or 8 is ignored.
                    6 -> hex.toLongOrNull(16)?.or(0xFF000000L)
                    8 -> hex.toLongOrNull(16)
                    else -> null
                }
                if (argb != null) onColor(Color(argb))
            },
            singleLine = true,
            modifier = Modifier.width(150.dp),
        )
    }
}

/** Keep the screen on for 0–15 minutes after the last touch (0 = off). */
@Composable
private fun KeepScreenOnRow(vm: QuizViewModel) {
    val pal = mockPalette()
    // Keyed on the model's value so outside changes reset the text; 0 shows an empty field with
    // the placeholder 0.
    var text by remember(vm.keepScreenOnMin) { mutableStateOf(if (vm.keepScreenOnMin == 0) "" else vm.keepScreenOnMin.toString()) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Keep the screen on, minutes", "Не гасить экран, минут"), color = pal.tp, fontSize = 14.sp, modifier = Modifier.weight(1f))
        OutlinedTextField(
            value = text,
            onValueChange = { raw ->
                val n = (raw.filter { it.isDigit() }.take(2).toIntOrNull() ?: 0).coerceIn(0, 15)
                text = if (n == 0) "" else n.toString()
                vm.updateKeepScreenOnMin(n)
            },
            placeholder = { Text("0") },
            singleLine = true,
            modifier = Modifier.width(80.dp),
        )
    }
}

/** The reminder's time of day as HH:MM. */
@Composable
private fun ReminderTimeRow(vm: QuizViewModel) {
    val pal = mockPalette()
    // Splits the minute of day into hours and minutes, e.g. 1140 shows 19:00.
    val shown = "%02d:%02d".format(vm.reviewReminderMin / 60, vm.reviewReminderMin % 60)
    // Keyed on shown, so once the view model takes a new minute the field is rewritten
    // zero-padded, e.g. 7:5 becomes 07:05.
    var text by remember(shown) { mutableStateOf(shown) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Reminder time", "Время напоминания"), color = pal.tp, fontSize = 14.sp, modifier = Modifier.weight(1f))
        OutlinedTextField(
            value = text,
            onValueChange = { raw ->
                text = raw
                val parts = raw.trim().split(':')
                val h = parts.getOrNull(0)?.toIntOrNull()
                val m = parts.getOrNull(1)?.toIntOrNull()
                if (parts.size == 2 && h != null && m != null && h in 0..23 && m in 0..59) {
                    // Stored as minutes since midnight, e.g. 07:05 becomes 425.
                    vm.updateReviewReminderTime(h * 60 + m)
                }
            },
            enabled = vm.reviewReminderOn,
            singleLine = true,
            modifier = Modifier.width(100.dp),
        )
    }
}

/**
 * A top-padded divider followed by the heading text, so every section starts with a separating
 * line.
 */
@Composable
private fun SettingsSection(label: String) {
    val pal = mockPalette()
    HorizontalDivider(Modifier.padding(top = 8.dp), color = pal.border)
    Text(label, color = pal.acc, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
}

@Composable
private fun SettingsChip(label: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) })
}

/**
 * Only the Switch toggles; the label part of the row is not clickable.
 */
@Composable
private fun SettingsSwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    val pal = mockPalette()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = pal.tp, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * The row is clickable only when onClick is given, so read-only value rows take no taps.
 */
@Composable
private fun SettingsValueRow(label: String, value: String, onClick: (() -> Unit)? = null) {
    val pal = mockPalette()
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = pal.tp, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = pal.ts, fontSize = 13.sp)
    }
}
