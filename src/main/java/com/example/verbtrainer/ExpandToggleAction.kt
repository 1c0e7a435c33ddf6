/*
 * Stops any speech, then collapses this row if it was expanded, or else makes it the expanded row.
 */
package com.example.verbtrainer

internal class ExpandToggleAction(
    private val nav: RefNavState,
    private val expanded: Boolean,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        JapaneseTts.stop()
        nav.kosoadoExpandedRow = if (expanded) null else index
    }
}
