package com.example.verbtrainer

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** Suggestion plumbing provided by [SuggestScaffold] so card headers can show the envelope. */
private class SuggestState(val onOpenForm: () -> Unit)

/**
 * The state never changes after it is provided, so a static local suits it; a null default lets
 * SuggestEnvelope tell whether a scaffold is present.
 */
private val LocalSuggest = staticCompositionLocalOf<SuggestState?> { null }

/** [DictAltForm.key] → accepted alternative reading. Empty by default. */
val LocalDictAltForms = compositionLocalOf<Map<String, String>> { emptyMap() }

/** Duplicate owners by word key. Empty by default. */
val LocalDupOwners = compositionLocalOf<Map<String, String>> { emptyMap() }

/**
 * The reading a card shows for [word]/[reading]: [reading] itself when the two differ;
 * otherwise the alternative form stored under [DictAltForm.key], or empty when there is none.
 */
@Composable
fun dictReadingOrForm(word: String, reading: String): String =
  if (word == reading) LocalDictAltForms.current[DictAltForm.key(word, reading)] ?: "" else reading

/** Shows a short message to the user; does nothing unless a real one is provided (see [rememberToaster]). */
val LocalToaster = staticCompositionLocalOf<(String) -> Unit> { {} }

/** A toaster that cancels the previous toast before showing the next one. */
@Composable
fun rememberToaster(): (String) -> Unit {
  // The application context, not the activity, so the remembered toaster outlives no screen it was
  // created on.
  val context = LocalContext.current.applicationContext
  // A one-slot array holds the last toast across recompositions without being state, so replacing
  // it triggers no recomposition.
  val last = remember { arrayOfNulls<Toast>(1) }
  // Keyless, so every call gets the same lambda and the same last-toast slot.
  return remember {
    { msg: String ->
      last[0]?.cancel()
      last[0] = Toast.makeText(context, msg, Toast.LENGTH_SHORT).also { it.show() }
    }
  }
}

/** Furigana reveal amount for the current card. */
val LocalFuriganaReveal = compositionLocalOf { 0f }

/** Provides the suggestion state to [content] so [SuggestEnvelope] can open the correction form. */
@Composable
fun SuggestScaffold(onOpenForm: () -> Unit, content: @Composable () -> Unit) {
  // Kept from the first composition only, so a different onOpenForm passed on a later
  // recomposition is never used.
  val state = remember { SuggestState(onOpenForm) }
  CompositionLocalProvider(LocalSuggest provides state) {
    Box(
      Modifier
        .fillMaxWidth()
        .pointerInput(Unit) {}
    ) {
      content()
    }
  }
}

/**
 * Envelope icon on a card header that opens the correction form.
 */
@Composable
fun SuggestEnvelope() {
  // Outside SuggestScaffold there is no LocalSuggest, so the envelope is simply absent there.
  val suggest = LocalSuggest.current ?: return
  val icon = AppIcons.mailBorder
  val desc = tr("suggest a correction", "предложить правку")

  Icon(
	icon,
	desc,
	modifier = Modifier
	  .offset(y = 3.dp)
	  .size(22.dp)
	  .clickable { suggest.onOpenForm() },
	tint = MaterialTheme.colorScheme.primary.copy(alpha = 0.75f),
  )
}
