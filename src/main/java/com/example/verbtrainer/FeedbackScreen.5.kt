package com.example.verbtrainer

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.TextFieldValue
import java.io.File

@Composable
fun FeedbackDialog(
    vm: QuizViewModel,
    from: String,
    initialScreenshot: String? = null,
    onDismiss: () -> Unit,
    onResult: (Feedback.Result) -> Unit
) {
    val ctx = LocalContext.current
    val ms = LocalMenuStyle.current
    val theme = LocalAppTheme.current
    val palette = dictPalette(theme)
    val lang = LocalStrings.current.lang
    val fieldBg = palette?.inputBg ?: ms.card
    val cardBg = palette?.cardBg ?: ms.card
    val cardBorder = palette?.cardBorder ?: ms.border
    val hintColor = palette?.hint ?: ms.textSecondary

    // Сохранённый ранее черновик восстанавливается при открытии.
    val draft = remember { Feedback.loadDraft(ctx) }
    val kindState = remember { mutableStateOf(Feedback.Kind.of(draft?.kind ?: "")) }
    val kind by kindState
    val inputState = remember { mutableStateOf(TextFieldValue(draft?.text ?: "")) }
    val input by inputState
    val text = input.text
    // The account email is used only when there is no draft. A saved draft with an empty contact
    // stays empty.
    val contactState = remember { mutableStateOf(draft?.contact ?: vm.accountEmail) }
    val contact by contactState
    val withDeviceState = remember { mutableStateOf(draft?.withDevice ?: true) }
    val withDevice by withDeviceState
    val initialImages = remember {
        val restored = draft?.images ?: emptyList()
        // Новый скрин встаёт первым вместо прежних автоскринов (auto_*), если для него есть место.
        val cleaned = restored.filter { !File(it).name.startsWith("auto_") }
        if (initialScreenshot != null && cleaned.size < 3) {
            listOf(initialScreenshot) + cleaned
        } else {
            restored
        }
    }
    val images = remember { mutableStateListOf<String>().apply { addAll(initialImages) } }
    // Исходный скрин, если он не попал во вложения.
    val autoShot = remember {
        // Non-null only when the screenshot did not fit among the three attachments, so it is kept
        // apart rather than lost.
        mutableStateOf(
            if (initialScreenshot != null && initialScreenshot !in initialImages) initialScreenshot else null
        )
    }
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // Просмотр прикреплённого скрина поверх этого же диалога.
    val previewShotState = remember { mutableStateOf<String?>(null) }
    var previewShot by previewShotState
    val focusRequester = remember { FocusRequester() }
    val sent = remember { mutableStateOf(false) }
    val dismissed = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Recomputed only when theme, lang or from change. A change to vm alone keeps the old
    // metadata.
    val deviceMeta = remember(theme, lang, from) {
        fbDeviceMeta(vm, theme, lang, from)
    }
    val contentNew = Feedback.Draft(kind?.code.orEmpty(), text, contact, images.toList(), withDevice)
    // The dispose effect is keyed on Unit and created once. Reading the draft through this updated
    // state gives it the latest content instead of the first composition's.
    val draftRef = rememberUpdatedState(contentNew)
    DisposableEffect(Unit) { disposeEffect(ctx, sent, draftRef, this) }
    // Выбор до трёх картинок из галереи.
    val pickImages = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(3)
    ) { onPicked(images, scope, busyState, ctx, it) }
    val handwriting = rememberHandwritingInput()
    val body = fbBody(text)
    // Отправка доступна при выбранном типе, непустом тексте и без занятости.
    val canSend = kind != null && body.isNotBlank() && !busy
    val headerTitle = tr("Write to the developer", "Написать разработчику")

    FbFullScreen(headerTitle, "便", onDismiss) { close ->
        feedbackContent(handwriting, text, palette, ms, images, fieldBg, cardBorder, cardBg, kindState, inputState, focusRequester, hintColor, pickImages, previewShotState, autoShot, busyState, contactState, dismissed, withDeviceState, deviceMeta, vm, ctx, onResult, canSend, sent, close)
    }

    previewShot?.let { file -> FbShotPreview(file) { previewShot = null } }
}
