/*
 * When invoked, asks vm to restore the hidden entity by itemType and itemKey.
 */
package com.example.verbtrainer

internal class RestoreHiddenAction(
    private val vm: QuizViewModel,
    private val entity: HiddenWordEntity,
) : () -> Unit {
    override fun invoke() {
        vm.restoreHidden(entity.itemType, entity.itemKey)
    }
}
