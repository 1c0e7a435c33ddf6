/*
 * Turns feedback-screen events into state changes by passing each to a setter on the given Compose
 * state holder; these functions keep no state of their own.
 */
package com.example.verbtrainer

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Reads the current flag first and passes its negation, so true becomes false.
 */
internal fun toggleExpanded(state: MutableState<Boolean>) = setExpanded(state, !isExpanded(state))

internal fun onIncludeMetaChanged(state: MutableState<Boolean>, value: Boolean) = setIncludeMeta(state, value)

internal fun setMessageText(msg: MutableState<TextFieldValue>, value: String) = setDialogText(msg, value)

/**
 * Clearing stores null, which the nullable String allows.
 */
internal fun clearPickedArea(value: MutableState<String?>) = setPickedArea(value, null)
