package com.example.verbtrainer

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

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

/** 助詞として扱う語の集合。既定は空。 */
val LocalParticleGlyphs = compositionLocalOf { emptySet<String>() }

/** 語が LocalParticleGlyphs に含まれればその語を、含まれなければ null を返す。 */
@Composable
fun particleArticleFor(word: String): String? {
    // A blank word never matches, even if the set holds a blank entry.
    return if (word.isNotBlank() && word in LocalParticleGlyphs.current) word else null
}
