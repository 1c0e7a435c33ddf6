package com.example.verbtrainer

/** Color-scheme editor state: the selected element (if any), its key and the pick callback. */
data class ColorEditState(
  val selected: SchemeElement?,
  val selectedKey: Int,
  val onPick: (SchemeElement?, Int?) -> Unit,
)
