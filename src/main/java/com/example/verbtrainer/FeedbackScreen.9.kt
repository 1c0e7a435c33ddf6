package com.example.verbtrainer

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue

// All area labels in both languages, with their sub-areas, longest first,
// for parsing "Area / Sub, Area: body" back out of a message.
private val FB_AREA_LABELS: List<String> by lazy {
    val out = mutableListOf<String>()
    for (p in FB_AREAS) {
        out += p.en; out += p.ru
        for ((sEn, sRu) in p.subs) { out += "${p.en} / $sEn"; out += "${p.ru} / $sRu" }
    }
    // Longest first so a "Area / Sub" label matches before its bare "Area" prefix; distinct drops
    // labels that are the same in both languages.
    out.distinct().sortedByDescending { it.length }
}

internal fun toggleExpanded(state: MutableState<Boolean>) = setExpanded(state, !isExpanded(state))

internal fun onIncludeMetaChanged(state: MutableState<Boolean>, value: Boolean) = setIncludeMeta(state, value)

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
    ui: (String) -> Unit
) {
    val cat = selectedKind(send)
    if (cat == null) return
    setSending(sending, true)
    val draft = Feedback.Draft(cat.code, text, contactText(contact), areas.toList(), includeMeta(metaOn))
    val accountToken = vm.accountToken
    val meta: Map<String, String> = if (includeMeta(metaOn)) deviceMeta else emptyMap()
    // Token and meta are read before launch, and goBackHome runs without waiting for the send to
    // finish.
    FeedbackRunner.launch {
        context.feedbackSendAction(cat, draft, accountToken = accountToken, meta = meta, ui = ui)
    }
    goBackHome()
}

internal fun setMessageText(msg: MutableState<TextFieldValue>, value: String) = setDialogText(msg, value)

internal fun clearPickedArea(value: MutableState<String?>) = setPickedArea(value, null)

fun fbDeviceMeta(vm: QuizViewModel, appTheme: AppTheme, lang: AppLanguage, from: String): LinkedHashMap<String, String> {
    val mf = Build.MANUFACTURER.replaceFirstChar { it.uppercase() }
    // Skips the manufacturer prefix when the model already starts with it, ignoring case.
    val model = if (Build.MODEL.startsWith(Build.MANUFACTURER, true)) Build.MODEL else "$mf ${Build.MODEL}"
    return linkedMapOf(
        "app" to "1.10.2195",
        "db" to "v" + vm.localDbVersion(), "android" to Build.VERSION.RELEASE,
        "model" to model, "lang" to (if (lang == AppLanguage.RU) "RU" else "EN"), "theme" to appTheme.name.lowercase(), "from" to from)
}

private fun fbParseAreas(text: String): Pair<List<String>, String> {
    val names = mutableListOf<String>()
    var i = 0
    while (true) {
        val hit = FB_AREA_LABELS.firstOrNull { text.startsWith(it, i) } ?: return emptyList<String>() to text
        names += hit
        val after = i + hit.length
        if (text.startsWith(": ", after)) { i = after + 2; break }
        if (text.startsWith(", ", after)) { i = after + 2; continue }
        // A label not followed by ": " or ", " means there is no prefix, so the whole text is
        // returned as the body with no areas. For example, "A, B / C: hi" gives ([A, B / C],
        // "hi").
        return emptyList<String>() to text
    }
    return names to text.substring(i)
}

// Message body without the leading "Area / Sub, Area: " prefix.
private fun fbBody(text: String): String = fbParseAreas(text).second

// Replace the prefix with a single area chosen in the picker (strip if ""), or add it to the present ones if add.
private fun fbWithArea(text: String, area: String, add: Boolean = false): String {
    val (current, body) = fbParseAreas(text)
    val out = when {
        area.isEmpty() -> emptyList()
        !add -> listOf(area)
        // Adding an area already present leaves the list unchanged, so it is never listed twice.
        area in current -> current
        else -> current + area
    }
    // With no areas the prefix is dropped entirely rather than leaving a bare ": ".
    return (if (out.isEmpty()) body.trimStart() else "${out.joinToString(", ")}: ${body.trimStart()}")
}
