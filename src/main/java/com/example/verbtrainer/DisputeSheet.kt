/*
 * Builds a modal dialog for contesting one quiz check, with all local state keyed on the request
 * so each new request starts blank. The user picks a reason, which enables Send, and may add a
 * comment, while a thumbnail of the captured shot loads in the background. Send flips the shared
 * sent flag, marks the entry disputed, closes the sheet and then launches submitDispute on
 * FeedbackRunner with a text body and a metadata map.
 */
package com.example.verbtrainer

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/**
 * The report sheet that the dispute flag opens ([QuizViewModel.disputeRequest]): the checked card,
 * a [DisputeReason], a comment and the captured shot; Send marks the entry disputed and files the
 * report through [submitDispute].
 */
@Composable
fun DisputeSheet(vm: QuizViewModel, req: QuizViewModel.DisputeRequest) {
    val ctx = LocalContext.current
    val toast = LocalToaster.current
    val e = req.entry
    // The state holder itself is passed to DisputeCleanup below and set to true by the Send
    // handler, so both work on the same value.
    val sent = remember(req) { mutableStateOf(false) }
    DisputeCleanup(req, sent)
    var reason by remember(req) { mutableStateOf<DisputeReason?>(null) }
    var comment by remember(req) { mutableStateOf("") }
    // Thumbnail size in pixels for the current density, e.g. 160 dp at density 2.0 gives 320 px.
    val thumbPx = with(LocalDensity.current) { 160.dp.roundToPx() }
    // Starts as null and is recomputed when req changes; with no shotPath it stays null and no
    // image is drawn.
    val thumb by produceState<ImageBitmap?>(null, req) { value = req.shotPath?.let { shotThumbnail(it, thumbPx) } }
    // Every DisputeReason entry needs a key here, since both the radio list and the Send handler
    // read it with getValue, which throws on a missing key.
    val labels = mapOf(
        DisputeReason.MINE_OK to tr("My answer is right", "Мой ответ верен"),
        DisputeReason.EXPECTED_WRONG to tr("The expected answer is wrong", "Ожидаемый ответ неверен"),
        DisputeReason.QUESTION_WRONG to tr("The question is broken", "Вопрос или подсказка сломаны"),
        DisputeReason.WRONGLY_ACCEPTED to tr("A wrong answer was accepted", "Засчитан неверный ответ"),
        DisputeReason.OTHER to tr("Other", "Другое"),
    )
    // The four outcome messages are resolved here and handed to submitDispute as plain strings,
    // because the launched block runs only after the sheet has been closed.
    val sentMsg = tr("Report sent", "Жалоба отправлена")
    val queuedMsg = tr("The report will be sent when online", "Жалоба отправится, когда появится связь")
    val rejectedMsg = tr("The report was not accepted", "Жалоба не принята")
    val fullMsg = tr("Too many messages are waiting to be sent", "Слишком много неотправленных сообщений")
    // Clearing disputeRequest ends the request; an outside tap, Cancel and Send all go through
    // this.
    val close = { vm.disputeRequest = null }
    AlertDialog(
        onDismissRequest = close,
        title = { Text(tr("Dispute the check", "Оспорить проверку")) },
        text = {
            Column {
                Text(e.prompt)
                Text(tr("Expected: ", "Ожидалось: ") + e.answer)
                // An empty given answer hides this line.
                if (e.given.isNotEmpty()) Text(tr("Your answer: ", "Ваш ответ: ") + e.given)
                DisputeReason.entries.forEach { r ->
                    Row(Modifier.fillMaxWidth().clickable { reason = r }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = reason == r, onClick = { reason = r })
                        Text(labels.getValue(r))
                    }
                }
                OutlinedTextField(comment, { comment = it }, Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    label = { Text(tr("Comment", "Комментарий")) })
                thumb?.let { Image(it, contentDescription = tr("Screenshot", "Скриншот"), Modifier.padding(top = 6.dp)) }
            }
        },
        confirmButton = {
            TextButton(enabled = reason != null, onClick = {
                val r = reason ?: return@TextButton
                sent.value = true
                vm.markDisputed(e, true)
                close()
                val body = listOf(labels.getValue(r), comment.trim()).filter { it.isNotEmpty() }.joinToString("\n")
                val meta = mapOf(
                    "reason" to r.code, "section" to e.section.toString(), "key" to e.key,
                    "prompt" to e.prompt, "expected" to e.answer, "given" to e.given,
                )
                FeedbackRunner.launch {
                    // By now the entry is marked disputed and the sheet closed; the body joins the
                    // reason label and the trimmed comment with a newline, dropping an empty
                    // comment, so OTHER with a blank comment sends the OTHER label alone, and the
                    // shot list is empty when there is no shotPath.
                    submitDispute(ctx, body, meta, vm.accountToken, listOfNotNull(req.shotPath), vm, e, toast,
                        sentMsg, queuedMsg, rejectedMsg, fullMsg)
                }
            }) { Text(tr("Send", "Отправить")) }
        },
        dismissButton = { TextButton(onClick = close) { Text(tr("Cancel", "Отмена")) } },
    )
}
