package com.example.verbtrainer

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val ALT_FORM_FONT = 16.sp

@Composable
fun AltFormsLine(word: String, reading: String, onKanjiTap: ((String) -> Unit)? = null) {
    val context = LocalContext.current
    val palette = dictPalette(LocalAppTheme.current)
    val clipboard = LocalClipboardManager.current
    val showMessage = LocalToaster.current
    // The state starts empty, and the lookup runs off the main thread whenever word or reading
    // changes.
    val rare by androidx.compose.runtime.produceState<List<String>>(emptyList(), word, reading) {
        value = withContext(Dispatchers.IO) { loadRareForms(context, word, reading) }
    }
    val also by androidx.compose.runtime.produceState<List<String>>(emptyList(), word, reading) {
        value = withContext(Dispatchers.IO) { loadAlsoForms(context, word, reading) }
    }
    // This also hides the line while both lookups are still loading, so nothing is drawn until at
    // least one list arrives.
    if (rare.isEmpty() && also.isEmpty()) return
    // A null palette falls back to the Material theme colors.
    val mutedColor = if (palette != null) palette.cardText2 else MaterialTheme.colorScheme.onSurfaceVariant
    val valueColor = if (palette != null) palette.cardText else MaterialTheme.colorScheme.onSurface
    val labelColor = com.example.verbtrainer.LocalMenuStyle.current.accent
    // Resolved once so the copy callbacks below can key on it.
    val copiedToastText = tr("Copied: ", "Скопировано: ")
    val alsoScroll = androidx.compose.foundation.rememberScrollState()
    val rareScroll = androidx.compose.foundation.rememberScrollState()
    // Reset both lines' scroll position when the word changes.
    androidx.compose.runtime.LaunchedEffect(word, reading) {
        alsoScroll.scrollTo(0); rareScroll.scrollTo(0)
    }
    // Each line's label stays in place while its forms scroll horizontally.
    androidx.compose.foundation.layout.Row(verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        // The two groups share the width equally only when both are shown. A lone group takes its
        // natural width, and its forms still scroll inside it.
        if (also.isNotEmpty()) androidx.compose.foundation.layout.Row(
            modifier = if (rare.isNotEmpty()) Modifier.weight(1f) else Modifier,
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
        ) {
            androidx.compose.material3.Text(tr("Also:", "Также:"), color = labelColor, fontSize = 12.sp, softWrap = false, maxLines = 1)
            androidx.compose.foundation.layout.Spacer(Modifier.width(5.dp))
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.weight(1f).dictionaryScrollFade(alsoScroll.canScrollBackward, alsoScroll.canScrollForward, true).horizontalScroll(alsoScroll),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                // The separator goes only between forms, never before the first one.
                also.forEachIndexed { index, alsoForm ->
                    if (index > 0) androidx.compose.material3.Text(" · ", color = mutedColor.copy(alpha = 0.5f), fontSize = ALT_FORM_FONT)
                    // Kanji taps are passed only to rare forms. Also-forms always get null here.
                    AltFormWord(
                        form = alsoForm, color = valueColor, onKanjiTap = null,
                        onCopy = remember(clipboard, alsoForm, showMessage, copiedToastText) {
                            {
                                clipboard.setText(AnnotatedString(alsoForm))
                                showMessage(copiedToastText + alsoForm)
                            }
                        }
                    )
                }
            }
        }
        if (rare.isNotEmpty()) {
            // This gap is added only when an Also group sits before the Rare group.
            if (also.isNotEmpty()) androidx.compose.foundation.layout.Spacer(Modifier.width(12.dp))
            androidx.compose.foundation.layout.Row(
                modifier = (if (also.isNotEmpty()) Modifier.weight(1f) else Modifier).padding(start = 4.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
            ) {
                androidx.compose.material3.Text(tr("Rare:", "Редко:"), color = labelColor, fontSize = 12.sp, softWrap = false, maxLines = 1)
                androidx.compose.foundation.layout.Spacer(Modifier.width(5.dp))
                androidx.compose.foundation.layout.Row(
                    modifier = Modifier.weight(1f).dictionaryScrollFade(rareScroll.canScrollBackward, rareScroll.canScrollForward, true).horizontalScroll(rareScroll),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
                ) {
                    rare.forEachIndexed { index, rareForm ->
                        if (index > 0) androidx.compose.material3.Text(" · ", color = mutedColor.copy(alpha = 0.5f), fontSize = ALT_FORM_FONT)
                        AltFormWord(
                            form = rareForm, color = valueColor, onKanjiTap = onKanjiTap,
                            onCopy = remember(clipboard, rareForm, showMessage, copiedToastText) {
                                {
                                    clipboard.setText(AnnotatedString(rareForm))
                                    showMessage(copiedToastText + rareForm)
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
