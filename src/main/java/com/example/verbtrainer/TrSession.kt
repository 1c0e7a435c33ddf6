package com.example.verbtrainer

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf

// Session state shared across translator modes.

internal object TrSession {
  val input = mutableStateOf("")
  val requested = mutableStateOf("")
  // The dialog shared by both modes.
  val dialog = mutableStateListOf<DUtt>()
  val dlgMe = mutableStateOf("")
  val dlgThem = mutableStateOf("")
  // Mode views by key; an unregistered key yields the cloud view.
  val views = mapOf(
    "cloud" to TrView("cloud"),
    "device" to TrView("device")
  )

  /**
   * getValue never throws here, because "cloud" is a fixed key of the map above.
   */
  fun view(kind: String): TrView = views[kind] ?: views.getValue("cloud")
  // Cloud translation cache: text → translation result.
  val cloudCache = HashMap<String, CloudTranslation.Ok>()
  // Per-sentence caches keyed by the text.
  val sentCache = HashMap<String, String>()
  /**
   * Shares its keys with sentCache, and clear() empties both together.
   */
  val sentConf = HashMap<String, Double>()
  // Whether the quick-card is collapsed; not reset by clear().
  val collapsed = mutableStateOf(false)
  /**
   * This is a plain var, not Compose state, so changing it triggers no recomposition; clear()
   * leaves it as it is.
   */
  var closing = false
  // Wipes input, dialog and caches.
  fun clear() {
    input.value = ""
    requested.value = ""
    dialog.clear()
    dlgMe.value = ""
    dlgThem.value = ""
    cloudCache.clear()
    sentCache.clear()
    sentConf.clear()
  }
}
