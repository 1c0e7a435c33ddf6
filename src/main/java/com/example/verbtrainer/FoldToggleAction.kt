/*
 * Click action for a fold header that flips its state: it removes the fold's word from foldOpen if
 * isOpen was true, and adds it otherwise.
 */
package com.example.verbtrainer

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class FoldToggleAction(
    private val isOpen: Boolean,
    private val foldOpen: SnapshotStateList<String>,
    private val entry: DictEntry,
) : () -> Unit {
    /**
     * entry must be a DictEntry.Fold; any other kind fails the cast.
     */
    override fun invoke() { if (isOpen) foldOpen.remove((entry as DictEntry.Fold).word) else foldOpen.add((entry as DictEntry.Fold).word) }
}
