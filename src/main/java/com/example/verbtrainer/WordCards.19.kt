package com.example.verbtrainer

import android.os.Build
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.sp

// Заголовок группы ловит оба языка: "Группа I", "Группа II", "Группа III",
// "Group I" и т. п. Римские цифры основных классов + арабские варианты.
private val GROUP_HEADER = Regex("(Группа|Group)\\s*(I{1,3}|[123])")

/** One verb group section; [highlighted] marks the group the verb belongs to. */
@Composable
private fun VerbGroupCard(title: String, body: String, highlighted: Boolean) {
    StyledGroupCard(title, highlighted) {
        VqRubyText(
            body, 13.sp, popBody(), false,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
private fun splitGroupTheory(text: String): GroupTheory {
    val lines = text.lines()
    val intro = StringBuilder()
    val groups = mutableListOf<GroupSection>()
    var currentTitle: String? = null
    val currentBody = StringBuilder()

    fun flushGroup() {
        // Before the first header there is nothing to flush.
        val t = currentTitle ?: return
        groups.add(GroupSection(t.trim(), currentBody.toString().trim()))
        // Clears the body so the next group starts empty.
        currentBody.setLength(0)
    }

    for (line in lines) {
        // Header lines must be under 80 characters, so longer prose that mentions "Group I" stays
        // in the body. A match anywhere in the line counts.
        if (GROUP_HEADER.containsMatchIn(line) && line.isNotBlank() && line.length < 80) {
            flushGroup()
            currentTitle = line.trim()
        } else if (currentTitle == null) {
            intro.appendLine(line)
        } else {
            currentBody.appendLine(line)
        }
    }
    // Without this final flush the last group would be lost, since flushing only happens when the
    // next header appears.
    flushGroup()

    return GroupTheory(
        intro = intro.toString().trim().takeIf { it.isNotBlank() },
        groups = groups,
    )
}

/** Returns [ru] when the app language is Russian, otherwise [en]. */
@Composable
fun tr(en: String, ru: String): String =
    if (LocalStrings.current.lang == AppLanguage.RU) ru else en

@Composable
fun rememberCopy(): (String) -> Unit {
    val clipboard = LocalClipboardManager.current
    val toaster = LocalToaster.current
    val copiedMsg = tr("Copied", "Скопировано")
    // Keying on copiedMsg rebuilds the lambda when the app language changes.
    return remember(clipboard, toaster, copiedMsg) {
        { text: String ->
            val clean = text.trim()
            // Whitespace-only text copies nothing and shows no toast.
            if (clean.isNotEmpty()) {
                clipboard.setText(AnnotatedString(clean))
                // Android 13+ shows its own clipboard confirmation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    toaster(copiedMsg)
                }
            }
        }
    }
}
