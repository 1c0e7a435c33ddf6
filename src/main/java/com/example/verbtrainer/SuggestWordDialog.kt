package com.example.verbtrainer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The "suggest a word / a correction" form: the fields go to [QuizViewModel.submitSuggestion],
 * which queues them in [SuggestOutbox] for [SuggestSendWorker]. The given values prefill it (an
 * entry being corrected); a new word starts with only [word].
 */
@Composable
fun SuggestWordDialog(
    vm: QuizViewModel,
    word: String,
    reading: String = "",
    ru: String = "",
    en: String = "",
    isKanji: Boolean = false,
    onDismiss: () -> Unit,
) {
    val toast = LocalToaster.current
    var w by remember { mutableStateOf(word) }
    var r by remember { mutableStateOf(reading) }
    var tRu by remember { mutableStateOf(ru) }
    var tEn by remember { mutableStateOf(en) }
    var comment by remember { mutableStateOf("") }
    val sent = tr("Suggestion saved, it will be sent", "Предложение сохранено и будет отправлено")
    val full = tr("Too many suggestions are waiting to be sent", "Слишком много неотправленных предложений")
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("Suggest a word", "Предложить слово")) },
        text = {
            Column {
                for ((label, value, set) in listOf(
                    Triple(tr("Word", "Слово"), w) { v: String -> w = v },
                    Triple(tr("Reading", "Чтение"), r) { v: String -> r = v },
                    Triple(tr("Russian", "Русский"), tRu) { v: String -> tRu = v },
                    Triple(tr("English", "Английский"), tEn) { v: String -> tEn = v },
                    Triple(tr("Comment", "Комментарий"), comment) { v: String -> comment = v },
                )) {
                    OutlinedTextField(value, set, Modifier.fillMaxWidth().padding(vertical = 2.dp), label = { Text(label) })
                }
            }
        },
        confirmButton = {
            TextButton(enabled = w.isNotBlank(), onClick = {
                val fields = mapOf(
                    "word" to w.trim(), "reading" to r.trim(), "ru" to tRu.trim(), "en" to tEn.trim(),
                    "comment" to comment.trim(), "kanji" to isKanji.toString(),
                    // An entry that was prefilled is a correction of it.
                    "original" to if (reading.isNotEmpty() || ru.isNotEmpty() || en.isNotEmpty()) word else "",
                )
                vm.submitSuggestion(fields) { res -> toast(if (res == SuggestOutbox.Result.FULL) full else sent) }
                onDismiss()
            }) { Text(tr("Send", "Отправить")) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(tr("Cancel", "Отмена")) } },
    )
}
